package trakt.sync;

import java.util.List;

/**
 * One remote page of a Trakt section as GridLoader.loadPage returns it: the parsed ProgressEntry
 * items, whether Trakt has more pages, the total item count and the page's fingerprint.
 */
public final class RemoteGridPage {
    public final List entries;
    public final boolean hasMore;
    public final int totalItems;
    public final long fingerprint;

    public RemoteGridPage(List entries, boolean hasMore, int totalItems, long fingerprint) {
        this.entries = entries;
        this.hasMore = hasMore;
        this.totalItems = totalItems;
        this.fingerprint = fingerprint;
    }
}
