// Stand-in for Confluence's ConversionContext: the content being rendered and its space.
package com.atlassian.confluence.content.render.xhtml;

import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.pages.AbstractPage;

/**
 * An interface in Confluence; here a class holding only the rendered entity.
 */
public class ConversionContext {
    private final ContentEntityObject entity;

    public ConversionContext(ContentEntityObject entity) {
        this.entity = entity;
    }

    public ContentEntityObject getEntity() {
        return entity;
    }

    public String getSpaceKey() {
        return entity instanceof AbstractPage ? ((AbstractPage) entity).getSpaceKey() : null;
    }
}
