/*
 * Keeps an in-memory cache of per-user group menus, one per content type, built from the Room
 * database and, for remote-catalog playlists, from each playlist's remote category listing.
 * buildResult assembles a menu; getMenuAsync and getRefreshedMenuAsync run it on single-thread
 * executors, sharing one future per key, and storeMenu publishes the result. Invalidation calls
 * raise a global generation or per-key version and queue flag bits, which flushPending and
 * flushCounts apply to stored summaries and revisions. Whenever a version moved or a flush is
 * queued or running, a cached menu is not served and a finished load is not stored, so readers
 * fall back to stale copies or a new load.
 */
package app.groupmenu;

import android.content.Context;

import androidx.leanback.widget.GeneralHelpers;

import com.google.protobuf.ThrowHelper;
import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.dao.GroupMenuDao;
import com.albevo.wave_iptv.entity.GroupEntity;
import com.albevo.wave_iptv.entity.GroupMenuRevisionEntity;
import com.albevo.wave_iptv.entity.GroupMenuSummaryEntity;
import com.albevo.wave_iptv.entity.PlaylistEntity;

import app.dispatch2.SwitchRunnable;

import app.content.TableObserver;
import app.content.MergeFunction;
import app.content.ChannelOrder;
import app.content.IntKeyExtractor;
import app.content.OrderCache;

import app.ui.EntityMapper;
import app.ui.LongKeyExtractor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import app.core.AppUtils;

import stalker.ListResult;
import stalker.PlaylistStore;
import stalker.CatalogRegistry;

import app.database.dao.DispatchRunnable;
import app.jalmevan.TaskRunner;

/**
 * One instance per process, reached through getInstance; all mutable state is in the concurrent
 * maps and atomics below, and stateLock guards changes that must be seen together.
 */
public final class GroupMenuCache {
    /**
     * Volatile so that the unlocked read in getInstance sees a fully built instance.
     */
    public static volatile GroupMenuCache instance;
    /**
     * Set only inside openDatabase under databaseLock; volatile so the unlocked fast path there
     * sees the newest instance.
     */
    public volatile AppDatabase database;
    public volatile TableObserver tableObserver;
    public final Object databaseLock = new Object();
    public final Object flushLock = new Object();
    public final Object stateLock = new Object();
    /**
     * Maps a CacheKey to a LoadResult holding a built menu and the Revision that was current when
     * its load began.
     */
    public final ConcurrentHashMap cache = new ConcurrentHashMap<>();
    /**
     * Maps a CacheKey to a copy of the last stored menu in which trust flags are false; peekMenu
     * returns it while the fresh entry is invalid.
     */
    public final ConcurrentHashMap staleMenus = new ConcurrentHashMap<>();
    /**
     * In-flight structure loads, one future per CacheKey, so concurrent callers share a single
     * build.
     */
    public final ConcurrentHashMap structureLoads = new ConcurrentHashMap<>();
    /**
     * In-flight count-refresh loads, kept apart from structureLoads so the two kinds of request do
     * not share a future.
     */
    public final ConcurrentHashMap countLoads = new ConcurrentHashMap<>();
    /**
     * Per-key version counters created lazily by versionFor; invalidateGroups and flushCounts
     * raise them.
     */
    public final ConcurrentHashMap versions = new ConcurrentHashMap<>();
    /**
     * Global counter paired with each key's version in a Revision; invalidateAll and flushPending
     * raise it so every cached menu fails its check.
     */
    public final AtomicLong generation = new AtomicLong();
    /**
     * Bits waiting for flushPending: 1 full reset, 16 all content types, 2, 4 and 8 for VOD, SERIE
     * and LIVE.
     */
    public final AtomicInteger pendingFlags = new AtomicInteger();
    /**
     * Number of flushes currently writing to the database; while above zero no cached menu is
     * served or stored.
     */
    public final AtomicInteger activeRefreshes = new AtomicInteger();
    /**
     * Keeps scheduleRefresh to one queued task until the flag is cleared again.
     */
    public final AtomicBoolean refreshScheduled = new AtomicBoolean();
    /**
     * Per-key flag bits waiting for flushCounts: 1 and 2 as set by invalidateGroups.
     */
    public final ConcurrentHashMap pendingUpdates = new ConcurrentHashMap<>();
    /**
     * Per-key guards so scheduleCountRefresh queues at most one task for a key while its flag is
     * true.
     */
    public final ConcurrentHashMap scheduledCounts = new ConcurrentHashMap<>();
    public final Context context;
    /**
     * Single-threaded, so structure loads, count-refresh tasks and scheduled refreshes run one
     * after another.
     */
    public final ExecutorService structureExecutor;
    public final ExecutorService countExecutor;

    public GroupMenuCache(Context context) {
        // Only the application context is kept, since this object lives as long as the process.
        this.context = context.getApplicationContext();
        structureExecutor = Executors.newSingleThreadExecutor(new DaemonThreadFactory("wave-group-menu-structure", 0));
        countExecutor = Executors.newSingleThreadExecutor(new DaemonThreadFactory("wave-group-menu-counts", 10));
    }

    /**
     * Decides whether a group is shown under a playlist. A non-custom group must carry that
     * playlist id. A custom group is rejected when it has an owner other than userId (a null owner
     * passes) and otherwise needs either the same playlist id or the all-playlists flag; for
     * example, a custom group of owner 3 marked for all playlists belongs to playlist 9 for user 3
     * but not for user 4. Null entities never belong.
     */
    public static boolean belongsTo(GroupEntity entity, long playlistId, long userId) {
        if (entity == null) {
            return false;
        }
        if (!entity.isCustom()) {
            return entity.playlistId == playlistId;
        }
        Long ownerId = entity.userId;
        if (ownerId != null && ownerId.longValue() != userId) {
            return false;
        }
        return entity.playlistId == playlistId || entity.isAllPlaylists();
    }

    /**
     * Makes sure every listed playlist has a revision row for this user and content type. Null and
     * non-positive ids are ignored; ids missing from the first query go to replaceSummaries,
     * duplicates included, and the rows are read again. When nothing is missing the first query's
     * list is returned without a second read.
     */
    public static List ensureRevisions(GroupMenuDao dao, long userId, String contentType, List playlistIds, long updatedAt) {
        ArrayList revisions = dao.findRevisions(userId, contentType);
        HashSet knownPlaylistIds = new HashSet<>();
        for (GroupMenuRevisionEntity revision : (List<GroupMenuRevisionEntity>) revisions) {
            knownPlaylistIds.add(revision.playlistId);
        }
        ArrayList missingPlaylistIds = new ArrayList<>();
        for (Long playlistId : (List<Long>) playlistIds) {
            if (playlistId != null && playlistId > 0L && !knownPlaylistIds.contains(playlistId)) {
                missingPlaylistIds.add(playlistId);
            }
        }
        if (missingPlaylistIds.isEmpty()) {
            return revisions;
        }
        dao.replaceSummaries(userId, updatedAt, contentType, missingPlaylistIds);
        return dao.findRevisions(userId, contentType);
    }

    /**
     * Double-checked lazy creation; only the context of the first call is used, and later calls
     * ignore their argument.
     */
    public static GroupMenuCache getInstance(Context context) {
        GroupMenuCache current = instance;
        if (current == null) {
            GroupMenuCache created;
            synchronized (GroupMenuCache.class) {
                created = instance;
                if (created == null) {
                    created = new GroupMenuCache(context);
                    instance = created;
                }
            }
            return created;
        }
        return current;
    }

    /**
     * Maps a loose content type to one of VOD, SERIE or LIVE after trimming and upper-casing with
     * the root locale. For example " films " becomes FILMS and then VOD, "series" becomes SERIE,
     * and "radio" reaches the illegal-argument helper. A null argument fails at trim.
     */
    public static String normalizeContentType(String contentType) {
        String normalized = contentType.trim().toUpperCase(Locale.ROOT);
        if (!"FILM".equals(normalized) && !"FILMS".equals(normalized) && !"MOVIE".equals(normalized)
                && !"MOVIES".equals(normalized)) {
            if ("SERIES".equals(normalized)) {
                return "SERIE";
            }
            if (!"LIVE".equals(normalized) && !"VOD".equals(normalized) && !"SERIE".equals(normalized)) {
                ThrowHelper.throwIllegalArgument("Unsupported group menu content type: ".concat(contentType));
                return null;
            }
            return normalized;
        }
        return "VOD";
    }

    /**
     * Builds the key that matches a local group to a remote one, from the playlist id, the content
     * type and an identifier joined with "|". A blank or null categoryId falls back to
     * originalName, and when that is null too, to the numeric id, so every group gets some key.
     */
    public static String groupKey(GroupEntity entity, String contentType) {
        String categoryId = entity.categoryId;
        if (categoryId == null || categoryId.trim().isEmpty()) {
            categoryId = entity.originalName;
            if (categoryId == null) {
                categoryId = Long.toString(entity.id);
            }
        }
        StringBuilder builder = new StringBuilder();
        kotlin.collections.unsigned.CommonHelpers.appendAll(entity.playlistId, "|", contentType, builder);
        return androidx.media3.exoplayer.hls.InflateAndConcat.appendAndBuild(builder, "|", categoryId);
    }

    /**
     * Builds the whole menu for one user and content type on the calling thread. It refreshes the
     * user's playlist order, ensures revision rows, merges remote category listings into the
     * stored groups, decides whether stored summaries can be trusted, and then makes one snapshot
     * per playlist with copied groups, visible groups, counts and a total. The result records
     * whether summaries were trusted and whether any remote-catalog playlist was involved.
     */
    public final Playlist buildResult(CacheKey key) {
        Integer zero = 0;
        AppDatabase appDatabase = openDatabase();
        GroupMenuDao dao = appDatabase.groupMenuDao();
        long userId = key.userId;
        String contentType = key.contentType;
        ChannelOrder oldIndex = OrderCache.getIndex(userId);
        ArrayList playlists = appDatabase.playlistDao().findByUser(userId);
        // Order merging runs only for a positive user id, and only playlists owned by that user go
        // into the new order.
        if (userId > 0L) {
            ArrayList userPlaylistIds = new ArrayList<>(playlists.size());
            for (PlaylistEntity playlist : (List<PlaylistEntity>) playlists) {
                if (playlist != null && playlist.userOwnerId == userId) {
                    userPlaylistIds.add(Long.valueOf(playlist.playlistId));
                }
            }
            ChannelOrder newIndex = new ChannelOrder(userPlaylistIds);
            OrderCache.cache.compute(userId, new MergeFunction(oldIndex, newIndex, 0));
        }
        long updatedAt = System.currentTimeMillis();
        // Revisions are ensured before reading summaries, so each playlist has a row whose
        // counters the trust check below can compare.
        List revisions = ensureRevisions(dao, key.userId, key.contentType, playlistIds(playlists), updatedAt);
        ArrayList groups = dao.findGroupsByContentType(userId, contentType);
        ArrayList mutableGroups = new ArrayList<>(groups);
        // Index of non-custom groups by groupKey, used to recognise remote groups that already
        // exist locally.
        HashMap structureGroups = new HashMap<>();
        for (GroupEntity group : (List<GroupEntity>) mutableGroups) {
            if (group != null && !group.isCustom()) {
                structureGroups.put(groupKey(group, contentType), group);
            }
        }
        HashMap visibleByPlaylist = new HashMap<>();
        for (PlaylistEntity playlist : (List<PlaylistEntity>) playlists) {
            // Only playlists that pass the playlist-type check, called remote-catalog playlists
            // here, have remote listings merged.
            if (!AppUtils.isXtreamPlaylist(playlist)) {
                continue;
            }
            // Any failure while merging the remote structure leaves this playlist without remote counts.
            try {
                PlaylistStore store = CatalogRegistry.getOrCreate(context, playlist.playlistId);
                ListResult remoteGroups = store.getCategoryGroups(contentType);
                ArrayList remoteEntities = PlaylistStore.toGroupEntities(remoteGroups.items);
                Map remoteIdByLocal = store.groupItemCounts(contentType);
                HashMap remoteKeys = new HashMap<>();
                HashSet remoteHidden = new HashSet<>();
                // A remote group with an unknown key is added to the working list and index, so
                // later remote groups with the same key reuse it.
                for (GroupEntity remoteGroup : (List<GroupEntity>) remoteEntities) {
                    if (remoteGroup == null) {
                        continue;
                    }
                    String categoryId = groupKey(remoteGroup, contentType);
                    remoteHidden.add(categoryId);
                    GroupEntity localGroup = (GroupEntity) structureGroups.get(categoryId);
                    if (localGroup == null) {
                        mutableGroups.add(remoteGroup);
                        structureGroups.put(categoryId, remoteGroup);
                        localGroup = remoteGroup;
                    }
                    // The remote count is filed under the local group's id, not the remote one,
                    // because the snapshots below look counts up by the ids of the copied groups.
                    Integer remoteCount = (Integer) remoteIdByLocal.get(remoteGroup.id);
                    if (remoteCount != null) {
                        remoteKeys.put(localGroup.id, Math.max(0, remoteCount.intValue()));
                    }
                }
                if (remoteGroups.hasData) {
                    // Drop local groups of this playlist that the complete remote listing no longer has.
                    Iterator iterator = mutableGroups.iterator();
                    while (iterator.hasNext()) {
                        GroupEntity localGroup = (GroupEntity) iterator.next();
                        long playlistId = playlist.playlistId;
                        if (localGroup != null && !localGroup.isCustom()
                                && (!AppUtils.isAllLiveGroup(localGroup) && localGroup.playlistId == playlistId)) {
                            String type = localGroup.type;
                            if (type != null && contentType.equalsIgnoreCase(type)) {
                                String localKey = groupKey(localGroup, contentType);
                                if (!remoteHidden.contains(localKey)) {
                                    iterator.remove();
                                    structureGroups.remove(localKey, localGroup);
                                }
                            }
                        }
                    }
                }
                // The snapshot records the remote counts and whether the listing was complete; the
                // catch branch stores an empty, incomplete one, which later marks every non-custom
                // group of this playlist as lacking a remote count.
                visibleByPlaylist.put(playlist.playlistId, new MapSnapshot(remoteKeys, remoteGroups.hasData));
            } catch (Exception e) {
                visibleByPlaylist.put(playlist.playlistId, new MapSnapshot(Collections.EMPTY_MAP, false));
            }
        }
        Map overrides = appDatabase.groupVisibilityDao().findVisibilityByUser(userId);
        ArrayList summaries = dao.findSummaries(userId, contentType);
        HashMap revisionsByPlaylist = new HashMap<>();
        for (GroupMenuRevisionEntity groupMenuRevisionEntity : (List<GroupMenuRevisionEntity>) revisions) {
            revisionsByPlaylist.put(groupMenuRevisionEntity.playlistId, groupMenuRevisionEntity);
        }
        // Summaries are trusted only if every playlist has a revision whose summary and count
        // revisions agree and that is not older than the playlist's last update. A null last
        // update skips the age check, and an empty playlist list leaves trust true.
        boolean trusted = true;
        for (PlaylistEntity playlist : (List<PlaylistEntity>) playlists) {
            GroupMenuRevisionEntity revision = (GroupMenuRevisionEntity) revisionsByPlaylist.get(playlist.playlistId);
            if (revision == null || revision.summaryRevision != revision.countRevision) {
                trusted = false;
                break;
            }
            if (playlist.lastUpdateDate == null) {
                continue;
            }
            if (revision.updatedAt < playlist.lastUpdateDate.getTime()) {
                trusted = false;
                break;
            }
        }
        HashSet customGroupIds = new HashSet<>();
        for (GroupEntity group : (List<GroupEntity>) mutableGroups) {
            if (group != null && group.isCustom()) {
                customGroupIds.add(group.id);
            }
        }
        HashMap summaryCounts = new HashMap<>();
        HashMap customCounts = new HashMap<>();
        HashSet revisedPlaylistIds = new HashSet<>();
        // Each summary is indexed by playlist and group, with negative counts clamped to zero.
        for (GroupMenuSummaryEntity summary : (List<GroupMenuSummaryEntity>) summaries) {
            summaryCounts.put(new GroupKey(summary.playlistId, summary.groupId), Math.max(0, summary.itemCount));
            GroupMenuRevisionEntity revision = (GroupMenuRevisionEntity) revisionsByPlaylist.get(summary.playlistId);
            // A summary whose countRevision lags a settled revision means counts were only partly
            // rewritten, so the whole menu becomes untrusted.
            if (revision != null && revision.summaryRevision == revision.countRevision && summary.countRevision != revision.countRevision) {
                trusted = false;
            }
            // A group-0 summary at the current count revision shows that the playlist's totals
            // were written; the loop after this one requires one for every playlist.
            if (summary.groupId == 0L && revision != null && summary.countRevision == revision.countRevision) {
                revisedPlaylistIds.add(summary.playlistId);
            }
            if (customGroupIds.contains(summary.groupId)) {
                // Custom group counts from every playlist are combined under the group id with
                // MergeOp (sum).
                customCounts.merge(summary.groupId, Math.max(0, summary.itemCount), new MergeOp(0));
            }
        }
        if (trusted) {
            for (PlaylistEntity playlist : (List<PlaylistEntity>) playlists) {
                if (!revisedPlaylistIds.contains(playlist.playlistId)) {
                    trusted = false;
                    break;
                }
            }
        }
        ArrayList snapshots = new ArrayList<>(playlists.size());
        boolean degraded = false;
        // Each pass builds one MenuSnapshot. degraded turns true as soon as any remote-catalog
        // playlist is seen; remoteComplete and hasReliableStructure hold for such a playlist only
        // when its listing was complete.
        for (PlaylistEntity playlist : (List<PlaylistEntity>) playlists) {
            ArrayList menuGroups = new ArrayList<>();
            ArrayList cachedGroups = new ArrayList<>();
            Map counts = new LinkedHashMap<>();
            MapSnapshot snapshot = (MapSnapshot) visibleByPlaylist.get(playlist.playlistId);
            boolean xtreamPlaylist = AppUtils.isXtreamPlaylist(playlist);
            degraded |= xtreamPlaylist;
            boolean remoteComplete = xtreamPlaylist && snapshot != null && snapshot.changed;
            boolean hasReliableStructure = !xtreamPlaylist || (snapshot != null && snapshot.changed);
            boolean hasTrustedSummary = trusted && hasReliableStructure;
            List items = mutableGroups;
            // For LIVE the playlist's own groups go through mergeGroups first, and the result
            // replaces the working list for this playlist only.
            if ("LIVE".equals(contentType)) {
                ArrayList playlistGroups = new ArrayList<>();
                for (GroupEntity group : (List<GroupEntity>) mutableGroups) {
                    if (belongsTo(group, playlist.playlistId, userId)) {
                        playlistGroups.add(group);
                    }
                }
                items = GeneralHelpers.Companion.mergeGroups(context, appDatabase, key.userId, playlist.playlistId, playlistGroups);
            }
            int totalItemCount = 0;
            for (GroupEntity group : (List<GroupEntity>) items) {
                if (!belongsTo(group, playlist.playlistId, userId)) {
                    continue;
                }
                // Each group is copied, including a new Date, so the cached menu does not share
                // mutable entities with the working list or the database results.
                GroupEntity groupEntity2 = new GroupEntity();
                groupEntity2.id = group.id;
                groupEntity2.playlistId = group.playlistId;
                groupEntity2.categoryId = group.categoryId;
                groupEntity2.originalName = group.originalName;
                groupEntity2.customName = group.customName;
                groupEntity2.type = group.type;
                groupEntity2.order = group.order;
                Date addedOn = group.addedOn;
                groupEntity2.addedOn = addedOn != null ? new Date(addedOn.getTime()) : null;
                groupEntity2.isVisible = group.isVisible;
                groupEntity2.userId = group.userId;
                groupEntity2.isCustom = group.isCustom;
                groupEntity2.isAllPlaylists = group.isAllPlaylists;
                groupEntity2.accentColor = group.accentColor;
                groupEntity2.syncUuid = group.syncUuid;
                groupEntity2.syncUpdatedAt = group.syncUpdatedAt;
                menuGroups.add(groupEntity2);
                Boolean visibleOverride = (Boolean) overrides.get(groupEntity2.id);
                // A stored visibility override for the group id wins over the group's own
                // isVisible flag.
                if (visibleOverride != null ? visibleOverride.booleanValue() : groupEntity2.isVisible) {
                    cachedGroups.add(groupEntity2);
                }
                GroupKey summaryKey = new GroupKey(playlist.playlistId, groupEntity2.id);
                // Counts come from the remote listing when it has this group, else from the
                // custom-group sum, else from the stored summary, with zero as default.
                // Non-custom, non-all-live groups of a remote-catalog playlist are unreliable:
                // when one lacks a remote count the playlist loses remoteComplete and its trusted
                // summary, while one with a remote count adds it to the running total.
                boolean unreliableGroup = xtreamPlaylist && !groupEntity2.isCustom() && !AppUtils.isAllLiveGroup(groupEntity2);
                boolean remoteAssigned = unreliableGroup && snapshot != null && snapshot.counts.containsKey(groupEntity2.id);
                boolean localCounted = groupEntity2.isCustom() ? customCounts.containsKey(Long.valueOf(groupEntity2.id)) : summaryCounts.containsKey(summaryKey);
                Integer count;
                if (remoteAssigned) {
                    count = snapshot.counts.get(groupEntity2.id);
                } else if (groupEntity2.isCustom()) {
                    count = (Integer) customCounts.getOrDefault(groupEntity2.id, zero);
                } else {
                    count = (Integer) summaryCounts.getOrDefault(summaryKey, zero);
                }
                int itemCount = count;
                if (unreliableGroup && !remoteAssigned) {
                    remoteComplete = false;
                    hasTrustedSummary = false;
                } else if (unreliableGroup) {
                    totalItemCount = Math.max(0, itemCount) + totalItemCount;
                }
                // A count is recorded only when the summaries are trusted or the value has a real
                // source. For example an unreliable group missing from the remote listing and from
                // the summaries gets no entry, so the menu can show it as unknown rather than as
                // zero.
                if (hasTrustedSummary || remoteAssigned || localCounted) {
                    counts.put(groupEntity2.id, Math.max(0, itemCount));
                }
            }
            // All-live groups get the sum computed by sumGroupLimits over this snapshot; when that
            // returns null their count is dropped and the snapshot stops being trusted.
            for (GroupEntity group2 : (List<GroupEntity>) menuGroups) {
                if (!AppUtils.isAllLiveGroup(group2)) {
                    continue;
                }
                Integer playlistItemCount = GeneralHelpers.Companion.sumGroupLimits(menuGroups, counts, overrides);
                if (playlistItemCount != null) {
                    counts.put(group2.id, playlistItemCount);
                    continue;
                }
                counts.remove(Long.valueOf(group2.id));
                hasTrustedSummary = false;
            }
            // Both lists use the same order: an integer key first, then a case-insensitive string
            // key, then a long key as the final tie-break.
            Comparator groupOrder = Comparator.comparingInt(new IntKeyExtractor(10))
                    .thenComparing(new EntityMapper(26), String.CASE_INSENSITIVE_ORDER).thenComparingLong(new LongKeyExtractor(2));
            menuGroups.sort(groupOrder);
            cachedGroups.sort(groupOrder);
            // Group id 0 holds the playlist-wide total.
            GroupKey totalKey = new GroupKey(playlist.playlistId, 0L);
            boolean hasTotalItemCount = summaryCounts.containsKey(totalKey);
            int summaryTotal = (Integer) summaryCounts.getOrDefault(totalKey, zero);
            // A complete remote listing keeps the sum of remote counts as the total and marks it
            // present; otherwise the stored group-0 summary is used, and the total counts as
            // present only if that summary exists.
            if (xtreamPlaylist && remoteComplete) {
                hasTotalItemCount = true;
            } else {
                totalItemCount = summaryTotal;
            }
            // The playlist is copied as well, Dates included, for the same reason as the groups.
            PlaylistEntity playlistCopy = new PlaylistEntity();
            playlistCopy.playlistId = playlist.playlistId;
            playlistCopy.userOwnerId = playlist.userOwnerId;
            playlistCopy.name = playlist.name;
            playlistCopy.type = playlist.type;
            playlistCopy.serverUrl = playlist.serverUrl;
            playlistCopy.username = playlist.username;
            playlistCopy.password = playlist.password;
            playlistCopy.isActive = playlist.isActive;
            playlistCopy.displayOrder = playlist.displayOrder;
            Date addedDate = playlist.addedDate;
            playlistCopy.addedDate = addedDate != null ? new Date(addedDate.getTime()) : null;
            Date lastUpdateDate = playlist.lastUpdateDate;
            playlistCopy.lastUpdateDate = lastUpdateDate != null ? new Date(lastUpdateDate.getTime()) : null;
            playlistCopy.epgUrl = playlist.epgUrl;
            snapshots.add(new MenuSnapshot(playlistCopy, menuGroups, cachedGroups, counts, totalItemCount, hasTotalItemCount, hasTrustedSummary));
        }
        // The menu carries the user id, the normalised content type, the snapshots, the trust and
        // degraded flags, and the time used for any revision rows created above.
        return new Playlist(key.userId, key.contentType, snapshots, trusted, degraded, updatedAt);
    }

    /**
     * True while flushCounts still has bits to write for this key; a key never invalidated has no
     * entry and counts as clean.
     */
    public final boolean hasPendingUpdates(CacheKey key) {
        AtomicInteger pending = (AtomicInteger) pendingUpdates.get(key);
        return pending != null && pending.get() != 0;
    }

    /**
     * Combines the global generation with the key's own version; a Revision taken before a load is
     * compared with a fresh one in storeMenu.
     */
    public final Revision snapshotVersion(CacheKey key) {
        return new Revision(generation.get(), versionFor(key).get());
    }

    /**
     * Returns the cached menu at once when its Revision still matches, no flags are pending for
     * flushPending or this key, no flush is running and the menu is not locked. Otherwise it
     * shares a running structure load for the key or starts one on structureExecutor.
     */
    public final CompletableFuture getMenuAsync(long userId, String contentType) {
        CacheKey key = new CacheKey(userId, normalizeContentType(contentType));
        synchronized (stateLock) {
            LoadResult cached = (LoadResult) cache.get(key);
            Revision version = snapshotVersion(key);
            if (cached != null && cached.revision.sameAs(version) && pendingFlags.get() == 0 && activeRefreshes.get() == 0 && !hasPendingUpdates(key)) {
                Playlist playlist = cached.menu;
                if (!playlist.locked) {
                    return CompletableFuture.completedFuture(playlist);
                }
            }
        }
        ConcurrentHashMap loads = structureLoads;
        Executor executor = structureExecutor;
        MenuCountLoader loader = new MenuCountLoader(this, key, 1);
        // The plain get is a fast path; putIfAbsent settles races, and a caller that loses the
        // race returns the winner's future, so at most one load per key is queued from here.
        CompletableFuture running = (CompletableFuture) loads.get(key);
        if (running != null) {
            return running;
        }
        CompletableFuture future = new CompletableFuture<>();
        CompletableFuture existing = (CompletableFuture) loads.putIfAbsent(key, future);
        if (existing != null) {
            return existing;
        }
        // The new future, the loader, the map of loads and the key are handed to TaskRunner on the
        // structure executor.
        executor.execute(new TaskRunner(8, future, loader, loads, key));
        return future;
    }

    /**
     * Returns without blocking either a valid cached menu or the stale copy, which may be null. A
     * cached entry that fails the checks is removed with remove(key, value), so an entry stored
     * meanwhile by another thread is left alone.
     */
    public final Playlist peekMenu(long userId, String contentType) {
        CacheKey key = new CacheKey(userId, normalizeContentType(contentType));
        Playlist stale;
        synchronized (stateLock) {
            LoadResult cached = (LoadResult) cache.get(key);
            if (cached != null) {
                Revision version = snapshotVersion(key);
                if (cached.revision.sameAs(version) && pendingFlags.get() == 0 && activeRefreshes.get() == 0 && !hasPendingUpdates(key)) {
                    Playlist playlist = cached.menu;
                    if (!playlist.locked) {
                        return playlist;
                    }
                }
                cache.remove(key, cached);
                return (Playlist) staleMenus.get(key);
            }
            stale = (Playlist) staleMenus.get(key);
        }
        return stale;
    }

    /**
     * Publishes a finished load, but only when the Revision taken before it was built still
     * matches and no flush is pending or running; otherwise it returns false and stores nothing,
     * since the menu may reflect data that has changed since. The stale copy passes false where
     * buildResult passes its trust flag, and false as each snapshot's last argument, where
     * buildResult passes hasTrustedSummary.
     */
    public final boolean storeMenu(CacheKey key, Playlist playlist, Revision version) {
        List playlistGroups = playlist.items;
        ArrayList secondaryGroups = new ArrayList<>(playlistGroups.size());
        for (MenuSnapshot grid : (List<MenuSnapshot>) playlistGroups) {
            secondaryGroups.add(new MenuSnapshot(grid.playlist, grid.groups, grid.hiddenGroups, grid.counts, grid.total, grid.hideEmpty, false));
        }
        Playlist stalePlaylist = new Playlist(playlist.id, playlist.name, secondaryGroups, false, playlist.locked, playlist.updatedAt);
        synchronized (stateLock) {
            // The check and both puts happen under stateLock, so an invalidation cannot slip in
            // between them.
            if (!version.sameAs(snapshotVersion(key)) || pendingFlags.get() != 0 || activeRefreshes.get() != 0 || hasPendingUpdates(key)) {
                return false;
            }
            cache.put(key, new LoadResult(playlist, version));
            staleMenus.put(key, stalePlaylist);
        }
        return true;
    }

    /**
     * Writes this key's pending bits to the database. flushLock keeps flushes one at a time; the
     * shown code always takes flushLock before stateLock and never the other way round. The bits
     * are taken and activeRefreshes raised atomically, so readers stop trusting the cache before
     * any write starts.
     */
    public final boolean flushCounts(CacheKey key) {
        synchronized (flushLock) {
            AtomicInteger pending;
            int flags;
            synchronized (stateLock) {
                pending = (AtomicInteger) pendingUpdates.get(key);
                if (pending == null) {
                    return true;
                }
                flags = pending.getAndSet(0);
                if (flags == 0) {
                    return true;
                }
                activeRefreshes.incrementAndGet();
            }
            try {
                // The user's current playlists are read here, so summaries are rebuilt for the
                // playlists that exist at flush time, not at invalidation time.
                AppDatabase db = openDatabase();
                ArrayList playlists = db.playlistDao().findByUser(key.userId);
                long updatedAt = System.currentTimeMillis();
                db.groupMenuDao().replaceSummaries(key.userId, updatedAt, key.contentType, playlistIds(playlists));
                // Bit 1 and bit 2 of the taken flags become the two boolean arguments of
                // invalidateMenu.
                db.groupMenuDao().invalidateMenu(key.userId, updatedAt, key.contentType, (flags & 1) != 0, (flags & 2) != 0);
            } catch (RuntimeException e) {
                // On failure the taken flags go back through OrMask and the refresh count
                // drops. A RuntimeException returns false; any other Throwable is rethrown.
                synchronized (stateLock) {
                    pending.getAndUpdate(new OrMask(flags, 1));
                    activeRefreshes.decrementAndGet();
                    return false;
                }
            } catch (Throwable e) {
                synchronized (stateLock) {
                    pending.getAndUpdate(new OrMask(flags, 1));
                    activeRefreshes.decrementAndGet();
                }
                throw e;
            }
            // After a successful write the cached entry is dropped and the key's version raised,
            // so a load that took its Revision before or during the flush fails storeMenu.
            synchronized (stateLock) {
                cache.remove(key);
                versionFor(key).incrementAndGet();
                activeRefreshes.decrementAndGet();
            }
            return true;
        }
    }

    /**
     * The database is reused while it is open. Before replacing it, the previous observer is removed
     * from its invalidation tracker, and a RuntimeException there is ignored so a new instance can
     * still be opened.
     */
    public final AppDatabase openDatabase() {
        AppDatabase appDatabase = database;
        if (appDatabase != null && appDatabase.isOpen()) {
            return appDatabase;
        }
        // Second check under the lock, so threads that all saw a closed database open only one new
        // instance.
        synchronized (databaseLock) {
            AppDatabase current = database;
            if (current != null && current.isOpen()) {
                return current;
            }
            if (current != null && tableObserver != null) {
                try {
                    current.getInvalidationTracker().removeObserver(tableObserver);
                } catch (RuntimeException ignored) {
                }
            }
            AppDatabase built = AppDatabase.getInstance(context);
            // The observer watches the group, visibility, custom-entry and content tables of the
            // new instance, and is kept so it can be removed from that instance later.
            TableObserver nextObserver = new TableObserver(this,
                    new String[]{"groups", "group_visibility", "custom_group_entries", "films", "series", "chaines_tv"});
            built.getInvalidationTracker().addObserver(nextObserver);
            // The database field is set only after the observer is attached.
            database = built;
            tableObserver = nextObserver;
            return built;
        }
    }

    /**
     * Writes the globally pending bits to the database, with the same locking and counting as
     * flushCounts. With bit 1 every summary and revision is deleted first; bit 16 then replaces
     * the per-type clearing. On success the whole cache is cleared and the generation raised,
     * which invalidates every key at once.
     */
    public final boolean flushPending() {
        synchronized (flushLock) {
            int flags;
            synchronized (stateLock) {
                flags = pendingFlags.getAndSet(0);
                if (flags == 0) {
                    return true;
                }
                activeRefreshes.incrementAndGet();
            }
            try {
                GroupMenuDao groupMenuDao = openDatabase().groupMenuDao();
                long updatedAt = System.currentTimeMillis();
                // Bit 1: full reset; bit 16: all content types; bits 2, 4, 8: VOD, SERIE, LIVE.
                if ((flags & 1) != 0) {
                    groupMenuDao.deleteAllSummaries();
                    groupMenuDao.deleteAllRevisions();
                }
                if ((flags & 16) != 0) {
                    groupMenuDao.deleteByUser(updatedAt);
                } else {
                    if ((flags & 2) != 0) {
                        groupMenuDao.clearSummariesByContent(updatedAt, "VOD");
                    }
                    if ((flags & 4) != 0) {
                        groupMenuDao.clearSummariesByContent(updatedAt, "SERIE");
                    }
                    if ((flags & 8) != 0) {
                        groupMenuDao.clearSummariesByContent(updatedAt, "LIVE");
                    }
                }
            } catch (RuntimeException e) {
                synchronized (stateLock) {
                    pendingFlags.getAndUpdate(new OrMask(flags, 0));
                    activeRefreshes.decrementAndGet();
                }
                return false;
            } catch (Throwable e) {
                synchronized (stateLock) {
                    pendingFlags.getAndUpdate(new OrMask(flags, 0));
                    activeRefreshes.decrementAndGet();
                }
                throw e;
            }
            synchronized (stateLock) {
                cache.clear();
                generation.incrementAndGet();
                activeRefreshes.decrementAndGet();
            }
            return true;
        }
    }

    /**
     * Extracts positive playlist ids, skipping null entries. A null or empty list yields
     * Collections.EMPTY_LIST, which cannot be modified.
     */
    public static List playlistIds(List list) {
        if (list != null && !list.isEmpty()) {
            ArrayList ids = new ArrayList<>(list.size());
            for (PlaylistEntity playlistEntity : (List<PlaylistEntity>) list) {
                if (playlistEntity != null) {
                    long playlistId = playlistEntity.playlistId;
                    if (playlistId > 0L) {
                        ids.add(Long.valueOf(playlistId));
                    }
                }
            }
            return ids;
        }
        return Collections.EMPTY_LIST;
    }

    /**
     * Records that groups of one user and content type changed. The cached entry is dropped, the
     * bits are ORed into the key's pending flags, and the key's version is raised, all under
     * stateLock, so no load started earlier can store its result. A count refresh is then
     * scheduled outside the lock.
     */
    public final void invalidateGroups(int changeKind, String contentType, long userId) {
        CacheKey key = new CacheKey(userId, normalizeContentType(contentType));
        // Kinds 1 and 2 map to their own flag bit; any other kind sets both.
        int flags = 1;
        if (changeKind != 1) {
            flags = 2;
            if (changeKind != 2) {
                flags = 3;
            }
        }
        synchronized (stateLock) {
            cache.remove(key);
            // Only changes that set bit 1 also throw away the stale copy; a change setting only
            // bit 2 still lets peekMenu return it.
            if ((flags & 1) != 0) {
                staleMenus.remove(key);
            }
            ((AtomicInteger) pendingUpdates.computeIfAbsent(key, new EntityMapper(27))).getAndUpdate(new OrMask(flags, 3));
            versionFor(key).incrementAndGet();
        }
        scheduleCountRefresh(key);
    }

    /**
     * Drops every cached and stale menu, ORs FlagOrMask into the global flags and raises the
     * generation, then schedules a refresh outside the lock.
     */
    public final void invalidateAll() {
        synchronized (stateLock) {
            cache.clear();
            staleMenus.clear();
            pendingFlags.getAndUpdate(new FlagOrMask());
            generation.incrementAndGet();
        }
        scheduleRefresh();
    }

    /**
     * The per-key AtomicBoolean is handed to the task; while it stays true, further calls for the
     * key return without queueing another task. The task runs on structureExecutor, so it never
     * overlaps a structure load.
     */
    public final void scheduleCountRefresh(CacheKey key) {
        AtomicBoolean flag = (AtomicBoolean) scheduledCounts.computeIfAbsent(key, new EntityMapper(28));
        if (!flag.compareAndSet(false, true)) {
            return;
        }
        structureExecutor.execute(new CountRefreshTask(this, key, flag, 8));
    }

    /**
     * Creates the key's counter on first use; computeIfAbsent gives every caller the same
     * AtomicLong.
     */
    public final AtomicLong versionFor(CacheKey key) {
        return (AtomicLong) versions.computeIfAbsent(key, new EntityMapper(25));
    }

    /**
     * Same path as getMenuAsync, but a cached menu is served only when its hidden flag is set as
     * well, and new work goes to countExecutor and countLoads, so count refreshes are deduplicated
     * separately from structure loads.
     */
    public final CompletableFuture getRefreshedMenuAsync(long userId, String contentType) {
        CacheKey key = new CacheKey(userId, normalizeContentType(contentType));
        synchronized (stateLock) {
            LoadResult cached = (LoadResult) cache.get(key);
            Revision version = snapshotVersion(key);
            if (cached != null && cached.revision.sameAs(version) && pendingFlags.get() == 0 && activeRefreshes.get() == 0 && !hasPendingUpdates(key)) {
                Playlist playlist = cached.menu;
                if (playlist.hidden && !playlist.locked) {
                    return CompletableFuture.completedFuture(playlist);
                }
            }
        }
        ConcurrentHashMap loads = countLoads;
        Executor executor = countExecutor;
        MenuCountLoader loader = new MenuCountLoader(this, key, 0);
        CompletableFuture running = (CompletableFuture) loads.get(key);
        if (running != null) {
            return running;
        }
        CompletableFuture future = new CompletableFuture<>();
        CompletableFuture existing = (CompletableFuture) loads.putIfAbsent(key, future);
        if (existing != null) {
            return existing;
        }
        executor.execute(new TaskRunner(8, future, loader, loads, key));
        return future;
    }

    /**
     * The compareAndSet lets only the caller that flips the flag from false queue the task; later
     * calls return until the flag is cleared.
     */
    public final void scheduleRefresh() {
        if (!refreshScheduled.compareAndSet(false, true)) {
            return;
        }
        structureExecutor.execute(new SwitchRunnable(this, 19));
    }
}
