// Stand-in for Confluence's Modification: the change that a new version applies.
package com.atlassian.confluence.core;

public interface Modification<T> {
    void modify(T content);
}
