package account;

import android.content.Context;

import integration.IntegrationStore;

/**
 * The Trakt settings screen's link check (TraktSettingsViewModel.hasValidToken): whether the
 * active profile holds a Trakt access token. It reads the same token store as the other
 * integration checks; it answers nothing about premium or the licence.
 */
public final class EntitlementClient {
    private final Context context;

    private EntitlementClient(Context context) {
        this.context = context;
    }

    public static EntitlementClient getInstance(Context context) {
        return new EntitlementClient(context.getApplicationContext());
    }

    public boolean hasTraktToken() {
        return IntegrationStore.isTraktLinked(context, SessionManager.getInstance(context).getActiveUserId());
    }
}
