// Stand-in for Confluence's Permission: the kinds of permission a user may hold on a target.
package com.atlassian.confluence.security;

public final class Permission {
    public static final Permission ADMINISTER = new Permission();

    private Permission() {
    }
}
