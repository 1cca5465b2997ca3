// Stand-in for Confluence's save context: how a save is made, and whether it publishes events.
package com.atlassian.confluence.core;

import com.atlassian.confluence.pages.PageUpdateTrigger;

public class DefaultSaveContext {
    private final boolean suppressEvents;

    public DefaultSaveContext(boolean suppressNotifications, boolean updateLastModifier, boolean suppressEvents,
                              PageUpdateTrigger updateTrigger) {
        this.suppressEvents = suppressEvents;
    }

    public boolean isEventSuppressed() {
        return suppressEvents;
    }
}
