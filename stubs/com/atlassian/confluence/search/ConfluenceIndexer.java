// Stand-in for Confluence's indexer: stores, for each page, the text that the extractors give,
// and indexes a page again whenever it is created or updated.
package com.atlassian.confluence.search;

import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.event.events.content.page.PageEvent;
import com.atlassian.confluence.plugins.index.api.Extractor2;
import com.atlassian.event.api.EventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConfluenceIndexer {
    private final List<Extractor2> extractors = new ArrayList<>();
    private final Map<Long, String> indexedText = new HashMap<>();

    public void addExtractor(Extractor2 extractor) {
        extractors.add(extractor);
    }

    public void reIndex(ContentEntityObject content) {
        StringBuilder text = new StringBuilder();
        for (Extractor2 extractor : extractors) {
            text.append(extractor.extractText(content));
        }
        indexedText.put(content.getId(), text.toString());
    }

    @EventListener
    public void onPageEvent(PageEvent event) {
        reIndex(event.getPage());
    }

    public String getIndexedText(ContentEntityObject content) {
        return indexedText.get(content.getId());
    }
}
