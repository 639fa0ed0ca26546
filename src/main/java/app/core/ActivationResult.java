package app.core;

import android.os.SystemClock;

/**
 * A playlist's server credentials as PlaylistAuthCache holds them; isValid is false for a playlist
 * with no usable credentials. timestamp is the elapsedRealtime at which the entry was made, which
 * the cache compares against its maximum age.
 */
public final class ActivationResult {
    public final long playlistId;
    public final String serverUrl;
    public final String username;
    public final String password;
    public final boolean isValid;
    public final long timestamp;

    public ActivationResult(long playlistId, String serverUrl, String username, String password, boolean isValid) {
        this.playlistId = playlistId;
        this.serverUrl = serverUrl;
        this.username = username;
        this.password = password;
        this.isValid = isValid;
        this.timestamp = SystemClock.elapsedRealtime();
    }

    public boolean isValid() {
        return isValid;
    }
}
