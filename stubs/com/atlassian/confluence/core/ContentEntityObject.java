// Stand-in for Confluence's content: one version of a page with its body and properties. The
// current version has no original; a historical version points at the current one.
package com.atlassian.confluence.core;

import com.atlassian.confluence.content.ContentProperties;

public abstract class ContentEntityObject implements Cloneable {
    private long id;
    private int version = 1;
    private String body = "";
    private ContentProperties properties = new ContentProperties();
    protected ContentEntityObject originalVersion;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getBodyAsString() {
        return body;
    }

    public void setBodyAsString(String body) {
        this.body = body;
    }

    public ContentProperties getProperties() {
        return properties;
    }

    public boolean isLatestVersion() {
        return originalVersion == null;
    }

    /**
     * The stand-in has no trash, so every page is current.
     */
    public boolean isCurrent() {
        return true;
    }

    /**
     * A historical version of this content: a copy with its own properties that points at this.
     */
    public ContentEntityObject toHistoricalVersion() {
        ContentEntityObject historical = (ContentEntityObject) clone();
        historical.properties = new ContentProperties(properties);
        historical.originalVersion = this;
        return historical;
    }

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
