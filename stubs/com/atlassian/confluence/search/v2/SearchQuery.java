// Stand-in for Confluence's search query: here each query tells whether a page matches it.
package com.atlassian.confluence.search.v2;

import com.atlassian.confluence.pages.AbstractPage;

public interface SearchQuery {
    boolean matches(AbstractPage page);
}
