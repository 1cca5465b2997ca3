// Stand-in for Confluence's BooleanQuery: here only the conjunction of queries.
package com.atlassian.confluence.search.v2.query;

import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.search.v2.SearchQuery;

import java.util.Arrays;
import java.util.List;

public class BooleanQuery implements SearchQuery {
    private final List<SearchQuery> mustQueries;

    private BooleanQuery(List<SearchQuery> mustQueries) {
        this.mustQueries = mustQueries;
    }

    public static BooleanQuery andQuery(SearchQuery... queries) {
        return new BooleanQuery(Arrays.asList(queries));
    }

    @Override
    public boolean matches(AbstractPage page) {
        return mustQueries.stream().allMatch(query -> query.matches(page));
    }
}
