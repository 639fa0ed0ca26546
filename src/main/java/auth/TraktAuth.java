package auth;

import android.content.Context;

import account.SessionManager;
import integration.IntegrationStore;

/** The Trakt sign-in state of the active profile. */
public final class TraktAuth {
    private TraktAuth() {
    }

    /**
     * Whether the active profile holds a Trakt session: a stored access token, the test
     * IntegrationStore.isTraktLinked makes. Without an active profile the answer is false.
     */
    public static boolean hasBackendSession(Context context) {
        Context appContext = context.getApplicationContext();
        long userId = SessionManager.getInstance(appContext).getActiveUserId();
        return userId != -1L && IntegrationStore.isTraktLinked(appContext, userId);
    }
}
