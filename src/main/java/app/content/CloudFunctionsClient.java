/*
 * Wraps Firebase callable functions in the europe-west1 region for the cloud sync code.
 * callFunction checks the subscription, adds the device id and activation token to the request,
 * and returns a Task that fails instead of throwing when setup goes wrong. Static helpers read
 * loosely typed callable results (strings, ints, maps, UTC timestamps), attach the premium access
 * code and owner uid when present, and map exceptions to TaggedIntValue error values. getInstance
 * lazily creates one shared instance, which holds the functions handle and the date format.
 */
package app.content;

import account.PremiumManager;
import android.text.TextUtils;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import app.sync3.CloudSyncPremiumException;
import app.sync3.PlaylistSyncUtils;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseNetworkException;
import com.google.firebase.functions.FirebaseFunctions;
import com.google.firebase.functions.FirebaseFunctionsException;
import com.google.firebase.functions.HttpsCallableResult;
import com.albevo.wave_iptv.MyApplication;
import app.core.DeviceIdentity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public final class CloudFunctionsClient {
    public final FirebaseFunctions functions;
    public final SimpleDateFormat dateFormat;
    /**
     * Volatile so that the double-checked lock in getInstance publishes a fully built client to
     * other threads.
     */
    public static volatile CloudFunctionsClient instance;

    public CloudFunctionsClient() {
        functions = FirebaseFunctions.getInstance("europe-west1");
        // The Z is matched as a literal character, so only the UTC zone set on the next line makes
        // parsed times come out as UTC.
        dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    public static CloudFunctionsClient getInstance() {
        // Checked once without the lock and again inside it, so two threads racing here still
        // build only one client.
        if (instance == null) {
            synchronized (CloudFunctionsClient.class) {
                if (instance == null) {
                    instance = new CloudFunctionsClient();
                }
            }
        }
        return instance;
    }

    /**
     * Puts accessCode and ownerUid into params only when they are non-empty. Any exception while
     * reading premium state is swallowed, leaving params with whatever was added before it.
     */
    public static void addAuthParams(HashMap<String, Object> params) {
        try {
            PremiumManager pm = PremiumManager.getInstance(MyApplication.appContext());
            if (pm != null) {
                String accessCode = pm.getAccessCode();
                if (!TextUtils.isEmpty(accessCode)) {
                    params.put("accessCode", accessCode);
                }
                String ownerUid = pm.prefs.getString("remotePremiumOwnerUid", null);
                if (!TextUtils.isEmpty(ownerUid)) {
                    params.put("ownerUid", ownerUid);
                }
            }
        } catch (Exception ignored) {}
    }

    public static String toStr(Object o) {
        return o == null ? null : String.valueOf(o);
    }

    /**
     * Numbers are truncated (3.9 gives 3), other values are parsed from their text ("12" gives
     * 12), and null or unparsable text gives 0.
     */
    public static int toInt(Object o) {
        if (o instanceof Number) return ((Number) o).intValue();
        if (o != null) {
            try { return Integer.parseInt(String.valueOf(o)); } catch (NumberFormatException ignored) {}
        }
        return 0;
    }

    @SuppressWarnings("unchecked")
    public static Map<String, Object> asMap(Object o) {
        // Unchecked cast that assumes string keys; anything that is not a Map yields null.
        if (o instanceof Map) return (Map<String, Object>) o;
        return null;
    }

    /**
     * Mutates params and overwrites any deviceId or deviceToken the caller set. A failed
     * subscription check or any error while resolving device identity comes back as a failed Task,
     * so callers see every error through the Task's listeners.
     */
    public final Task callFunction(@NonNull String name, HashMap<String, Object> params) {
        try {
            PlaylistSyncUtils.requireSubscription(MyApplication.appContext());
            DeviceIdentity dev = DeviceIdentity.getInstance(MyApplication.appContext());
            params.put("deviceId", (String) dev.resolveDeviceId().owner);
            params.put("deviceToken", dev.getOrCreateActivationToken());
            return functions.getHttpsCallable(name).call(params);
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }

    /**
     * Numbers are taken as epoch milliseconds unchanged. Strings go through the UTC format, so
     * 1970-01-01T00:00:01.000Z gives 1000. Null, empty or unparsable input gives 0.
     */
    public final long parseTimestamp(Object obj) {
        if (obj == null) return 0;
        if (obj instanceof Number) return ((Number) obj).longValue();
        String s = String.valueOf(obj);
        if (TextUtils.isEmpty(s)) return 0;
        try {
            Date d = dateFormat.parse(s);
            return d != null ? d.getTime() : 0;
        } catch (ParseException ignored) {}
        return 0;
    }

    /**
     * Null and unrecognised exceptions fall back to TaggedIntValue.unknownError().
     */
    public static androidx.leanback.widget.TaggedIntValue toAppError(Exception e) {
        if (e == null) return androidx.leanback.widget.TaggedIntValue.unknownError();
        // The second constructor value groups errors: premium exceptions and premium-worded
        // denials share 5, while network and ApiException failures share 6.
        if (e instanceof CloudSyncPremiumException) {
            e.getMessage();
            return new androidx.leanback.widget.TaggedIntValue((byte) 0, 5, 3);
        }
        if (e instanceof FirebaseNetworkException) {
            e.getMessage();
            return new androidx.leanback.widget.TaggedIntValue((byte) 0, 6, 3);
        }
        if (e instanceof FirebaseFunctionsException) {
            FirebaseFunctionsException fe = (FirebaseFunctionsException) e;
            FirebaseFunctionsException.Code code = fe.getCode();
            String msg = fe.getMessage();
            // Messages are lower-cased so the wording checks below ignore case; a null message
            // matches none of them.
            String lower = msg != null ? msg.toLowerCase(Locale.US) : "";
            switch (code) {
                case PERMISSION_DENIED:
                case UNAUTHENTICATED:
                    // A denial that mentions premium or device revocation is reported like
                    // CloudSyncPremiumException; any other denial gets 4.
                    if (lower.contains("premium") || lower.contains("device access has been revoked")) {
                        return new androidx.leanback.widget.TaggedIntValue((byte) 0, 5, 3);
                    }
                    return new androidx.leanback.widget.TaggedIntValue((byte) 0, 4, 3);
                case INVALID_ARGUMENT:
                    return new androidx.leanback.widget.TaggedIntValue((byte) 0, 1, 3);
                case RESOURCE_EXHAUSTED:
                    return new androidx.leanback.widget.TaggedIntValue((byte) 0, 3, 3);
                case FAILED_PRECONDITION:
                    // "expired" is checked before "premium", so a message containing both words
                    // yields 2.
                    if (lower.contains("expired")) return new androidx.leanback.widget.TaggedIntValue((byte) 0, 2, 3);
                    if (lower.contains("premium")) return new androidx.leanback.widget.TaggedIntValue((byte) 0, 5, 3);
                    return androidx.leanback.widget.TaggedIntValue.unknownError();
                case NOT_FOUND:
                    return new androidx.leanback.widget.TaggedIntValue((byte) 0, 1, 3);
                default:
                    return androidx.leanback.widget.TaggedIntValue.unknownError();
            }
        }
        if (e instanceof ApiException) {
            e.getMessage();
            return new androidx.leanback.widget.TaggedIntValue((byte) 0, 6, 3);
        }
        e.getMessage();
        return androidx.leanback.widget.TaggedIntValue.unknownError();
    }

    /**
     * groupsEnabled is true only for a Boolean true, and revision falls back to 0 when it is not a
     * Number. A null result or non-map data goes to throwIllegalStateMessage instead.
     */
    public static TimedFlag parseSyncSettings(@Nullable HttpsCallableResult result) {
        Map<String, Object> map = asMap(result != null ? result.getData() : null);
        if (map != null) {
            boolean groupsEnabled = map.get("groupsEnabled") instanceof Boolean && (Boolean) map.get("groupsEnabled");
            long revision = map.get("revision") instanceof Number ? ((Number) map.get("revision")).longValue() : 0L;
            return new TimedFlag(groupsEnabled, revision);
        }
        com.google.protobuf.ThrowHelper.throwIllegalStateMessage("Missing cloud sync bucket settings");
        return null;
    }
}
