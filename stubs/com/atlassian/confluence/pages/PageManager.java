// Stand-in for Confluence's PageManager: pages with their versions. Saving a new version keeps
// the old one as a historical version with its own copy of the properties.
package com.atlassian.confluence.pages;

import com.atlassian.confluence.core.DefaultSaveContext;
import com.atlassian.confluence.core.Modification;
import com.atlassian.confluence.event.events.content.page.PageCreateEvent;
import com.atlassian.confluence.event.events.content.page.PageUpdateEvent;
import com.atlassian.event.api.EventPublisher;

import java.util.ArrayList;
import java.util.List;

public class PageManager {
    private final EventPublisher eventPublisher;
    private final List<Page> pages = new ArrayList<>();
    private final List<Page> historicalVersions = new ArrayList<>();
    private long nextId = 1;

    public PageManager(EventPublisher eventPublisher) {
        this.eventPublisher = eventPublisher;
    }

    /**
     * Stores a new page and publishes its creation.
     */
    public void saveContentEntity(Page page) {
        page.setId(nextId++);
        pages.add(page);
        eventPublisher.publish(new PageCreateEvent(page));
    }

    public <T extends Page> void saveNewVersion(T current, Modification<T> modification, DefaultSaveContext saveContext) {
        Page historical = (Page) current.toHistoricalVersion();
        historical.setId(nextId++);
        historicalVersions.add(historical);
        modification.modify(current);
        current.setVersion(current.getVersion() + 1);
        if (!saveContext.isEventSuppressed()) {
            eventPublisher.publish(new PageUpdateEvent(current));
        }
    }

    public List<Page> getPages() {
        return new ArrayList<>(pages);
    }

    /**
     * This stub looks only among current pages, so the id of a historical version gives null here,
     * while Confluence also returns historical versions by their id.
     */
    public Page getPage(long id) {
        return pages.stream().filter(page -> page.getId() == id).findFirst().orElse(null);
    }

    public Page getPage(String spaceKey, String title) {
        return pages.stream()
                .filter(page -> page.getSpaceKey().equals(spaceKey) && page.getTitle().equals(title))
                .findFirst().orElse(null);
    }

    public AbstractPage getOtherVersion(AbstractPage page, int version) {
        AbstractPage latest = page.getLatestVersion();
        if (latest.getVersion() == version) {
            return latest;
        }
        return historicalVersions.stream()
                .filter(historical -> historical.getLatestVersion() == latest && historical.getVersion() == version)
                .findFirst().orElse(null);
    }
}
