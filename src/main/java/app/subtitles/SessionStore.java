/*
 * Persists a login session and a saved login in SharedPreferences that are created lazily on the
 * first getPrefs call. saveSession writes tokens, username, expiry and host, and clearSession
 * removes those five keys. setBaseUrlHost edits only the host key, and saveLogin writes the two
 * login keys. Every write goes through apply, so it completes asynchronously.
 */
package app.subtitles;

import app.callbacks.DispatchingFunction0;

import android.content.Context;
import android.content.SharedPreferences;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import kotlin.text.StringsKt;

public final class SessionStore {
    public final Context context;
    /**
     * The initializer is a DispatchingFunction0 over this store; SYNCHRONIZED makes concurrent
     * first calls create the prefs only once.
     */
    public final Lazy prefs$delegate;

    public SessionStore(Context context) {
        this.context = context;
        this.prefs$delegate = LazyKt.lazy(LazyThreadSafetyMode.SYNCHRONIZED, new DispatchingFunction0(this, 3));
    }

    public final SharedPreferences getPrefs() {
        return (SharedPreferences) this.prefs$delegate.getValue();
    }

    public final void saveSession(String token, String refreshToken, String username, Long expiresAt, String baseUrlHost) {
        // Expiry is kept in epoch seconds, not milliseconds.
        long now = System.currentTimeMillis() / 1000;
        // Falls back to one day from now, in seconds.
        long defaultExpiry = now + 86400L;
        // With now at 1000 seconds and no expiresAt, 87400 is stored; a given expiresAt is stored
        // as is, even if already past.
        long resolvedExpiresAt = expiresAt != null ? expiresAt.longValue() : defaultExpiry;
        // token must be non-null and both tokens are trimmed, while username is stored untrimmed;
        // a null refresh token given to putString removes that key.
        String token2 = StringsKt.trim((CharSequence) token).toString();
        String refreshToken2 = refreshToken != null ? StringsKt.trim((CharSequence) refreshToken).toString() : null;
        SharedPreferences prefs = getPrefs();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("token", token2);
        editor.putString("refresh_token", refreshToken2);
        editor.putString("username", username);
        editor.putLong("expires_at", resolvedExpiresAt);
        // A null host removes the key, so an older stored host does not survive a new session.
        if (baseUrlHost == null || editor.putString("base_url_host", baseUrlHost) == null) {
            editor.remove("base_url_host");
        }
        editor.apply();
    }

    /**
     * The login_username and login_password keys written by saveLogin are left in place.
     */
    public final void clearSession() {
        SharedPreferences prefs = getPrefs();
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove("token");
        editor.remove("refresh_token");
        editor.remove("username");
        editor.remove("expires_at");
        editor.remove("base_url_host");
        editor.apply();
    }

    public final void setBaseUrlHost(String baseUrlHost) {
        String trimmed;
        if (baseUrlHost != null) {
            trimmed = StringsKt.trim((CharSequence) baseUrlHost).toString();
        } else {
            trimmed = null;
        }
        // Null, empty and whitespace-only input all remove the key; anything else is stored
        // trimmed.
        if (trimmed == null) {
            trimmed = "";
        }
        SharedPreferences prefs = getPrefs();
        SharedPreferences.Editor editor = prefs.edit();
        if (StringsKt.isBlank(trimmed)) {
            editor.remove("base_url_host");
        } else {
            editor.putString("base_url_host", trimmed);
        }
        editor.apply();
    }

    public final void saveLogin(String username, String password) {
        username.getClass();
        password.getClass();
        String trimmedUsername = StringsKt.trim((CharSequence) username).toString();
        // Nothing is written when the trimmed username or the password is blank; the password is
        // stored exactly as given.
        if (!StringsKt.isBlank(trimmedUsername) && !StringsKt.isBlank(password)) {
            SharedPreferences prefs = getPrefs();
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("login_username", trimmedUsername);
            editor.putString("login_password", password);
            editor.apply();
        }
    }
}
