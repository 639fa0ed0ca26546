package profiles;

import android.content.Context;

import account.SessionManager;

/**
 * Makes a profile the session's active user (the owner of a playlist the onboarding import has
 * just connected).
 */
public final class ProfileSelector {
    private ProfileSelector() {
    }

    public static void select(Context context, long userId) {
        SessionManager.getInstance(context).setActiveUserId(userId, false);
    }
}
