package entitlement;

import android.content.Context;
import android.util.Base64;

import java.security.SecureRandom;

import account.PremiumManager;

/**
 * The device's entitlement: whether the last verified server answer granted it (PremiumManager's
 * grant, the only place it is set), the installation signing identity, and the nonces sent with
 * entitlement requests.
 */
public final class EntitlementManager {
    public static volatile EntitlementManager instance;
    public final Context context;
    public final InstallationKeys installationKeys;
    public final NonceSource nonceSource;

    public EntitlementManager(Context context) {
        this.context = context;
        this.installationKeys = new InstallationKeys(context);
        this.nonceSource = new NonceSource();
    }

    public static EntitlementManager getInstance(Context context) {
        EntitlementManager result = instance;
        if (result == null) {
            synchronized (EntitlementManager.class) {
                result = instance;
                if (result == null) {
                    Context appContext = context.getApplicationContext();
                    result = new EntitlementManager(appContext != null ? appContext : context);
                    instance = result;
                }
            }
        }
        return result;
    }

    /** True only while PremiumManager holds a grant from a verified server answer; starts false. */
    public boolean isActive() {
        return PremiumManager.getInstance(context).isPremiumActive();
    }

    /** Request nonces: 32 random bytes each, as unpadded single-line URL-safe Base64. */
    public static final class NonceSource {
        public final SecureRandom random = new SecureRandom();

        public String nextNonce(long elapsedRealtime) {
            byte[] bytes = new byte[32];
            random.nextBytes(bytes);
            return Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
        }
    }

    /**
     * Whether this device can bind entitlement requests to an installation key: the Android
     * Keystore, which holds that key, opens. It says nothing about premium; the binding only
     * lets a signed entitlement be requested.
     */
    public boolean isBindingSupported() {
        try {
            InstallationKeys.openKeyStore();
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
