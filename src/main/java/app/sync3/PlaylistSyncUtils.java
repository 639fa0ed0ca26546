package app.sync3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import account.PremiumManager;
import activation.PlaylistReference;
import app.core.DeviceIdentity;
import app.history.WatchHistorySync;
import com.albevo.wave_iptv.onboarding.AppIntroActivity;
import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.EpisodeDao;
import com.albevo.wave_iptv.dao.EpisodeProgressDao;
import com.albevo.wave_iptv.entity.EpisodeProgressEntity;
import integration.IntegrationStore;
import playlistui.ViewFader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Static helpers of the playlist cloud sync: the per-profile sync policy ("cloud_vod_sync_policy"
 * prefs), stored cloud sessions, restore validation of managed links, payload conversion and the
 * keys that match groups and entries across devices.
 */
public final class PlaylistSyncUtils {
    /** Retry delays of the pairing check; callers cap the index at 8. */
    public static final long[] RETRY_DELAYS_MS = {
            1000L, 2000L, 5000L, 10000L, 30000L, 60000L, 120000L, 300000L, 600000L
    };

    private static final String LINKS_PREFS = "managed_playlist_links";
    private static final String LINKS_KEY = "links_v1";
    private static final String RESTORE_PENDING_KEY = "restore_validation_pending";
    private static final String PENDING_IMPORT_KEY = "pending_import_hidden_playlist_ids";
    private static final String VISIBILITY_JOURNAL_PREFS = "managed_visibility_restore_journal";
    /** Sync stamps older than this are dropped by purgeOldEntries. */
    private static final long SYNC_STAMP_RETENTION_MS = 30L * 24L * 60L * 60L * 1000L;

    private PlaylistSyncUtils() {
    }

    // ---- policy prefs ----

    public static SharedPreferences getPolicyPrefs(Context context) {
        return context.getApplicationContext().getSharedPreferences("cloud_vod_sync_policy", Context.MODE_PRIVATE);
    }

    public static String userScopedKey(long userId, String name) {
        return "user_" + userId + "_" + name;
    }

    /** Every sync state taken for the profile before this call stops being current. */
    public static void bumpProfileRevision(Context context, long userId) {
        synchronized (IntegrationStore.LOCK) {
            SharedPreferences prefs = getPolicyPrefs(context);
            String key = userScopedKey(userId, "profile_revision");
            prefs.edit().putLong(key, prefs.getLong(key, 0L) + 1L).commit();
        }
    }

    /** Throws CloudSyncPremiumException unless premium is active on this device. */
    public static void requireSubscription(Context context) {
        if (!PremiumManager.getInstance(context).isAvailable()) {
            throw new CloudSyncPremiumException();
        }
    }

    /**
     * The sync scope of the profile. While a VOD integration holds the profile, or one is being
     * disconnected, VOD favorites and progress stay with it and no full resync is allowed.
     */
    public static LinkValidator loadSyncState(Context context, long userId) {
        synchronized (IntegrationStore.LOCK) {
            boolean transition = IntegrationStore.hasTransition(context, userId);
            boolean cloudOwnsVod = !transition && !IntegrationStore.isLinked(context, userId);
            long profileRevision = getPolicyPrefs(context).getLong(userScopedKey(userId, "profile_revision"), 0L);
            CacheEntry entry = new CacheEntry(userId, IntegrationStore.getRevision(context, userId),
                    profileRevision, cloudOwnsVod, transition);
            return new LinkValidator(entry, cloudOwnsVod, cloudOwnsVod, cloudOwnsVod);
        }
    }

    public static LinkValidator loadState(Context context, long userId) {
        return loadSyncState(context, userId);
    }

    /** Records the moment an integration handed the profile's VOD favorites back. */
    public static void markFavoritesHandover(Context context, long userId) {
        SharedPreferences prefs = getPolicyPrefs(context);
        String key = userScopedKey(userId, "cutoff");
        prefs.edit().putLong(key, Math.max(prefs.getLong(key, 0L), System.currentTimeMillis())).commit();
    }

    /**
     * A VOD favorite is sent unless it is a deletion made before the last handover; those belong
     * to the integration that held the profile then.
     */
    public static boolean shouldSyncVod(Context context, long userId, long playlistId, boolean isDeleted, long updatedAt) {
        long cutoff = getPolicyPrefs(context).getLong(userScopedKey(userId, "cutoff"), 0L);
        return !(isDeleted && updatedAt <= cutoff);
    }

    /** True until a pull has applied the playlist since the profile's last reconcile reset. */
    public static boolean needsReconcile(Context context, long userId, long playlistId) {
        Set<String> done = getPolicyPrefs(context).getStringSet(userScopedKey(userId, "reconciled"), null);
        return done == null || !done.contains(String.valueOf(playlistId));
    }

    /** Every mapped playlist of the profile needs a full reconcile again. */
    public static void reconcileMappedPlaylists(Context context, long userId) {
        getPolicyPrefs(context).edit().remove(userScopedKey(userId, "reconciled")).commit();
    }

    public static void onPlaylistsPulled(Context context, long userId, ArrayList playlistIds) {
        if (playlistIds == null || playlistIds.isEmpty()) return;
        SharedPreferences prefs = getPolicyPrefs(context);
        String key = userScopedKey(userId, "reconciled");
        HashSet<String> done = new HashSet<>(prefs.getStringSet(key, new HashSet<>()));
        for (Object id : playlistIds) {
            if (id != null) done.add(String.valueOf(id));
        }
        prefs.edit().putStringSet(key, done).commit();
    }

    // ---- cloud sessions ----

    private static String sessionKey(long userId, String remoteUuid) {
        return userScopedKey(userId, "session:" + (remoteUuid == null ? "" : remoteUuid.trim()));
    }

    public static void persistCloudSession(long userId, Context context, String remoteUuid, String sessionId) {
        if (sessionId == null || sessionId.trim().isEmpty()) return;
        getPolicyPrefs(context).edit().putString(sessionKey(userId, remoteUuid), sessionId.trim()).commit();
    }

    /** The stored cloud session of the playlist, else the fallback. */
    public static String resolveSessionId(long userId, Context context, String remoteUuid, String fallback) {
        String stored = getPolicyPrefs(context).getString(sessionKey(userId, remoteUuid), null);
        if (stored != null && !stored.isEmpty()) return stored;
        return fallback;
    }

    /** A pull that answered with a session id makes it the playlist's session. */
    public static void reportPlaylistPulled(long userId, Context context, String remoteUuid, String sessionId) {
        persistCloudSession(userId, context, remoteUuid, sessionId);
    }

    public static void storeSyncSession(long userId, Context context, String remoteUuid, String contentType) {
        if (remoteUuid == null || remoteUuid.trim().isEmpty()) return;
        getPolicyPrefs(context).edit()
                .putLong(userScopedKey(userId, "synced:" + remoteUuid.trim() + ":" + contentType), System.currentTimeMillis())
                .commit();
    }

    /** Drops the profile's sync stamps older than the retention window. */
    public static void purgeOldEntries(Context context, long userId, ArrayList touchedPlaylistIds) {
        SharedPreferences prefs = getPolicyPrefs(context);
        String prefix = userScopedKey(userId, "synced:");
        long oldest = System.currentTimeMillis() - SYNC_STAMP_RETENTION_MS;
        SharedPreferences.Editor editor = prefs.edit();
        boolean changed = false;
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            if (entry.getKey().startsWith(prefix) && entry.getValue() instanceof Long
                    && (Long) entry.getValue() < oldest) {
                editor.remove(entry.getKey());
                changed = true;
            }
        }
        if (changed) editor.commit();
    }

    /**
     * Adds the device identity and, when one is stored for the playlist, its cloud session, which
     * replaces a session id the caller put.
     */
    public static void addSyncParams(Context context, HashMap params, long userId, String remoteUuid) throws IOException {
        DeviceIdentity device = DeviceIdentity.getInstance(context);
        params.put("deviceId", (String) device.resolveDeviceId().owner);
        params.put("deviceToken", device.getOrCreateActivationToken());
        params.put("profileId", userId);
        if (remoteUuid != null && !remoteUuid.trim().isEmpty()) {
            String sessionId = resolveSessionId(userId, context, remoteUuid, (String) params.get("sessionId"));
            if (sessionId != null && !sessionId.trim().isEmpty()) {
                params.put("sessionId", sessionId);
            }
        }
    }

    // ---- restore validation and managed links ----

    /**
     * Stages a restored backup's credential visibility: ids marked owner_only wait as pending
     * imports, and links read as empty until finishPendingRestore runs.
     */
    public static void restoreHiddenFingerprints(Context context, JSONObject credentialsVisibility) throws IOException {
        HashSet<String> ownerOnly = new HashSet<>();
        if (credentialsVisibility != null) {
            Iterator<String> keys = credentialsVisibility.keys();
            while (keys.hasNext()) {
                String id = keys.next();
                if ("owner_only".equals(credentialsVisibility.optString(id))) ownerOnly.add(id);
            }
        }
        SharedPreferences links = context.getApplicationContext().getSharedPreferences(LINKS_PREFS, Context.MODE_PRIVATE);
        boolean saved;
        synchronized (PlaylistLinkStore.linksLock) {
            SharedPreferences.Editor editor = links.edit().putBoolean(RESTORE_PENDING_KEY, true);
            if (ownerOnly.isEmpty()) {
                editor.remove(PENDING_IMPORT_KEY);
            } else {
                editor.putStringSet(PENDING_IMPORT_KEY, ownerOnly);
            }
            saved = editor.commit();
        }
        context.getApplicationContext().getSharedPreferences(VISIBILITY_JOURNAL_PREFS, Context.MODE_PRIVATE)
                .edit().clear().commit();
        if (!saved) {
            throw new IOException("Cannot stage restored credential visibility");
        }
    }

    /**
     * True when no restore waits for validation. Otherwise the pending imports become hidden ids
     * and the flag is cleared; false when that cannot be written.
     */
    public static boolean finishPendingRestore(Context context) {
        SharedPreferences links = context.getApplicationContext().getSharedPreferences(LINKS_PREFS, Context.MODE_PRIVATE);
        synchronized (PlaylistLinkStore.linksLock) {
            if (!links.getBoolean(RESTORE_PENDING_KEY, false)) return true;
            PlaylistLinkStore store = new PlaylistLinkStore(context, 0);
            HashSet<String> hidden = store.getHiddenPlaylistIds();
            hidden.addAll(store.getPendingImportIds());
            SharedPreferences.Editor editor = links.edit().remove(PENDING_IMPORT_KEY).remove(RESTORE_PENDING_KEY);
            PlaylistLinkStore.putHiddenPlaylistIds(editor, hidden);
            return editor.commit();
        }
    }

    /** Drafts of hidden playlists, and of ones awaiting restore validation, are not pushed. */
    public static void pruneHiddenEntries(Context context, ItemList list) {
        PlaylistLinkStore store = new PlaylistLinkStore(context, 0);
        HashSet<String> hidden;
        synchronized (PlaylistLinkStore.linksLock) {
            hidden = store.getHiddenPlaylistIds();
            hidden.addAll(store.getPendingImportIds());
        }
        Iterator it = list.playlists.iterator();
        while (it.hasNext()) {
            PlaylistDraft draft = (PlaylistDraft) it.next();
            if (draft == null || hidden.contains(String.valueOf(draft.localPlaylistId))) {
                it.remove();
            }
        }
    }

    /**
     * 1: the job is settled; 2: the server has not acknowledged it yet; 3: premium was granted on
     * the server but is not active here, so the caller refreshes it before the job can settle.
     */
    public static int evaluateSyncOutcome(Context context, ViewFader job, SyncSession session) {
        if (job == null || session == null || !session.acknowledged) return 2;
        if (job.blockDescendants && session.premiumActive && !PremiumManager.getInstance(context).isPremiumActive()) {
            return 3;
        }
        if (session.managedPlaylistId != null && !session.managedPlaylistId.trim().isEmpty()) {
            return applyRemoteEntry(context, job, session, null) ? 1 : 2;
        }
        return 1;
    }

    /**
     * Binds the job's local playlist to the managed playlist of the session, replacing an older
     * binding of that playlist. False when the session names none or the write fails.
     */
    public static boolean applyRemoteEntry(Context context, ViewFader job, SyncSession session, Object outcome) {
        if (job == null || session == null || job.resetCount <= 0L) return false;
        String managedId = session.managedPlaylistId == null ? "" : session.managedPlaylistId.trim();
        String owner = session.managedOwnerUid != null && !session.managedOwnerUid.trim().isEmpty()
                ? session.managedOwnerUid.trim()
                : (session.ownerUid == null ? "" : session.ownerUid.trim());
        if (managedId.isEmpty() || owner.isEmpty()) return false;
        String visibility = "owner_only".equals(session.managedVisibility) ? "owner_only" : (String) job.visibility;
        long revision = Math.max(1L, Math.max(session.managedRevision, job.lastUpdateTime));
        SharedPreferences links = context.getApplicationContext().getSharedPreferences(LINKS_PREFS, Context.MODE_PRIVATE);
        synchronized (PlaylistLinkStore.linksLock) {
            if (links.getBoolean(RESTORE_PENDING_KEY, false)) return false;
            ArrayList<ManagedPlaylistBinding> current = new PlaylistLinkStore(context, 0).readLinks();
            long localId = job.resetCount;
            current.removeIf(binding -> binding.localPlaylistId == localId);
            current.add(new ManagedPlaylistBinding(localId, owner, managedId, revision, visibility));
            return links.edit().putString(LINKS_KEY, PlaylistLinkStore.serializeLinks(current)).commit();
        }
    }

    /**
     * Opens the onboarding screen's remote activation (AppIntroTask kind 11) for the profile with
     * the pending remote link: the job, the token and the link's source.
     */
    public static Intent buildLinkIntent(Activity activity, PlaylistReference link, String token, boolean remoteLink, long profileId, boolean networkAvailable) {
        Intent intent = new Intent(activity, AppIntroActivity.class);
        intent.putExtra("new_user_id", profileId);
        intent.putExtra("remote_link", remoteLink);
        intent.putExtra("remote_link_token", token);
        intent.putExtra("remote_link_job_id", link.jobId);
        intent.putExtra("remote_link_managed_playlist_id", link.managedPlaylistId);
        intent.putExtra("remote_link_revision", link.playlistRevision);
        intent.putExtra("remote_link_credentials_visibility", link.credentialsVisibility);
        intent.putExtra("remote_link_premium_requested", link.premiumRequested);
        intent.putExtra("network_available", networkAvailable);
        SourceConfig source = link.config;
        if (source != null) {
            intent.putExtra("remote_link_source_type", source.sourceType).putExtra("remote_link_m3u_url", source.m3uUrl)
                    .putExtra("remote_link_epg_url", source.epgUrl).putExtra("remote_link_server_url", source.serverUrl)
                    .putExtra("remote_link_username", source.username).putExtra("remote_link_password", source.password)
                    .putExtra("remote_link_portal_url", source.portalUrl).putExtra("remote_link_mac_address", source.macAddress)
                    .putExtra("remote_link_portal_username", source.portalUsername)
                    .putExtra("remote_link_portal_password", source.portalPassword)
                    .putExtra("remote_link_serial_number", source.serialNumber).putExtra("remote_link_device_id", source.deviceId)
                    .putExtra("remote_link_send_device_id", source.sendDeviceId);
        }
        return intent;
    }

    // ---- payload conversion ----

    public static Map groupStateToMap(PendingOperations state) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("id", state.id);
        map.put("inserts", toJsonValue(state.inserts));
        map.put("updates", toJsonValue(state.updates));
        map.put("deletes", toJsonValue(state.deletes));
        return map;
    }

    /** Null for a null map. Missing lists read as empty, a missing id as -1. */
    public static PendingOperations fromSyncPayload(Map map) {
        if (map == null) return null;
        PendingOperations state = new PendingOperations(0);
        Object id = map.get("id");
        if (id instanceof Number) state.id = ((Number) id).longValue();
        copyList(map.get("inserts"), state.inserts);
        copyList(map.get("updates"), state.updates);
        copyList(map.get("deletes"), state.deletes);
        return state;
    }

    public static Map toJavaMap(JSONObject json) throws JSONException {
        HashMap<String, Object> map = new HashMap<>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, fromJson(json.get(key)));
        }
        return map;
    }

    private static Object fromJson(Object value) throws JSONException {
        if (value == JSONObject.NULL) return null;
        if (value instanceof JSONObject) return toJavaMap((JSONObject) value);
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            ArrayList<Object> list = new ArrayList<>(array.length());
            for (int i = 0; i < array.length(); i++) list.add(fromJson(array.get(i)));
            return list;
        }
        return value;
    }

    private static Object toJsonValue(Object value) {
        if (value instanceof Map) {
            HashMap<String, Object> map = new HashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                map.put(String.valueOf(e.getKey()), toJsonValue(e.getValue()));
            }
            return map;
        }
        if (value instanceof List) {
            ArrayList<Object> list = new ArrayList<>();
            for (Object item : (List<?>) value) list.add(toJsonValue(item));
            return list;
        }
        return value;
    }

    private static void copyList(Object value, ArrayList target) {
        if (value instanceof List) {
            for (Object item : (List<?>) value) target.add(toJsonValue(item));
        }
    }

    // ---- matching keys ----

    /** "movie", "series" or "tv" for the known content types, else "". */
    public static String normalizeType(String type) {
        String upper = type == null ? "" : type.trim().toUpperCase(Locale.ROOT);
        switch (upper) {
            case "MOVIE":
            case "MOVIES":
            case "VOD":
            case "FILM":
                return "movie";
            case "SERIES":
            case "SERIE":
            case "EPISODE":
                return "series";
            case "TV":
            case "LIVE":
            case "CHANNEL":
                return "tv";
            default:
                return "";
        }
    }

    private static String normalizeName(String name) {
        return name == null ? "" : name.trim().replaceAll("\\s+", " ").toLowerCase(Locale.ROOT);
    }

    /** A group's key: by category id on id-based playlists when it has one, else by name. */
    public static String buildPlaylistKey(String type, String categoryId, String name, boolean byId) {
        String base = normalizeType(type) + "|";
        if (byId && categoryId != null && !categoryId.trim().isEmpty()) {
            return base + "id:" + categoryId.trim();
        }
        return base + "name:" + normalizeName(name);
    }

    /**
     * An entry's keys: owner holds the primary key (by id on id-based playlists, else by name),
     * cache the other keys the entry can be matched by (name with group, and the external id).
     */
    public static WatchHistorySync buildChannelKey(String type, String id, boolean byId, String name,
                                                   String group, String extra, String externalId) {
        String base = normalizeType(type) + "|";
        String nameKey = base + "name:" + normalizeName(name);
        String primary = byId && id != null && !id.trim().isEmpty() ? base + "id:" + id.trim() : nameKey;
        ArrayList<String> others = new ArrayList<>();
        if (!primary.equals(nameKey)) others.add(nameKey);
        if (group != null && !group.trim().isEmpty()) others.add(nameKey + "|group:" + normalizeName(group));
        if (externalId != null && !externalId.trim().isEmpty()) others.add(base + "ext:" + externalId.trim());
        return new WatchHistorySync(primary, others, 0);
    }

    /** A source is usable when it has a non-blank url. */
    public static boolean hasValidName(PlaylistSource source) {
        return source != null && source.url != null && !source.url.trim().isEmpty();
    }

    /**
     * True when the record sent for "type:contentId" carries this row's state, so the row can be
     * marked clean once the push is accepted.
     */
    public static boolean isUpToDate(Map watchIndex, String type, String contentId, long updatedAt, Date watchedAt,
                                     long durationWatched, long totalDuration, boolean finished, boolean deleted) {
        WatchHistoryEntry sent = (WatchHistoryEntry) watchIndex.get(type + ":" + contentId);
        if (sent == null) return false;
        long watched = watchedAt == null ? 0L : watchedAt.getTime();
        return sent.updatedAt >= updatedAt
                && (watched == 0L || sent.watchedAt == watched)
                && sent.durationWatched == durationWatched
                && sent.totalDuration == totalDuration
                && sent.finished == finished
                && sent.isDeleted == deleted;
    }

    // ---- series ----

    /**
     * Carries the stored episode progress of the series onto its episode rows, after they were
     * written again.
     */
    public static void migrateWatchHistory(long userId, long playlistId, Context context, String seriesKey) {
        if (seriesKey == null || seriesKey.isEmpty()) return;
        AppDatabase db = AppDatabase.getInstance(context);
        EpisodeProgressDao progressDao = db.episodeProgressDao();
        EpisodeDao episodeDao = db.episodeDao();
        ArrayList progress = progressDao.getProgressBySeries(userId, playlistId, seriesKey);
        if (progress == null) return;
        for (Object o : progress) {
            EpisodeProgressEntity p = (EpisodeProgressEntity) o;
            if (p == null || p.isDeleted || p.episodeId == null || p.episodeId.isEmpty()) continue;
            episodeDao.updateProgress(userId, playlistId, p.progress, p.episodeId);
            if (p.isWatched) {
                episodeDao.updateWatched(true, p.episodeId, userId, playlistId);
            }
        }
    }
}
