// Stand-in for Confluence's AbstractPage: content with a title in a space.
package com.atlassian.confluence.pages;

import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.spaces.Space;

public abstract class AbstractPage extends ContentEntityObject {
    private String title;
    private Space space;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Space getSpace() {
        return space;
    }

    public void setSpace(Space space) {
        this.space = space;
    }

    public String getSpaceKey() {
        return space == null ? null : space.getKey();
    }

    public AbstractPage getLatestVersion() {
        return isLatestVersion() ? this : (AbstractPage) originalVersion;
    }

    public String getBodyAsStringWithoutMarkup() {
        return getBodyAsString().replaceAll("<[^>]*>", "");
    }
}
