/*
 * Immutable pair of booleans, playbackSynced and historySynced, set only in the constructor.
 */
package app.dao;

public final class SyncFlags {
    public final boolean playbackSynced;
    public final boolean historySynced;

    public SyncFlags(boolean playbackSynced, boolean historySynced) {
        this.playbackSynced = playbackSynced;
        this.historySynced = historySynced;
    }
}
