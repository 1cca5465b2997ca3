// Stand-in for Confluence's InSpaceQuery: pages in one of the named spaces.
package com.atlassian.confluence.search.v2.query;

import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.search.v2.SearchQuery;

import java.util.Set;

public class InSpaceQuery implements SearchQuery {
    private final Set<String> spaceKeys;

    public InSpaceQuery(Set<String> spaceKeys) {
        this.spaceKeys = spaceKeys;
    }

    @Override
    public boolean matches(AbstractPage page) {
        return spaceKeys.contains(page.getSpaceKey());
    }
}
