package sync;

import android.content.SharedPreferences;

import app.dao.SessionUpdateHelper;
import app.ui.StreamKey;

import org.json.JSONObject;

/**
 * Keeps the user name and account type of a /users/settings answer for a connected profile, in
 * the account preferences where SessionUpdateHelper.saveAccount put them and
 * SyncManager.loadSyncState reads them (the type is the tier).
 */
public final class AccountSettings {
    public final SessionUpdateHelper store;

    public AccountSettings(SessionUpdateHelper store) {
        this.store = store;
    }

    public void applySettings(StreamKey session, JSONObject settings) {
        JSONObject account = settings.optJSONObject("account");
        JSONObject user = settings.optJSONObject("user");
        SharedPreferences.Editor editor = ((SharedPreferences) store.second).edit();
        if (user != null && user.has("name")) {
            editor.putString(session.ownerId + ":name", user.optString("name", ""));
        }
        if (account != null && account.has("type")) {
            editor.putString(session.ownerId + ":tier", account.optString("type", "free"));
        }
        editor.apply();
    }
}
