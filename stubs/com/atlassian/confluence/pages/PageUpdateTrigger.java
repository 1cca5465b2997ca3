// Stand-in for Confluence's PageUpdateTrigger: why a page was saved.
package com.atlassian.confluence.pages;

public enum PageUpdateTrigger {
    EDIT_PAGE
}
