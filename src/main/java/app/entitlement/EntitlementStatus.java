package app.entitlement;

import android.content.Context;

import entitlement.EntitlementManager;

/**
 * Whether a signed entitlement can be requested on this device: the manager supports key binding
 * and an installation key exists (the same test EntitlementClient.addDeviceInfo makes).
 */
public final class EntitlementStatus {
    private EntitlementStatus() {
    }

    public static boolean isAvailable(Context context) {
        EntitlementManager manager = EntitlementManager.getInstance(context);
        return manager.isBindingSupported() && manager.installationKeys.getInstallationIdentity() != null;
    }
}
