// Stand-in for Confluence's ConfluenceUser.
package com.atlassian.confluence.user;

public interface ConfluenceUser {
    String getName();
}
