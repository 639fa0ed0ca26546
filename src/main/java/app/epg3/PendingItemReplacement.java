package app.epg3;

import app.ui.MediaItem2;

/**
 * A My Wave item waiting to be replaced once the unavailable or match-chooser dialog closes:
 * oldItem is the item shown, newItem the one the lookup returned.
 */
public final class PendingItemReplacement {

    public final MediaItem2 oldItem;
    public final MediaItem2 newItem;

    /** The kind that DeferredActionRunnable passes is read by no caller. */
    public PendingItemReplacement(MediaItem2 oldItem, MediaItem2 newItem, int kind) {
        this.oldItem = oldItem;
        this.newItem = newItem;
    }
}
