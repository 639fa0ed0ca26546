// Sign-in stand-in: the cloud account's sign-in session for the custom-group screen. No sign-in
// service is rebuilt here; the session is the existing FirebaseAuth stand-in's current user.
package session;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.firebase.auth.FirebaseAuth;

public final class AuthManager {

    private static AuthManager instance;

    /** Whether a user is signed in; updated on every sign-in and sign-out. */
    public final LiveData<Boolean> authState;

    private AuthManager() {
        MutableLiveData<Boolean> state = new MutableLiveData<>(isAuthenticated());
        FirebaseAuth.getInstance().addAuthStateListener(
                auth -> state.setValue(auth.getCurrentUser() != null));
        authState = state;
    }

    public static synchronized AuthManager getInstance(Context context) {
        if (instance == null) {
            instance = new AuthManager();
        }
        return instance;
    }

    public boolean isAuthenticated() {
        return FirebaseAuth.getInstance().getCurrentUser() != null;
    }

    public LiveData<Boolean> getAuthState() {
        return authState;
    }

    /** No expiry is known for the session: Long.MAX_VALUE while signed in, 0 when signed out. */
    public long getMillisUntilExpiry() {
        return isAuthenticated() ? Long.MAX_VALUE : 0L;
    }
}
