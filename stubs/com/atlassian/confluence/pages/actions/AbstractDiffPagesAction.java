// Stand-in for Confluence's page diff action base: the page named by the pageId parameter.
package com.atlassian.confluence.pages.actions;

import com.atlassian.confluence.core.ConfluenceActionSupport;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.PageManager;

public abstract class AbstractDiffPagesAction extends ConfluenceActionSupport {
    protected AbstractPage originalPage;
    protected PageManager pageManager;
    private long pageId;

    public void setPageManager(PageManager pageManager) {
        this.pageManager = pageManager;
    }

    public void setPageId(long pageId) {
        this.pageId = pageId;
    }

    public AbstractPage getPage() {
        return pageManager.getPage(pageId);
    }
}
