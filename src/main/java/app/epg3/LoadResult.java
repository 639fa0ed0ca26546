/*
 * Immutable page of loaded items, carrying its page number and whether another page follows.
 */
package app.epg3;

import java.util.ArrayList;

public final class LoadResult {
    public final ArrayList items;
    public final int page;
    public final boolean hasMore;

    public LoadResult(int page, ArrayList items, boolean hasMore) {
        this.items = items;
        this.page = page;
        this.hasMore = hasMore;
    }
}
