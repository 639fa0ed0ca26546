package util;

import android.content.Context;

import account.ParentalLockManager;

public final class ProfileSettings {
    private ProfileSettings() {
    }

    /**
     * Whether the profile is under parental control: it has an active, non-blank parental PIN
     * (ParentalLockManager.isPinProtected), the PIN that group locks require. A failed read counts
     * as that check counts it.
     */
    public static boolean isRestricted(Context context, long userId) {
        return ParentalLockManager.getInstance(context).isPinProtected(userId);
    }
}
