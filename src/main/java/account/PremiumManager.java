package account;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;

import com.albevo.wavetvplayer.R;
import com.android.billingclient.api.ProductDetails;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import app.content.AccessCodeVerifier;
import app.content.ActivationError;
import app.core.DeviceIdentity;
import app.core.PlaylistCloner;
import app.history.WatchHistorySync;
import app.sync3.EntitlementClient;

/**
 * The premium state of this installation. Premium is held in memory only and is set only by the
 * entitlement flow: a verified answer of the managed-premium check (deviceVerifyManagedPremium,
 * through {@link EntitlementClient}) for the owner this device is linked to. The stored owner uid
 * and access code are links to check, not grants; after a restart premium stays off until the
 * check answers again.
 *
 * <p>The premium LiveData is one object under several names (premiumStatus, premiumStatusAlias,
 * premiumActive, premiumActiveLive, purchaseStatus, premiumState), as are the message LiveData (messageEvent,
 * statusMessage), the redeem status (redeemStatus, redeemStatusSource), the revoke-in-progress
 * flag (premiumFlag, revokingDevice) and the preferences (prefs, preferences) and lock (stateLock,
 * lock).
 */
public final class PremiumManager {
    private static final String PREFS_NAME = "premium_state";
    private static final String KEY_OWNER_UID = "remotePremiumOwnerUid";
    private static final String KEY_ACCESS_CODE = "remotePremiumAccessCode";
    private static final String KEY_LAST_REFRESH = "remotePremiumLastRefresh";
    private static final String KEY_LAST_REFRESH_ATTEMPT = "remotePremiumLastRefreshAttempt";
    private static final String KEY_REDEEM_FAILURES = "fireRedeemFailureCount";
    private static final String KEY_REDEEM_LAST_ATTEMPT = "fireRedeemLastAttempt";
    private static final String KEY_FREE_ACCESS_USED = "freeAccessUsed";
    /** Six hours, the refresh period of PremiumRefreshTask. */
    private static final long REFRESH_INTERVAL_MS = 21600000L;

    private static volatile PremiumManager instance;
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public final Context context;
    public final SharedPreferences prefs;
    public final SharedPreferences preferences;
    public final Handler mainHandler = MAIN;
    public final Object stateLock = new Object();
    public final Object lock = stateLock;
    /** Sends access codes and device revokes to the server. */
    public final AccessCodeVerifier redeemRepo;

    /** Changes whenever the linked account changes; results of older requests are dropped. */
    public long stateVersion;
    /** Counts redeems; a restore is honoured only for the latest one. */
    public long lastRedeemSeq;
    public long lastAttempt = -1L;
    public long redeemGeneration;
    /** The state version of the running redeem or revoke, -1 when none runs. */
    public long redeemJobId = -1L;
    public PremiumRefreshTask pendingAction;
    public RedeemRequest pendingRedeem;

    public final MutableLiveData<Boolean> premiumStatus = new MutableLiveData<>();
    public final MutableLiveData<Boolean> premiumStatusAlias = premiumStatus;
    public final MutableLiveData<Boolean> premiumActive = premiumStatus;
    public final MutableLiveData<Boolean> premiumActiveLive = premiumStatus;
    public final MutableLiveData<Boolean> purchaseStatus = premiumStatus;
    public final MutableLiveData<Boolean> premiumState = premiumStatus;
    public final MutableLiveData<String> messageEvent = new MutableLiveData<>();
    public final MutableLiveData<String> statusMessage = messageEvent;
    public final MutableLiveData<RedeemResult> redeemStatus = new MutableLiveData<>();
    public final MutableLiveData<RedeemResult> redeemStatusSource = redeemStatus;
    public final MutableLiveData<Boolean> premiumFlag = new MutableLiveData<>(Boolean.FALSE);
    public final MutableLiveData<Boolean> revokingDevice = premiumFlag;
    /** Play Billing product id of the active subscription; billing is not used on this build. */
    public final MutableLiveData<String> subscriptionSkuAlias = new MutableLiveData<>();
    /** Play Billing product details, filled by a billing query; none runs on this build. */
    public final MutableLiveData<List<ProductDetails>> freeTrialStatus = new MutableLiveData<>();

    // The entitlement the last verified answer granted.
    private boolean granted;
    private String grantedDeviceId;
    private String grantedPlan;

    private final AtomicBoolean refreshing = new AtomicBoolean(false);
    private final ArrayList<Runnable> refreshCallbacks = new ArrayList<>();

    private PremiumManager(Context context) {
        this.context = context;
        this.prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        this.preferences = prefs;
        this.redeemRepo = new AccessCodeVerifier(context);
        mainHandler.post(new PremiumRefreshTask(this, 1));
    }

    public static PremiumManager getInstance(Context context) {
        PremiumManager result = instance;
        if (result == null) {
            synchronized (PremiumManager.class) {
                result = instance;
                if (result == null) {
                    Context appContext = context.getApplicationContext();
                    result = new PremiumManager(appContext != null ? appContext : context);
                    instance = result;
                }
            }
        }
        return result;
    }

    public static void runAsync(Runnable task) {
        executor.execute(task);
    }

    public static void post(Runnable task) {
        MAIN.post(task);
    }

    // ---- premium state ----

    public boolean isPremiumActive() {
        synchronized (stateLock) {
            return granted;
        }
    }

    public boolean isPremium() {
        return isPremiumActive();
    }

    public boolean isSupported() {
        return isPremiumActive();
    }

    public boolean isAvailable() {
        return isPremiumActive();
    }

    /** The granted plan ("monthly", "yearly", "lifetime", "free_trial" ...) while premium. */
    public String getAccessTier() {
        synchronized (stateLock) {
            return granted ? grantedPlan : null;
        }
    }

    public boolean isLifetime() {
        return "lifetime".equals(getAccessTier());
    }

    /**
     * Premium time left: Long.MAX_VALUE while premium (the verified answer carries no end date
     * that this class can read), 0 when not premium.
     */
    public long getRemainingMillis() {
        return isPremiumActive() ? Long.MAX_VALUE : 0L;
    }

    public long getExpiry() {
        return getRemainingMillis();
    }

    /** Republishes the current premium state. */
    public void publishState() {
        premiumStatus.postValue(isPremiumActive());
    }

    // ---- free access (trial) ----

    /** Free access is a premium grant whose plan is the free trial. */
    public boolean hasFreeAccess() {
        return "free_trial".equals(getAccessTier());
    }

    /** A trial can be offered while not premium and no free access was had on this install. */
    public boolean canStartTrial() {
        return !isPremiumActive() && !prefs.getBoolean(KEY_FREE_ACCESS_USED, false);
    }

    public boolean isFreeAccessAvailable() {
        return canStartTrial();
    }

    /**
     * Starting a trial needs the entitlement server's grant; the app holds no trial length and
     * calls no function that starts one, so nothing is started here.
     */
    public boolean startFreeTrial() {
        return false;
    }

    /** Ends free access: a free-trial grant is dropped and free access counts as used. */
    public void revokeFreeAccess() {
        synchronized (stateLock) {
            prefs.edit().putBoolean(KEY_FREE_ACCESS_USED, true).apply();
            if (granted && "free_trial".equals(grantedPlan)) {
                clearGrant();
                premiumStatus.postValue(Boolean.FALSE);
            }
        }
    }

    // ---- linked account ----

    public String getAccessCode() {
        return prefs.getString(KEY_ACCESS_CODE, null);
    }

    public String getOwnerUid() {
        return prefs.getString(KEY_OWNER_UID, null);
    }

    /** The stored access code, else the given code normalized. */
    public String resolveAccessCode(String fallbackCode) {
        String stored = getAccessCode();
        if (!TextUtils.isEmpty(stored)) {
            return stored;
        }
        return AccessCodeVerifier.normalizeCode(fallbackCode);
    }

    /** This device's id (owner) and info (cache), or null when it can't be read. */
    public WatchHistorySync getDevice() {
        try {
            return DeviceIdentity.getInstance(context).resolveDeviceId();
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The device has a linked owner or access code to check. */
    public boolean hasRedeemedAccess(WatchHistorySync device) {
        return device != null && (!TextUtils.isEmpty(getOwnerUid()) || !TextUtils.isEmpty(getAccessCode()));
    }

    /** Premium was granted to this device. */
    public boolean hasPremium(WatchHistorySync device) {
        synchronized (stateLock) {
            return granted && device != null && grantedDeviceId != null && grantedDeviceId.equals(device.owner);
        }
    }

    public boolean isDeviceActive(WatchHistorySync device) {
        return hasPremium(device);
    }

    /** A request is current when the state has not changed, the owner is still linked and the device is the same. */
    public boolean isStoredDevice(long requestId, String deviceKey, WatchHistorySync device) {
        synchronized (stateLock) {
            if (requestId != stateVersion || device == null || TextUtils.isEmpty(deviceKey)) {
                return false;
            }
            if (!deviceKey.equals(getOwnerUid())) {
                return false;
            }
            WatchHistorySync current = getDevice();
            return current != null && current.owner != null && current.owner.equals(device.owner);
        }
    }

    public static boolean matchesStoredDevice(PremiumManager manager, long requestId, String deviceKey, WatchHistorySync device) {
        return manager.isStoredDevice(requestId, deviceKey, device);
    }

    /**
     * Applies a verified answer of the entitlement server for ownerUid: premium on, with its plan
     * and ticket. The only place premium is set.
     */
    public void grantPremium(String ownerUid, String plan, String entitlementTicket, boolean notify, String accessCode) {
        synchronized (stateLock) {
            WatchHistorySync device = getDevice();
            SharedPreferences.Editor editor = prefs.edit();
            if (!TextUtils.isEmpty(ownerUid) && !ownerUid.equals(getOwnerUid())) {
                editor.putString(KEY_OWNER_UID, ownerUid);
            }
            if (!TextUtils.isEmpty(accessCode)) {
                editor.putString(KEY_ACCESS_CODE, accessCode);
            }
            if ("free_trial".equals(plan)) {
                editor.putBoolean(KEY_FREE_ACCESS_USED, true);
            }
            editor.putLong(KEY_LAST_REFRESH, System.currentTimeMillis()).apply();
            granted = true;
            grantedDeviceId = device != null ? (String) device.owner : null;
            grantedPlan = plan;
            if (notify) {
                premiumStatus.postValue(Boolean.TRUE);
            }
        }
    }

    /** Drops the grant; the linked account stays. */
    public void resetPremium(boolean notify) {
        synchronized (stateLock) {
            clearGrant();
            if (notify) {
                premiumStatus.postValue(Boolean.FALSE);
            }
        }
    }

    /** The server answered that the linked owner has no premium. */
    public void revokePremium(boolean notify) {
        synchronized (stateLock) {
            prefs.edit().putLong(KEY_LAST_REFRESH, System.currentTimeMillis()).apply();
            resetPremium(notify);
        }
    }

    private void clearGrant() {
        granted = false;
        grantedDeviceId = null;
        grantedPlan = null;
    }

    // ---- refresh ----

    /** Republishes the state and schedules the next check (PremiumRefreshTask 1). */
    public void restoreFromPrefs() {
        publishState();
        mainHandler.post(new PremiumRefreshTask(this, 0));
    }

    public void refresh(boolean force) {
        refreshPremium(new PremiumRefreshTask(this, 1), force);
    }

    /** Checks again when forced or when the last successful check is six hours old or more. */
    public void refreshIfStale(boolean force) {
        long lastRefresh = prefs.getLong(KEY_LAST_REFRESH, 0L);
        long now = System.currentTimeMillis();
        if (force || lastRefresh <= 0L || now < lastRefresh || now - lastRefresh >= REFRESH_INTERVAL_MS) {
            refresh(force);
        }
    }

    /** Before a cloud-sync action: the entitlement is checked again if stale. */
    public void syncProfile(String reason) {
        refreshIfStale(false);
    }

    public void refreshPremiumStatus(Runnable onDone, boolean force) {
        refreshPremium(onDone, force);
    }

    /**
     * Asks the entitlement server whether the linked owner is premium. onDone runs on the main
     * thread when the answer (or failure) has been applied, or at once when there is nothing to
     * check. Only one check runs at a time; callers arriving meanwhile wait for it.
     */
    public void refreshPremium(Runnable onDone, boolean force) {
        WatchHistorySync device = getDevice();
        String ownerUid = getOwnerUid();
        if (device == null || TextUtils.isEmpty(ownerUid)) {
            publishState();
            if (onDone != null) {
                mainHandler.post(onDone);
            }
            return;
        }
        long requestId;
        synchronized (stateLock) {
            if (onDone != null) {
                refreshCallbacks.add(onDone);
            }
            if (!refreshing.compareAndSet(false, true)) {
                return;
            }
            requestId = stateVersion;
        }
        prefs.edit().putLong(KEY_LAST_REFRESH_ATTEMPT, System.currentTimeMillis()).apply();
        RedeemCallback callback = new RedeemCallback(this, refreshing, requestId, ownerUid, device);
        try {
            Task task = new EntitlementClient(context).callOnExecutor(ownerUid);
            task.addOnSuccessListener(callback);
            task.addOnFailureListener(callback);
        } catch (RuntimeException e) {
            callback.onFailure(e);
        }
    }

    /**
     * Ends a check: the processing flag is cleared, the result is applied, then the waiting
     * callbacks run on the main thread and the next check is scheduled.
     */
    public void finishRefresh(AtomicBoolean processing, Runnable result) {
        ArrayList<Runnable> callbacks;
        synchronized (stateLock) {
            processing.set(false);
            result.run();
            callbacks = new ArrayList<>(refreshCallbacks);
            refreshCallbacks.clear();
        }
        for (Runnable callback : callbacks) {
            mainHandler.post(callback);
        }
        mainHandler.post(new PremiumRefreshTask(this, 0));
    }

    /**
     * A pairing answer links this device to an access code; premium follows only from the check
     * that is started here.
     */
    public boolean restoreAccess(long userId, String accessCode, String sku, String entitlementTicket) {
        if (TextUtils.isEmpty(accessCode)) {
            return false;
        }
        synchronized (stateLock) {
            prefs.edit().putString(KEY_ACCESS_CODE, accessCode).apply();
            stateVersion++;
        }
        if (!TextUtils.isEmpty(sku)) {
            subscriptionSkuAlias.postValue(sku);
        }
        refreshPremium(null, true);
        return true;
    }

    // ---- access code redeem ----

    /**
     * Sends an access code to the server; the answer comes back through RestoreListener into
     * redeemStatus. Called under lock with no redeem running.
     */
    public void startRedeem(String code) {
        WatchHistorySync device = getDevice();
        long nonce;
        long seq;
        synchronized (stateLock) {
            if (device == null) {
                redeemStatus.postValue(RedeemResult.ofFailure());
                return;
            }
            nonce = stateVersion;
            seq = ++lastRedeemSeq;
            redeemJobId = nonce;
            lastAttempt = System.currentTimeMillis();
            prefs.edit().putLong(KEY_REDEEM_LAST_ATTEMPT, lastAttempt).apply();
        }
        redeemStatus.postValue(new RedeemResult(2, null));
        redeemRepo.verifyCode(code, device, new RestoreListener(this, nonce, device, code, seq, null));
    }

    /** A verified access-code answer; accepting it needs the signed entitlement it carries. */
    public boolean processValidatedHolder(Object holder, WatchHistorySync device, String productId, boolean notify) {
        return false;
    }

    public void handleRedeemResponse(Object holder, WatchHistorySync device, String deviceKey, boolean notify) {
        if (!processValidatedHolder(holder, device, deviceKey, notify)) {
            publishState();
        }
    }

    /** The parked restore request is the one for this result. */
    public boolean isPendingFor(Object result) {
        synchronized (stateLock) {
            RedeemRequest pending = pendingRedeem;
            return pending != null && result != null && pending.response == result;
        }
    }

    /** Drops the parked restore request for this result and ends its redeem. */
    public void releasePending(Object result) {
        synchronized (stateLock) {
            RedeemRequest pending = pendingRedeem;
            if (pending != null && (result == null || pending.response == result)) {
                pendingRedeem = null;
                clearPendingAttempt(this, pending.requestId);
            }
        }
    }

    /** Ends the running redeem or revoke when it is the one started at version. */
    public static void clearPendingAttempt(PremiumManager manager, long version) {
        synchronized (manager.stateLock) {
            if (manager.redeemJobId == version) {
                manager.redeemJobId = -1L;
            }
        }
    }

    public static void finishOperation(PremiumManager manager, long operationId) {
        clearPendingAttempt(manager, operationId);
    }

    public static void recordRedeemFailure(PremiumManager manager) {
        SharedPreferences prefs = manager.prefs;
        prefs.edit()
                .putInt(KEY_REDEEM_FAILURES, prefs.getInt(KEY_REDEEM_FAILURES, 0) + 1)
                .putLong(KEY_REDEEM_LAST_ATTEMPT, System.currentTimeMillis())
                .apply();
    }

    /** The message for a failed device revoke. */
    public static int revokeFailureReason(PremiumManager manager, PlaylistCloner result) {
        ActivationError error = result != null ? (ActivationError) result.primary : null;
        if (error == null) {
            return R.string.fire_revoke_device_unavailable;
        }
        switch (error) {
            case INVALID_FORMAT:
                return R.string.fire_redeem_status_error_invalid;
            case NOT_FOUND:
                return R.string.fire_redeem_status_error_not_found;
            case PERMISSION_DENIED:
                return R.string.fire_redeem_status_error_revoked;
            case QUOTA_REACHED:
                return R.string.fire_redeem_status_error_quota;
            case EXPIRED:
                return R.string.fire_redeem_status_error_expired;
            case TOO_MANY_ATTEMPTS:
                return R.string.fire_redeem_status_error_cooldown;
            default:
                return R.string.fire_redeem_status_error_generic;
        }
    }

    /**
     * The plan alias of a Play Billing offer id or tag ("yearly", "finabo"), or null when it
     * names none.
     */
    public static String resolveOfferAlias(String offerIdOrTag) {
        if (TextUtils.isEmpty(offerIdOrTag)) {
            return null;
        }
        String value = offerIdOrTag.toLowerCase(Locale.US);
        if (value.contains("yearly")) {
            return "yearly";
        }
        if (value.contains("finabo")) {
            return "finabo";
        }
        return null;
    }
}
