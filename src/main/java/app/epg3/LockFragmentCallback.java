package app.epg3;

/**
 * What a group menu request captured when it was made: the screen that asked (type 0 the EPG
 * fragment, type 1 the films screen), the playlist and session ids that must still be current
 * when the lock check answers, and the group. GroupMenuListener reads it after the check.
 */
public final class LockFragmentCallback {
    public final Object host;
    public final long playlistId;
    public final long sessionId;
    public final Object group;
    public final int type;

    public LockFragmentCallback(Object host, long playlistId, long sessionId, Object group, int type) {
        this.host = host;
        this.playlistId = playlistId;
        this.sessionId = sessionId;
        this.group = group;
        this.type = type;
    }
}
