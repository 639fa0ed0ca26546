package app.content;

/**
 * What a cloud-sync pairing code shares: the choices of the pairing dialog's check boxes, sent as
 * the request's "options".
 */
public final class SyncOptions {
    public final boolean playlists;
    public final boolean favorites;
    public final boolean progress;
    public final boolean history;
    public final boolean groups;

    public SyncOptions(boolean playlists, boolean favorites, boolean progress, boolean history, boolean groups) {
        this.playlists = playlists;
        this.favorites = favorites;
        this.progress = progress;
        this.history = history;
        this.groups = groups;
    }
}
