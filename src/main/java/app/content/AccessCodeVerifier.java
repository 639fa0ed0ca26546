/*
 * Verifies a premium access code through the callable cloud function "verifyAccessCodeDevice" and
 * turns server failures into PlaylistCloner results that carry an ActivationError. verifyCode
 * normalizes the code and builds the request map from the WatchHistorySync owner and cache, plus
 * whatever AppUtils.putEntitlementParams adds. It then sends success to a MultiCallback (kind 13)
 * along with the normalized code, and failure to a DispatchHandler (kind 28). toAccessResult picks
 * the failure result from the exception's code, details map and message text, using
 * isRevokedMessage for the phrase checks. buildEntitlement reads a success payload into one
 * object, falling back from the top-level map to its nested maps.
 */
package app.content;

import android.content.Context;
import android.text.TextUtils;

import com.google.firebase.functions.FirebaseFunctions;
import com.google.firebase.functions.FirebaseFunctionsException;
import com.google.firebase.functions.HttpsCallableResult;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.database.dao.MultiCallback;
import app.callbacks.DispatchHandler;
import app.util.AppUtils;
import app.history.WatchHistorySync;
import app.core.PlaylistCloner;

public final class AccessCodeVerifier
{
    /**
     * Single-thread executor: tasks submitted to it run one at a time, in submission order.
     */
    public static final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Declared volatile so a value written by one thread is seen by other threads without extra
     * locking.
     */
    public static volatile AccessCodeVerifier instance;
    public final Context context;
    public final FirebaseFunctions functions;

    public AccessCodeVerifier(Context appContext)
    {this.context = appContext.getApplicationContext();
        // The client targets the europe-west1 region, so callable names are resolved against
        // functions deployed there.
        this.functions = FirebaseFunctions.getInstance("europe-west1");
    }

    /**
     * Case-insensitive substring test for five fixed server phrases; null gives false. For example
     * "Premium Code Has Expired." matches, while "code expired" does not.
     */
    public static  boolean isRevokedMessage(String str) {
        if (str == null) {
            return false;
        }
        // Lowercasing with Locale.US keeps the match independent of the device locale.
        String upperCase = str.toLowerCase(Locale.US);
        

        return (upperCase.contains("device access has been revoked") || upperCase.contains("premium code not found") || upperCase.contains("device is not authorized for this premium code") || upperCase.contains("premium code is no longer active") || upperCase.contains("premium code has expired"));
    }

    /**
     * Maps a failed call to a result. Anything that is not a FirebaseFunctionsException yields
     * unknownFormat, and so does every Functions code not handled below. INVALID_ARGUMENT yields
     * invalidFormat.
     */
    public static  PlaylistCloner toAccessResult(Exception exc) {
        if (exc instanceof FirebaseFunctionsException) {
            FirebaseFunctionsException firebaseFunctionsException = (FirebaseFunctionsException) exc;
            FirebaseFunctionsException.Code code = firebaseFunctionsException.getCode();
            String message = firebaseFunctionsException.getMessage();
            switch (code) {
                case INVALID_ARGUMENT:
                    return PlaylistCloner.invalidFormat();
                case NOT_FOUND:
                    // NOT_FOUND becomes the NOT_FOUND error only when the message carries one of
                    // the revocation phrases.
                    return isRevokedMessage(message) ? new PlaylistCloner(ActivationError.NOT_FOUND, null, 0) : PlaylistCloner.unknownFormat();
                case PERMISSION_DENIED:
                    // A details map with reason installation_restore_required needs a non-empty
                    // String restoreChallenge, which is passed on in the result; without one the
                    // result is unknownFormat.
                    Object details = firebaseFunctionsException.getDetails();
                    if (details instanceof Map) {
                        Map map2 = (Map) details;
                        Object reason = map2.get("reason");
                        if ("installation_restore_required".equals(reason)) {
                            Object obj4 = map2.get("restoreChallenge");
                            if (obj4 instanceof String && !TextUtils.isEmpty((String) obj4)) {
                                return new PlaylistCloner(ActivationError.INSTALLATION_RESTORE_REQUIRED, (String) obj4, 0);
                            }
                            return PlaylistCloner.unknownFormat();
                        }
                        if ("installation_restore_expired".equals(reason)) {
                            return new PlaylistCloner(ActivationError.INSTALLATION_RESTORE_EXPIRED, null, 0);
                        }
                    }
                    // Checked before the revocation phrases, so a sign-in message is reported as
                    // unknownFormat even if it also contains one of them.
                    if (message != null && message.toLowerCase(Locale.US).contains("google account sign-in required")) {
                        return PlaylistCloner.unknownFormat();
                    }
                    return isRevokedMessage(message) ? new PlaylistCloner(ActivationError.PERMISSION_DENIED, null, 0) : PlaylistCloner.unknownFormat();
                case RESOURCE_EXHAUSTED:
                    Object details2 = firebaseFunctionsException.getDetails();
                    // Defaults to TOO_MANY_ATTEMPTS. Details {reason: "rate_limit"}, or a message
                    // containing TOO_MANY_ATTEMPTS in any case, give that error. A message such as
                    // "quota exceeded" with no such details gives QUOTA_REACHED.
                    ActivationError activationError = ActivationError.TOO_MANY_ATTEMPTS;
                    if (details2 instanceof Map) {
                        Map map3 = (Map) details2;
                        Object reason2 = map3.get("reason");
                        // String.valueOf lets a reason that is not a String still match by its
                        // text.
                        if (reason2 != null && "rate_limit".equals(String.valueOf(reason2))) {
                            map3.get("retryAfterMs");
                            return new PlaylistCloner(activationError, null, 0);
                        }
                    }
                    if (message != null && message.toUpperCase(Locale.US).contains("TOO_MANY_ATTEMPTS")) {
                        return new PlaylistCloner(activationError, null, 0);
                    }
                    return new PlaylistCloner(ActivationError.QUOTA_REACHED, null, 0);
                case FAILED_PRECONDITION:
                    // FAILED_PRECONDITION is reported as EXPIRED only for a revocation phrase.
                    return isRevokedMessage(message) ? new PlaylistCloner(ActivationError.EXPIRED, null, 0) : PlaylistCloner.unknownFormat();
                case UNAUTHENTICATED:
                    return PlaylistCloner.unknownFormat();
                default:
                    return PlaylistCloner.unknownFormat();
            }
        }
        exc.getMessage();
        return PlaylistCloner.unknownFormat();
    }

    /**
     * Builds the entitlement object from the call's data. A data value that is not a Map leaves
     * every field null except e, which gets str. The ticket falls back from the top level to
     * premiumSummary. The uid falls back from the top level to premiumSummary, then to device. An
     * empty string counts as missing at each step.
     */
    public static  com.google.crypto.tink.internal.s buildEntitlement(HttpsCallableResult httpsCallableResult, String str)
    {
        Object data = httpsCallableResult.getData();
        Map asMap = data instanceof Map ? (Map) data : null;
        Object premiumSummary = asMap != null ? asMap.get("premiumSummary") : null;
        Map asMap2 = premiumSummary instanceof Map ? (Map) premiumSummary : null;
        Object device = asMap != null ? asMap.get("device") : null;
        Map asMap3 = device instanceof Map ? (Map) device : null;
        Object status = asMap != null ? asMap.get("status") : null;
        String valueOf = status != null ? String.valueOf(status) : null;
        Object ticket = asMap != null ? asMap.get("entitlementTicket") : null;
        String valueOf2 = ticket != null ? String.valueOf(ticket) : null;
        if (TextUtils.isEmpty(valueOf2) && asMap2 != null) {
            Object summaryTicket = asMap2.get("entitlementTicket");
            valueOf2 = summaryTicket != null ? String.valueOf(summaryTicket) : null;
        }
        if (asMap != null) {
            Object obj = asMap.get("remainingActivations");
            if (obj instanceof Number) {
                ((Number) obj).longValue();
            }
        }
        String valueOf3 = null;
        if (asMap != null) {
            Object uid = asMap.get("uid");
            if (uid != null) {
                valueOf3 = String.valueOf(uid);
            }
        }
        // For {"uid": "", "premiumSummary": {"uid": "u1"}} the empty top-level uid is skipped and
        // u1 is used.
        if (TextUtils.isEmpty(valueOf3) && asMap2 != null) {
            Object uid = asMap2.get("uid");
            if (uid != null) {
                valueOf3 = String.valueOf(uid);
            }
        }
        if (TextUtils.isEmpty(valueOf3) && asMap3 != null) {
            Object uid = asMap3.get("uid");
            if (uid != null) {
                valueOf3 = String.valueOf(uid);
            }
        }
        // Fields a to f receive the status, uid, summary map, device map, str and ticket, in that
        // order.
        com.google.crypto.tink.internal.s entitlement = new com.google.crypto.tink.internal.s();
        entitlement.a = valueOf;
        entitlement.b = valueOf3;
        entitlement.c = asMap2;
        entitlement.d = asMap3;
        entitlement.e = str;
        entitlement.f = valueOf2;
        return entitlement;
    }

    /**
     * Trims, removes every hyphen and whitespace character, then uppercases: " ab-cd 12 " becomes
     * "ABCD12", and null stays null.
     */
    public static String normalizeCode(String str) {
        if (str == null) {
            return null;
        }
        return str.trim().replaceAll("[-\\s]", "").toUpperCase(Locale.US);
    }

    /**
     * A code such as "- -" normalizes to empty and is rejected with invalidFormat before any
     * network call.
     */
    public void verifyCode(String str, WatchHistorySync watchHistorySync, ValidationCallback validationCallback) {
        String normalizeCode = normalizeCode(str);
        if (TextUtils.isEmpty(normalizeCode)) {
            validationCallback.onResult(PlaylistCloner.invalidFormat());
            return;
        }
        HashMap hashMap = new HashMap();
        hashMap.put("code", normalizeCode);
        // owner must be a String and cache a HashMap, or the casts throw. The cache is copied into
        // a new map, so later puts or removes on it do not change the request.
        hashMap.put("deviceId", (String) watchHistorySync.owner);
        hashMap.put("deviceInfo", new HashMap((HashMap) watchHistorySync.cache));
        // A false return skips the call and reports unknownFormat instead.
        if (!AppUtils.putEntitlementParams(this.context, hashMap)) {
            validationCallback.onResult(PlaylistCloner.unknownFormat());
        } else {
            // Task listeners added without an executor run on the main thread.
            this.functions.getHttpsCallable("verifyAccessCodeDevice").call(hashMap).addOnSuccessListener(new MultiCallback(this, normalizeCode, validationCallback, 13)).addOnFailureListener(new DispatchHandler(this, validationCallback, 28));
        }
    }

}
