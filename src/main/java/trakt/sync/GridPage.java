package trakt.sync;

import java.util.List;

/**
 * One page of a Trakt grid: its items, whether more remain, the item count reported so far and
 * the cursor (offset or page number) to ask for next.
 */
public final class GridPage {
    public final List items;
    public final boolean hasMore;
    public final int count;
    public final int cursor;

    public GridPage(List items, boolean hasMore, int count, int cursor) {
        this.items = items;
        this.hasMore = hasMore;
        this.count = count;
        this.cursor = cursor;
    }
}
