// Stand-in for Confluence's TitleSort: pages ordered by title.
package com.atlassian.confluence.search.v2.sort;

import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.search.v2.SearchSort;

import java.util.Comparator;

public class TitleSort implements SearchSort {
    private final Order order;

    public TitleSort(Order order) {
        this.order = order;
    }

    @Override
    public Comparator<AbstractPage> getComparator() {
        Comparator<AbstractPage> byTitle = Comparator.comparing(AbstractPage::getTitle);
        return order == Order.ASCENDING ? byTitle : byTitle.reversed();
    }
}
