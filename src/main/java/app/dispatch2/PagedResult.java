package app.dispatch2;

import java.util.List;

/**
 * One page of a catalogue listing: its items, the total the source reports and its page size
 * (0 when the source does not report them).
 */
public final class PagedResult {
    public final List<?> items;
    public final int total;
    public final int pageSize;

    public PagedResult(List<?> items, int total, int pageSize) {
        this.items = items;
        this.total = total;
        this.pageSize = pageSize;
    }
}
