/*
 * Parses a sync request JSON into the playlist ids selected for each user and the
 * includePreferences flag. Parsing is lenient: missing arrays, non-object entries, user ids of 0
 * or less and playlist ids of 0 or less are skipped. Any exception returns the payload filled so
 * far.
 */
package app.core;

import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONObject;

public final class SyncPayload {
    /**
     * Maps a Long user id to a HashSet of Long playlist ids; a user listed without playlists maps
     * to an empty set.
     */
    public final HashMap playlistsByUser = new HashMap<>();
    /**
     * fromJson never sets this, so it stays false unless a caller sets it.
     */
    public boolean hasChanges;
    public boolean includePreferences = true;

    public static SyncPayload fromJson(JSONObject json) {
        SyncPayload payload = new SyncPayload();

        try {
            JSONArray usersArr = json.optJSONArray("users");
            if (usersArr != null) {
                for (int i = 0; i < usersArr.length(); i++) {
                    JSONObject userObj = usersArr.optJSONObject(i);
                    if (userObj == null) continue;

                    // A missing or non-numeric userId reads as -1 and the entry is skipped.
                    long uid = userObj.optLong("userId", -1);
                    if (uid <= 0) continue;

                    JSONArray plArr = userObj.optJSONArray("playlists");
                    HashSet pset = new HashSet();
                    if (plArr != null) {
                        for (int j = 0; j < plArr.length(); j++) {
                            long pid = plArr.optLong(j, -1);
                            if (pid > 0) pset.add(Long.valueOf(pid));
                        }
                    }
                    // A repeated userId replaces the earlier entry's playlist set.
                    payload.playlistsByUser.put(Long.valueOf(uid), pset);
                }
            }

            // only includePreferences is kept; the other flags are read and ignored
            json.optBoolean("includeChannelOrder", true);
            json.optBoolean("includeFavoritesMovies", true);
            json.optBoolean("includeFavoritesSeries", true);
            json.optBoolean("includeFavoritesChannels", true);
            json.optBoolean("includeHistoryMovies", true);
            json.optBoolean("includeHistorySeries", true);
            json.optBoolean("includeHistoryLive", true);
            // Defaults to true when the key is absent.
            payload.includePreferences = json.optBoolean("includePreferences", true);
            json.optBoolean("includeProgress", true);
            json.optBoolean("includeCustomGroups", true);

        } catch (Exception e) {
            // quiet
        }
        return payload;
    }
}
