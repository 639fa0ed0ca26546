package stalker;

/** Pairs a playlist store with a playlist id. */
public final class SessionBinding {
    /**
     * A plain holder whose two fields are fixed at construction.
     */
    public final PlaylistStore session;
    public final long playlistId;

    public SessionBinding(PlaylistStore session, long playlistId) {
        this.session = session;
        this.playlistId = playlistId;
    }
}
