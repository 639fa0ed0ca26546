// Part of the stand-in for Cloud Functions (firebase-functions), which Maven Central does not
// serve: the cloud-sync functions the app calls, answered from memory per signed-in Firebase user,
// in the shapes the callers send and read (CloudSyncViewModel, ConnectionMenuClickListener,
// FunctionResultMapper, CloudFunctionsClient.parseSyncSettings). Not in the real API.
package com.google.firebase.functions;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

final class CloudSyncBackend {
    /** Lifetime of a pairing code, in seconds. */
    private static final int CODE_TTL_SECONDS = 600;
    private static final String CODE_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";

    /** Pairing sessions by code; each holds the owner's uid and what its calls sent. */
    private static final Map<String, Map<String, Object>> SESSIONS_BY_CODE = new HashMap<>();
    /** Bucket settings by owner uid and session id: {groupsEnabled, revision}. */
    private static final Map<String, Map<String, Object>> BUCKETS = new HashMap<>();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static long nextSession = 1;

    private CloudSyncBackend() {
    }

    static boolean handles(String name) {
        return name.equals("createSyncPairingCode") || name.equals("confirmSyncPairing")
                || name.equals("getCloudSyncBucketSettings") || name.equals("updateCloudSyncBucketSettings");
    }

    /** The answer of function name to data; throws FirebaseFunctionsException as the server answers an error. */
    static synchronized Map<String, Object> call(String name, Map<?, ?> data) throws FirebaseFunctionsException {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user == null) {
            throw new FirebaseFunctionsException("Sign-in required", FirebaseFunctionsException.Code.UNAUTHENTICATED, null);
        }
        String uid = user.getUid();
        switch (name) {
            case "createSyncPairingCode": {
                StringBuilder code = new StringBuilder();
                for (int i = 0; i < 6; i++) {
                    code.append(CODE_CHARS.charAt(RANDOM.nextInt(CODE_CHARS.length())));
                }
                Map<String, Object> session = new HashMap<>();
                session.put("code", code.toString());
                session.put("sessionId", "sync-" + uid + "-" + nextSession++);
                session.put("ownerUid", uid);
                session.put("status", "pending");
                session.put("ttlSeconds", CODE_TTL_SECONDS);
                session.put("expiresAt", iso(System.currentTimeMillis() + CODE_TTL_SECONDS * 1000L));
                session.put("requestedOptions", data.get("options"));
                session.put("sourceDeviceId", data.get("deviceId"));
                session.put("sourceDeviceInfo", data.get("deviceInfo"));
                SESSIONS_BY_CODE.put(code.toString(), session);
                return new HashMap<>(session);
            }
            case "confirmSyncPairing": {
                Map<String, Object> session = SESSIONS_BY_CODE.get(String.valueOf(data.get("code")));
                if (session == null || !uid.equals(session.get("ownerUid"))
                        || iso(System.currentTimeMillis()).compareTo((String) session.get("expiresAt")) > 0) {
                    throw new FirebaseFunctionsException("Sync code not found", FirebaseFunctionsException.Code.NOT_FOUND, null);
                }
                session.put("status", "confirmed");
                session.put("targetDeviceId", data.get("targetDeviceId"));
                session.put("targetDeviceInfo", data.get("deviceInfo"));
                return new HashMap<>(session);
            }
            default: {
                Map<String, Object> bucket = BUCKETS.computeIfAbsent(uid + "/" + data.get("sessionId"), key -> {
                    Map<String, Object> fresh = new HashMap<>();
                    fresh.put("groupsEnabled", false);
                    fresh.put("revision", 0L);
                    return fresh;
                });
                if (name.equals("updateCloudSyncBucketSettings")) {
                    bucket.put("groupsEnabled", Boolean.TRUE.equals(data.get("groupsEnabled")));
                    bucket.put("revision", (Long) bucket.get("revision") + 1);
                }
                return new HashMap<>(bucket);
            }
        }
    }

    private static String iso(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }
}
