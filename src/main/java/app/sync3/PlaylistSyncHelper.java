/*
 * Brings playlists linked to remote managed playlists up to their latest remote revision.
 * syncManagedPlaylists finishes any pending restore, loads the links, drops those whose local
 * playlist row is gone, then fetches each owner's remote list once and hands it to
 * applyRemoteRevisions. For each newer remote entry the local row is rewritten according to its
 * source type, and the link's applied revision is advanced only after that succeeds, so a failed
 * entry is attempted again on a later sync.
 */
package app.sync3;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.tasks.Tasks;
import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.entity.StalkerConfigEntity;

import app.content.PlaylistServerUrls;
import app.epg3.BackgroundTask4;

import stalker.CatalogRegistry;
import stalker.StalkerConfigException;
import stalker.StalkerPortalClient;
import stalker.StalkerSessions;
import stalker.StalkerUtils;

import app.core.DispatchTask;
import app.core.PlaylistAuthCache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class PlaylistSyncHelper {
    public static final ExecutorService syncExecutor = Executors.newSingleThreadExecutor();
    public static final AtomicBoolean syncRunning = new AtomicBoolean(false);

    /**
     * Builds a fresh portal config from the source, trimming optional credentials to null and
     * keeping an existing non-empty timezone over the default.
     */
    public static void applyStalkerSource(Context ctx, AppDatabase database, PlaylistEntity selected,
            SourceConfig source) throws StalkerConfigException {
        StalkerConfigEntity existing = database.stalkerConfigDao().findByUser(selected.getPlaylistId());
        StalkerConfigEntity config = new StalkerConfigEntity();
        config.portalUrl = StalkerUtils.normalizePortalUrl(source.portalUrl);
        config.macAddress = StalkerUtils.normalizeMac(source.macAddress);
        config.portalUsername = trimToNull(source.portalUsername);
        config.portalPassword = trimToNull(source.portalPassword);
        config.serialNumber = trimToNull(source.serialNumber);
        config.deviceId = trimToNull(source.deviceId);
        config.sendDeviceId = source.sendDeviceId;
        config.timezone = existing != null && !TextUtils.isEmpty(existing.timezone)
                ? existing.timezone
                : "Europe/London";
        config.resolvedEndpoint = null;
        config.updatedAt = System.currentTimeMillis();

        StalkerPortalClient candidate = new StalkerPortalClient(
                config, database.stalkerConfigDao());
        // The profile is fetched before the playlist row or config is changed, so if this throws,
        // the transaction below is not reached.
        candidate.fetchProfile();

        config.playlistId = selected.getPlaylistId();
        selected.setType("stalker");
        selected.setServerUrl(config.portalUrl);
        selected.setUsername(null);
        selected.setPassword(null);
        selected.setEpgUrl(null);
        database.runInTransaction(new BackgroundTask4(
            database, selected, config, 19));
        // When the session cannot be saved the cached one is evicted so no stale session stays;
        // the catalog cache is evicted in every case.
        if (!StalkerSessions.saveConfig(ctx, selected.getPlaylistId(), candidate)) {
            StalkerSessions.evict(selected.getPlaylistId());
        }
        CatalogRegistry.evict(selected.getPlaylistId());
    }

    /**
     * Applies each remote entry to links owned by uid, matching a link's managedPlaylistId against
     * the entry's name.
     */
    public static void applyRemoteRevisions(Context ctx, AppDatabase database, PlaylistServerUrls pool,
            PlaylistLinkStore store, ArrayList<ManagedPlaylistBinding> links, String uid,
            List<PlaylistInfo> remote) {
        for (ManagedPlaylistBinding link : links) {
            if (!uid.equals(link.ownerUid)) continue;
            PlaylistInfo entry = null;
            for (PlaylistInfo candidate : remote) {
                if (link.managedPlaylistId.equals(candidate.name)) {
                    entry = candidate;
                    break;
                }
            }
            // entry.playlistId is compared as the remote revision: with applied revision 3, a
            // remote value of 4 is applied and 3 or lower is skipped.
            if (entry == null || entry.playlistId <= link.appliedRevision) continue;
            PlaylistEntity existing = database.playlistDao().findByKey(link.localPlaylistId);
            if (existing == null) continue;
            SourceConfig source = entry.source;
            String playlistName = source.name;
            List<String> source3 = source.serverUrls;
            String type = source.sourceType;
            // A blank remote name keeps the local one, while the EPG URL is always taken, even if
            // null.
            if (!TextUtils.isEmpty(playlistName)) existing.setName(playlistName);
            existing.setEpgUrl(source.epgUrl);
            try {
                if ("stalker".equals(type)) {
                    applyStalkerSource(ctx, database, existing, source);
                } else if ("xtream".equals(type)) {
                    // Captured before the new URLs are applied so the pool can see which server
                    // URL is replaced.
                    String previousServerUrl = existing.getServerUrl();
                    existing.setType("id");
                    existing.setUsername(source.username);
                    existing.setPassword(source.password);
                    // An empty URL list falls back to the single serverUrl field.
                    if (source3.isEmpty()) source3 = Collections.singletonList(source.serverUrl);
                    pool.updatePlaylistUrls(
                            existing, source3, previousServerUrl, false, false, false, Long.MIN_VALUE, null);
                    long playlistId = existing.getPlaylistId();
                    database.runInTransaction(new androidx.media3.exoplayer.audio.SharedTaskRunnable(
                            database, playlistId, 16));
                    StalkerSessions.evict(playlistId);
                } else {
                    existing.setType("M3U");
                    existing.setServerUrl(source.m3uUrl);
                    existing.setUsername(null);
                    existing.setPassword(null);
                    database.runInTransaction(new DispatchTask(database, existing, 15));
                    StalkerSessions.evict(existing.getPlaylistId());
                    PlaylistAuthCache.cachePlaylist(existing);
                }
                // The entry's uuid is passed as the credentials visibility, which
                // updateLinkRevision reduces to owner_only or visible.
                store.updateLinkRevision(link, entry.playlistId, entry.uuid);
            } catch (Exception ignored) {
            }
        }
    }

    public static void syncManagedPlaylists(@NonNull Context context) {
        // Nothing syncs until the pending restore finishes; this also keeps getLinks from
        // returning empty only because validation is pending.
        if (!PlaylistSyncUtils.finishPendingRestore(context)) return;

        PlaylistLinkStore store = new PlaylistLinkStore(context, 0);
        ArrayList<ManagedPlaylistBinding> links = store.getLinks();
        if (links.isEmpty()) return;

        AppDatabase database = AppDatabase.getInstance(context);
        ArrayList<ManagedPlaylistBinding> activeLinks = new ArrayList<>(links.size());
        Set<Long> activeIds = new LinkedHashSet<>();
        for (ManagedPlaylistBinding link : links) {
            if (database.playlistDao().findByKey(link.localPlaylistId) == null) continue;
            activeLinks.add(link);
            activeIds.add(link.localPlaylistId);
        }
        // Links whose local row is gone are collected by id and removed below.
        if (activeLinks.size() != links.size()) {
            HashSet<Long> dropping = new HashSet<>();
            for (ManagedPlaylistBinding link : links) {
                if (!activeIds.contains(link.localPlaylistId)) dropping.add(link.localPlaylistId);
            }
            synchronized (PlaylistLinkStore.linksLock) {
                // Reread under the lock so removals apply to the current stored list instead of
                // the earlier snapshot, keeping any link added meanwhile.
                ArrayList<ManagedPlaylistBinding> stored = store.readLinks();
                if (stored.removeIf(link -> dropping.contains(link.localPlaylistId))) {
                    if (stored.isEmpty()) {
                        ((SharedPreferences) store.storage).edit().remove(
                                PlaylistLinkStore.LINKS_KEY).commit();
                    } else {
                        ((SharedPreferences) store.storage).edit().putString(
                                        PlaylistLinkStore.LINKS_KEY,
                                        PlaylistLinkStore.serializeLinks(stored))
                                .commit();
                    }
                }
            }
        }
        if (activeLinks.isEmpty()) return;
        // LinkedHashSet keeps each owner once, in first-seen order, so each remote list is fetched
        // once.
        Set<String> owners = new LinkedHashSet<>();
        for (ManagedPlaylistBinding link : activeLinks) owners.add(link.ownerUid);
        EntitlementClient repository = new EntitlementClient(context);
        PlaylistServerUrls pool = new PlaylistServerUrls(database);
        for (String uid : owners) {
            try {
                List<PlaylistInfo> playlists =
                        (List<PlaylistInfo>) Tasks.await(repository.fetchCachedTask(uid));
                // Links are reread for each owner so revisions written for earlier owners are not
                // applied from a stale list.
                applyRemoteRevisions(context, database, pool, store, store.getLinks(), uid, playlists);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Returns null for null, empty or whitespace-only input, otherwise the trimmed text.
     */
    @Nullable
    public static String trimToNull(String value) {
        if (value == null) return null;
        String trimmed = value.trim();
        return trimmed.isEmpty() ? null : trimmed;
    }

}
