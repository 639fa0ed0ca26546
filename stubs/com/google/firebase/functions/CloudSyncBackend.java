// Part of the stand-in for Cloud Functions (firebase-functions), which Maven Central does not
// serve: the cloud-sync functions the app calls, answered from memory per signed-in Firebase user,
// in the shapes the callers send and read (CloudSyncViewModel, ConnectionMenuClickListener,
// FunctionResultMapper, CloudFunctionsClient.parseSyncSettings; pushPlaylists and pullPlaylists:
// FilmDaoImpl.playlistsToMap, SyncCallable, StalkerPlaylistParser, PlaylistSyncPuller). Not in the real API.
package com.google.firebase.functions;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Answers the cloud-sync callables listed in handles from static maps held in this process and
 * keyed by the uid of the current FirebaseAuth user, so pairing codes, bucket settings and pushed
 * playlists are lost when the process ends and never reach another device, whereas real Cloud
 * Functions run on Google's servers and keep their data there. Each call first needs a signed-in
 * user, and the FirebaseAuth here sets one only in signInForTest, so every call fails with
 * UNAUTHENTICATED until that has run.
 */
final class CloudSyncBackend {
    /** Lifetime of a pairing code, in seconds. */
    private static final int CODE_TTL_SECONDS = 600;
    private static final String CODE_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";

    /** Pairing sessions by code; each holds the owner's uid and what its calls sent. */
    private static final Map<String, Map<String, Object>> SESSIONS_BY_CODE = new HashMap<>();
    /** Bucket settings by owner uid and session id: {groupsEnabled, revision}. */
    private static final Map<String, Map<String, Object>> BUCKETS = new HashMap<>();
    /** Pushed playlists by owner uid, then by remote playlist uuid, as the push payload sent them. */
    private static final Map<String, Map<String, Map<String, Object>>> PLAYLISTS = new HashMap<>();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static long nextSession = 1;

    private CloudSyncBackend() {
    }

    static boolean handles(String name) {
        return name.equals("createSyncPairingCode") || name.equals("confirmSyncPairing")
                || name.equals("getCloudSyncBucketSettings") || name.equals("updateCloudSyncBucketSettings")
                || name.equals("pushPlaylists") || name.equals("pullPlaylists");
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
            case "pushPlaylists": {
                Map<String, Map<String, Object>> stored = PLAYLISTS.computeIfAbsent(uid, key -> new LinkedHashMap<>());
                Map<String, Object> remoteMapping = new HashMap<>();
                for (Object item : list(((Map<?, ?>) data.get("payload")).get("playlists"))) {
                    Map<String, Object> pushed = new HashMap<>((Map<String, Object>) item);
                    String uuid = pushed.get("remotePlaylistUuid") == null ? "" : pushed.get("remotePlaylistUuid").toString().trim();
                    if (uuid.isEmpty()) {
                        uuid = UUID.randomUUID().toString();
                    }
                    pushed.put("remotePlaylistUuid", uuid);
                    Map<String, Object> previous = stored.get(uuid);
                    // A delta push carries only changed favourites and history: they merge by content.
                    if (previous != null) {
                        pushed.put("favorites", merge(previous.get("favorites"), pushed.get("favorites")));
                        pushed.put("history", merge(previous.get("history"), pushed.get("history")));
                    }
                    stored.put(uuid, pushed);
                    remoteMapping.put(String.valueOf(pushed.get("localPlaylistId")), uuid);
                }
                Map<String, Object> answer = new HashMap<>();
                answer.put("remoteMapping", remoteMapping);
                answer.put("serverUrlsV2ProtocolVersion", 2);
                answer.put("xtreamCredentialsProtocolVersion", 1);
                answer.put("epgSourcesV2ProtocolVersion", 1);
                answer.put("groupSyncProtocolVersion", data.get("groupSyncProtocolVersion"));
                return answer;
            }
            case "pullPlaylists": {
                Object wanted = data.get("remotePlaylistUuid");
                List<Object> playlists = new ArrayList<>();
                for (Map<String, Object> playlist : PLAYLISTS.getOrDefault(uid, new HashMap<>()).values()) {
                    if (wanted == null || wanted.toString().trim().equals(playlist.get("remotePlaylistUuid"))) {
                        playlists.add(new HashMap<>(playlist));
                    }
                }
                Map<String, Object> answer = new HashMap<>();
                answer.put("playlists", playlists);
                return answer;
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

    private static List<?> list(Object value) {
        return value instanceof List ? (List<?>) value : new ArrayList<>();
    }

    /** The earlier entries with the later ones laid over them, keyed by content type and id. */
    private static List<Object> merge(Object earlier, Object later) {
        Map<String, Object> byContent = new LinkedHashMap<>();
        for (Object entries : new Object[]{earlier, later}) {
            for (Object entry : list(entries)) {
                Map<?, ?> map = (Map<?, ?>) entry;
                byContent.put(map.get("contentType") + "/" + map.get("contentId"), entry);
            }
        }
        return new ArrayList<>(byContent.values());
    }

    private static String iso(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }
}
