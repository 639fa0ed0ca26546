package app.trakt;

import android.os.SystemClock;

import java.io.IOException;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletionException;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Supplier;

import org.json.JSONException;
import org.json.JSONObject;

import trakt.sync.DeviceCode;
import trakt.sync.TraktAuthStore;
import trakt.sync.TraktClient;
import trakt.sync.TraktHttpException;
import trakt.sync.TraktSyncManager;
import trakt.sync.TraktSyncSettings;

/**
 * Finishes Trakt's device sign-in for one profile (TraktSettingsFragment's connect dialog): polls
 * POST oauth/device/token with the device code until the user has entered the code, stores the
 * tokens while the profile's session is still the one read at the click (revision and state key),
 * and gives the profile's Trakt state as TraktSyncCache.loadState reads it.
 *
 * The poll stops with a CancellationException once the profile's session counter moved past
 * sequence (TraktSettingsViewModel.cancelPolling bumps it) or when the session changed before
 * the tokens were stored; an HTTP failure other than "pending" or "slow down", or a code that
 * outlived its lifetime, ends it with the TraktHttpException.
 */
public final class TraktTokenPollTask implements Supplier<TraktSyncSettings> {
    /** Trakt's polling interval for device codes (its "interval", 5 seconds). */
    public static final long POLL_INTERVAL_MS = 5000L;
    /** Lifetime of a device code (Trakt's "expires_in", 600 seconds). */
    public static final long CODE_LIFETIME_MS = 600000L;

    public final TraktSyncManager syncManager;
    public final long profileId;
    public final DeviceCode deviceCode;
    public final long revision;
    public final String stateKey;
    public final long sequence;

    public TraktTokenPollTask(TraktSyncManager syncManager, long profileId, DeviceCode deviceCode,
                              long revision, String stateKey, long sequence) {
        this.syncManager = syncManager;
        this.profileId = profileId;
        this.deviceCode = deviceCode;
        this.revision = revision;
        this.stateKey = stateKey;
        this.sequence = sequence;
    }

    /** Throws when a newer poll or a cancel bumped the profile's session counter. */
    private void ensureCurrent() {
        AtomicLong counter = TraktSyncManager.sessionCounters.get(profileId);
        if (counter == null || counter.get() != sequence) {
            throw new CancellationException("Trakt sign-in poll was replaced or cancelled");
        }
    }

    @Override
    public TraktSyncSettings get() {
        long deadline = SystemClock.elapsedRealtime() + CODE_LIFETIME_MS;
        try {
            JSONObject request = new JSONObject()
                    .put("code", deviceCode.code)
                    .put("client_id", TraktClient.clientId())
                    .put("client_secret", TraktClient.clientSecret());
            JSONObject token;
            while (true) {
                ensureCurrent();
                try {
                    token = TraktClient.requestJson(TraktClient.buildApiUrl("oauth/device/token"), "POST", null, request);
                    break;
                } catch (TraktHttpException e) {
                    // 400: the code has not been entered yet; 429: polled too fast. Both wait and
                    // ask again while the code lives.
                    boolean waiting = e.statusCode == 400 || e.statusCode == 429;
                    if (!waiting || SystemClock.elapsedRealtime() >= deadline) {
                        throw e;
                    }
                    Thread.sleep(e.statusCode == 429 ? 2 * POLL_INTERVAL_MS : POLL_INTERVAL_MS);
                }
            }
            ensureCurrent();
            String accessToken = TraktAuthStore.trimToNull(token.optString("access_token", null));
            if (accessToken == null) {
                throw new JSONException("no access_token in the device token answer");
            }
            String refreshToken = TraktAuthStore.trimToNull(token.optString("refresh_token", null));
            // Same expiry rule as TraktSyncManager.getFreshAccessToken.
            long expiresAt = System.currentTimeMillis() + token.optLong("expires_in", 0L) * 1000L;
            String username = null;
            String slug = null;
            try {
                JSONObject settings = TraktClient.requestJson(TraktClient.buildApiUrl("users/settings"), "GET", accessToken, null);
                JSONObject user = settings.optJSONObject("user");
                if (user != null) {
                    username = TraktAuthStore.trimToNull(user.optString("username", null));
                    JSONObject ids = user.optJSONObject("ids");
                    if (ids != null) {
                        slug = TraktAuthStore.trimToNull(ids.optString("slug", null));
                    }
                }
            } catch (TraktHttpException | JSONException e) {
                // The session is stored without the account names.
            }
            if (!syncManager.tokenStore.saveIfCurrent(profileId, revision, stateKey, accessToken,
                    refreshToken, expiresAt, username, slug)) {
                throw new CancellationException("Trakt session changed during sign-in");
            }
            return syncManager.syncSettings.loadState(profileId);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new CompletionException(e);
        } catch (IOException | JSONException e) {
            throw new CompletionException(e);
        }
    }
}
