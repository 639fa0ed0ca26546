package app.film;

import java.util.List;

/**
 * One page of a paged assignment search: the items of the page, the offset reached after it and
 * whether the source holds more past that offset.
 */
public final class PageResult {
    /** The offset after this page, i.e. how many results were loaded up to and including it. */
    public final int total;
    public final List items;
    public final boolean hasMore;

    public PageResult(int nextOffset, List items, boolean hasMore) {
        this.total = nextOffset;
        this.items = items;
        this.hasMore = hasMore;
    }
}
