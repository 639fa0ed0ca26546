/*
 * Immutable holder for one page of results: the items plus the page's index and the total page
 * count.
 */
package app.ratings;

import java.util.List;

public final class PageResult {
    public final List items;
    public final int pageIndex;
    public final int pageCount;

    public PageResult(int pageIndex, int pageCount, List items) {
        this.pageIndex = pageIndex;
        this.pageCount = pageCount;
        this.items = items;
    }
}
