package app.sync;

import android.content.Context;

import account.SessionManager;

/**
 * Parameters of a My Wave sync request.
 */
public final class SyncUtils {

    private SyncUtils() {
    }

    /**
     * The profile a sync of this playlist runs for: My Wave lists the active profile's playlists,
     * and every integration session (Trakt token, Simkl and PrivaVia sessions) is stored under
     * that profile's id, which SyncTask then reads as the task's group.
     */
    public static long playlistParams(Context context, long playlistId) {
        return SessionManager.getInstance(context).getActiveUserId();
    }
}
