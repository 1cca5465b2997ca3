// Stand-in for Confluence's search: evaluates the query over the current pages, sorts them and
// applies the offset and limit.
package com.atlassian.confluence.search.v2;

import com.atlassian.confluence.pages.PageManager;

import java.util.stream.Collectors;

public class SearchManager {
    private final PageManager pageManager;

    public SearchManager(PageManager pageManager) {
        this.pageManager = pageManager;
    }

    public SearchResults search(ISearch search) throws InvalidSearchException {
        if (search.getStartOffset() < 0 || search.getLimit() < 0) {
            throw new InvalidSearchException("Offset and limit must not be negative");
        }
        return new SearchResults(pageManager.getPages().stream()
                .filter(search.getQuery()::matches)
                .sorted(search.getSort().getComparator())
                .skip(search.getStartOffset())
                .limit(search.getLimit())
                .map(SearchResult::new)
                .collect(Collectors.toList()));
    }
}
