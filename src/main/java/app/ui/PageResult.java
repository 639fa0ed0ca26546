package app.ui;

import java.util.List;

/**
 * One page of a synced list: its items, whether more pages follow, the size of the whole list
 * and the offset reached after this page.
 */
public final class PageResult {
    public final List items;
    public final boolean hasMore;
    public final int total;
    public final int count;

    public PageResult(List items, boolean hasMore, int total, int count) {
        this.items = items;
        this.hasMore = hasMore;
        this.total = total;
        this.count = count;
    }
}
