// A statement of IntegrationSettingsRow (the Simkl row's visibility) that cannot compile here: AppHolder has no
// hiddenFeaturesAllowed (a hidden-features gate that exists nowhere), and nothing in the tree writes the
// "simkl_features" "visible" flag it reads. The gate moved with the flag it guards; the row stays shown only for a
// connected user. It stands here as it is (only the line that moved), out of the build.
package app.core;

import android.content.Context;

import app.dao.SessionUpdateHelper;

final class IntegrationSettingsRowUnbuiltKinds {
    // In IntegrationSettingsRow, where the Simkl row's visibility is computed.
    static boolean isUnlocked(Context context, SessionUpdateHelper simklState, long activeUserId) {
        // The row shows when hidden features are allowed and the "visible" flag is set. It also
        // shows whenever the active user is already connected.
        boolean isUnlocked = (AppHolder.hiddenFeaturesAllowed() && context.getSharedPreferences("simkl_features", 0).getBoolean("visible", false)) || simklState.isConnected(activeUserId);
        return isUnlocked;
    }
}
