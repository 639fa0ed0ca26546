package app.ui;

/**
 * A Simkl playback-reporting session: the account's stream key and its sync manager (read back
 * as StreamKey and app.dao.SyncManager), and the last report that got through (media key, action,
 * dedup key and time), used to drop repeats.
 */
public final class PlaybackSession {
    public final Object owner;
    public final Object streamKey;
    public Object lastMediaKey;
    public Object lastAction;
    public Object lastReportKey = "";
    public long lastReportAt;

    public PlaybackSession(Object owner, Object streamKey) {
        this.owner = owner;
        this.streamKey = streamKey;
    }
}
