// Stand-in for Confluence's search sort: here each sort gives the order of the pages.
package com.atlassian.confluence.search.v2;

import com.atlassian.confluence.pages.AbstractPage;

import java.util.Comparator;

public interface SearchSort {
    enum Order { ASCENDING, DESCENDING }

    Comparator<AbstractPage> getComparator();
}
