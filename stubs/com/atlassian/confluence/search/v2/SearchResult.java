// Stand-in for Confluence's search result: one page found.
package com.atlassian.confluence.search.v2;

import com.atlassian.confluence.pages.AbstractPage;

public class SearchResult {
    private final AbstractPage page;

    public SearchResult(AbstractPage page) {
        this.page = page;
    }

    public String getSpaceKey() {
        return page.getSpaceKey();
    }

    public String getDisplayTitle() {
        return page.getTitle();
    }
}
