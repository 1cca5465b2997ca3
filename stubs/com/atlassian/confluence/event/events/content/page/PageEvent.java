// Stand-in for Confluence's page events: the page that the event is about.
package com.atlassian.confluence.event.events.content.page;

import com.atlassian.confluence.pages.Page;

public abstract class PageEvent {
    private final Page page;

    protected PageEvent(Page page) {
        this.page = page;
    }

    public Page getPage() {
        return page;
    }
}
