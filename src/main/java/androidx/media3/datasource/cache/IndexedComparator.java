package androidx.media3.datasource.cache;

import java.util.Comparator;

import app.epg3.ChannelVisibilityItem;

/**
 * Comparator; the kind picks the order compare() gives.
 * Kinds 28 and 29 order the channel list by each channel's original position, lowest first (the
 * reset to the default order of the favourites list and of a custom group).
 * Any other kind keeps the given order.
 */
public final class IndexedComparator implements Comparator<Object> {
    // selects which order compare() gives
    public final int kind;

    public IndexedComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public final int compare(Object first, Object second) {
        switch (this.kind) {
            case 28:
            case 29:
                return Integer.compare(((ChannelVisibilityItem) first).originalPosition, ((ChannelVisibilityItem) second).originalPosition);
            default:
                return 0;
        }
    }
}
