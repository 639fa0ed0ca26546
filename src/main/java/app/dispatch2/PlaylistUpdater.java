/*
 * Refreshes a stored IPTV playlist from an M3U URL, and also drives a small ping scheduler,
 * depending on which constructor built the object. In the playlist path, updatePlaylist resolves
 * the URL. buildCodec then downloads it through downloadToTempFile and parses it. Then either the
 * sync manager runs, or applyPlaylist writes channels, films, series and episodes in batches
 * through saveInBatches, keeping user state from stored rows and removing stale rows. The shared
 * fields hold different types per constructor, so every cast assumes the matching constructor.
 * Cancellation is polled through the reporter's isActive throughout.
 */
package app.dispatch2;

import android.content.Context;
import android.database.sqlite.SQLiteDatabaseLockedException;
import android.text.TextUtils;

import app.cache2.BooleanCheck;
import app.cache2.DaoOperations;
import app.cache2.DuplicateChecker;
import app.cache2.ListConsumer;
import app.cache2.PlaylistUpdateReporter;
import app.cache2.ResultMapper;
import app.cache2.UpdateCancelledException;
import app.callbacks2.ForwardingCallback;
import app.jalmevan.TaskRunner;
import app.support.AppUtils2;
import app.sync3.PlaylistSyncUtils;
import base.PingClock;
import sync.SyncRequest;
import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.ChaineTVDao;
import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.EpisodeDao;
import com.albevo.wave_iptv.EpisodeEntity;
import com.albevo.wave_iptv.FilmDao;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.SerieDao;
import com.albevo.wave_iptv.SerieEntity;
import com.albevo.wave_iptv.dao.GroupDao;
import com.albevo.wave_iptv.entity.GroupEntity;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wavetvplayer.R;
import programguide.KeySelector;
import app.epg3.PlaybackTimings;
import app.epg3.PlaylistRecord;
import app.epg3.ProgramSlot;
import selectors.KeyFunction;
import app.core.ChannelBridge;
import app.core.ContentType;
import app.core.DeviceLoad;
import app.core.HttpFetcher;
import app.core.ListWindow;
import app.core.M3uParser;
import app.core.ServerUrls;
import app.core.PlaylistUtils;
import app.core.SearchIndexManager;
import app.core.StringUtils;
import privavia.PrivaViaSyncManager;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import lastSession.ActionCodes;

public final class PlaylistUpdater {
    /**
     * Holds the AppDatabase in the playlist constructor and a PingClock in the scheduler
     * constructor.
     */
    public final Object database;
    /**
     * Holds the GroupDao in playlist mode and the ChannelBridge argument in scheduler mode.
     */
    public final Object groupDao;
    /**
     * Holds the FilmDao in playlist mode; restartPing reads it as the ScheduledFuture to cancel,
     * and the scheduler constructor leaves it null.
     */
    public Object filmDao;
    /**
     * Holds the EpisodeDao in playlist mode, or a ChannelFragmentTask over CacheStore(this, 0) in
     * scheduler mode.
     */
    public final Object episodeDao;
    /**
     * Holds the ChaineTVDao in playlist mode, or the ChannelFragmentTask that startPing and
     * restartPing schedule.
     */
    public final Object pingTask;
    /**
     * Holds the SerieDao in playlist mode, or the pending ping ScheduledFuture in scheduler mode,
     * where null means nothing is scheduled yet.
     */
    public Object pingFuture;
    /**
     * Batch size (1000) in playlist mode, read by applyPlaylist; in scheduler mode it is the ping
     * state, starting at 1 and moved among 1 to 5 by startPing and restartPing.
     */
    public int state;
    /**
     * A Context in playlist mode, or the ScheduledExecutorService that runs pings in scheduler
     * mode.
     */
    public final Object context;
    /**
     * In scheduler mode this value is the ping delay in nanoseconds passed to schedule.
     */
    public final long userId;
    public final long playlistId;

    /**
     * Scheduler constructor: rejects a null executor through Preconditions, then clears the
     * clock's running flag and calls restart(), the same pair restartPing uses.
     */
    public PlaylistUpdater(ChannelBridge c, ScheduledExecutorService executor, long userId, long playlistId) {
        PingClock pingClockV = new PingClock();
        this.state = 1;
        this.episodeDao = new ChannelFragmentTask(new CacheStore(this, 0));
        this.pingTask = new ChannelFragmentTask(new CacheStore(this, 1));
        this.groupDao = c;
        com.google.common.base.Preconditions.checkNotNull(executor, "scheduler");
        this.context = executor;
        // startPing subtracts this clock's elapsed() from userId to get the delay of the first
        // ping.
        this.database = pingClockV;
        this.userId = userId;
        this.playlistId = playlistId;
        ((PingClock) this.database).running = false;
        ((PingClock)this.database).restart();
    }

    /**
     * Playlist constructor: pulls every DAO from the database once, so later methods reuse them,
     * and sets the write batch size to 1000.
     */
    public PlaylistUpdater(long userId, long playlistId, Context c, AppDatabase database) {
        this.context = c;
        this.database = database;
        this.groupDao = database.groupDao();
        this.filmDao = database.filmDao();
        this.pingFuture = database.serieDao();
        this.episodeDao = database.episodeDao();
        this.pingTask = database.chaineTvDao();
        this.userId = userId;
        this.playlistId = playlistId;
        this.state = 1000;
    }

    /**
     * Blocks in DeviceLoad.waitWhile on the reporter's check and throws UpdateCancelledException
     * when the wait returns false; a null reporter fails with NullPointerException before any
     * wait.
     */
    public static void ensureActive(PlaylistUpdater updater, PlaylistUpdateReporter reporter) {
        Objects.requireNonNull(reporter);
        if (!DeviceLoad.waitWhile(new BooleanCheck(reporter, 0))) throw new UpdateCancelledException();
    }

    /**
     * Returns the channels that are new or differ from their stored row, or an immutable empty
     * list for null or empty input. Before comparing, each matched channel receives the stored
     * custom name, hidden flag, category, normalized scale mode, position and favorite, so
     * returned rows carry the user's settings.
     */
    public static List filterChangedChannels(PlaylistUpdater updater, ArrayList list) {
        if (list == null || list.isEmpty()) return Collections.EMPTY_LIST;
        ArrayList ids = new ArrayList<>(list.size());
        for (Object o : list) {
            ids.add(Integer.valueOf(((ChaineTVEntity) o).id));
        }
        // Ids are collected in input order with duplicates kept; the resulting map is read by
        // channel id below.
        Map existingById = com.bumptech.glide.e_2.F(ids, new DaoOperations(updater, 1), new KeySelector(3));
        ArrayList changed = new ArrayList<>();
        for (Object o : list) {
            ChaineTVEntity entity = (ChaineTVEntity) o;
            ChaineTVEntity stored = (ChaineTVEntity) existingById.get(entity.id);
            // An id with no stored row counts as changed and is returned untouched.
            if (stored == null) {
                changed.add(entity);
                continue;
            }
            // keep the user's own settings from the stored row
            entity.setCustomName(stored.getCustomName());
            entity.hidden = stored.hidden;
            entity.setCategory(stored.getCategory());
            entity.setScaleMode(StringUtils.normalize(stored.scaleMode));
            entity.position = stored.position;
            entity.favorite = stored.favorite;
            // Strings are compared with TextUtils.equals, so two nulls count as equal. A channel
            // equal on every listed field is dropped from the result.
            if (TextUtils.equals(stored.name, entity.name) && TextUtils.equals(stored.streamUrl, entity.streamUrl)
                    && TextUtils.equals(stored.logoUrl, entity.logoUrl) && TextUtils.equals(stored.tvgId, entity.tvgId)
                    && TextUtils.equals(stored.groupName, entity.groupName)
                    && TextUtils.equals(stored.epgName, entity.epgName)
                    && Objects.equals(stored.lastSeen, entity.lastSeen)
                    && Objects.equals(stored.previousNumber, entity.previousNumber)
                    && Objects.equals(stored.lastPosition, entity.lastPosition)
                    && stored.visibility == entity.visibility && stored.sortIndex == entity.sortIndex
                    && stored.quality == entity.quality && stored.getNumber().equals(entity.getNumber())
                    && stored.favorite == entity.favorite) {
                continue;
            }
            changed.add(entity);
        }
        return changed;
    }

    /**
     * Sets a channel's previousNumber and lastPosition. With no real group (id 0 or below), both
     * take the running index. Otherwise, lastPosition is how many channels of the same group came
     * before it. For example, with counts {7: 2}, a channel in group 7 gets lastPosition 2, and
     * the count becomes 3. The mutable counters live in the shared DuplicateChecker, so calls must
     * follow playlist order.
     */
    public static void assignChannelOrder(ChaineTVEntity channel, GroupEntity group, PlaylistRecord existing,
            DuplicateChecker orders, int index) {
        if (group.getId() <= 0L) {
            channel.previousNumber = index;
            channel.lastPosition = index;
            return;
        }
        long groupId = group.getId();
        HashMap counts = orders.cache;
        Integer previousCount = (Integer) counts.getOrDefault(groupId, 0);
        int order = previousCount;
        counts.put(groupId, order + 1);
        boolean flagged = (Boolean) orders.conflictByKey.getOrDefault(groupId, Boolean.FALSE);
        boolean sameGroup = existing != null && Objects.equals(existing.updatedAt, Long.valueOf(groupId));
        // in flagged groups a channel keeps its stored position, otherwise it takes the next free one
        if (flagged && (!sameGroup || (order = existing.width) < 0)) {
            HashMap lastOrders = orders.ranksByKey;
            order = ((Integer) lastOrders.getOrDefault(groupId, -1)).intValue() + 1;
            lastOrders.put(groupId, order);
        }
        channel.previousNumber = order;
        channel.lastPosition = previousCount;
    }

    /**
     * Tries at most twice. The second try happens only when the first throws IOException on an
     * https URL and ServerUrls.normalizeHttps yields a different URL. The temp file is deleted
     * on every path, including runtime errors, which are rethrown unchanged.
     */
    public androidx.recyclerview.widget.M3uParseResult buildCodec(String url, PlaylistUpdateReporter reporter,
            PrivaViaSyncManager sync) throws IOException {
        IOException lastError = null;
        // Runs at most two passes; continue is reached only on pass 0, so the loop ends by return,
        // break or throw.
        for (int i = 0; i <= 1; i++) {
            File tmp = null;
            try {
                tmp = downloadToTempFile(url, reporter);
                androidx.recyclerview.widget.M3uParseResult result;
                try (BufferedReader br = new BufferedReader(
                        new InputStreamReader(new FileInputStream(tmp), StandardCharsets.UTF_8))) {
                    result = M3uParser.parseM3u(br, userId, playlistId, new BooleanCheck(reporter, 1), sync);
                }
                // The reader is already closed by try-with-resources here, so the file can be
                // deleted before returning.
                deleteQuietly(tmp);
                return result;
            } catch (IOException e) {
                lastError = e;
                if (i == 0 && url.startsWith("https://")) {
                    String fb = ServerUrls.normalizeHttps(url);
                    // The first temp file is removed before retrying, so the second pass starts
                    // from a fresh download.
                    if (!TextUtils.equals(fb, url)) { deleteQuietly(tmp); url = fb; continue; }
                }
                deleteQuietly(tmp);
                break;
            } catch (RuntimeException | Error e) {
                deleteQuietly(tmp);
                throw e;
            }
        }
        // Rethrows the latest IOException, which comes from the fallback URL when a retry
        // happened.
        if (lastError != null) throw lastError;
        return null;
    }

    /**
     * Null or missing files are ignored, and a failed delete or any exception from it is
     * swallowed, so cleanup never masks the caller's own error.
     */
    public static void deleteQuietly(File f) {
        if (f == null || !f.exists()) return;
        try {
            if (!f.delete()) {
                f.getName();
            }
        } catch (Exception ignored) {}
    }

    /**
     * Streams the URL into a temp file in the app cache dir, named after playlistId, copying 64 KB
     * at a time. Before each write it checks reporter.isActive and throws InterruptedIOException
     * with the cancel message when inactive. Any IOException deletes the partial file and is
     * rethrown.
     */
    public File downloadToTempFile(String urlStr, PlaylistUpdateReporter reporter) throws IOException {
        Context ctx = (Context) this.context;
        File tmp = File.createTempFile("m3u_update_" + this.playlistId + "_", ".m3u", ctx.getCacheDir());
        long totalBytes = 0;
        try (InputStream in = HttpFetcher.openLegacyStream(30000, 30000, urlStr);
             BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(tmp))) {
            byte[] buf = new byte[65536]; // 64KB
            int n;
            while ((n = in.read(buf)) != -1) {
                if (!reporter.isActive())
                    throw new InterruptedIOException(ctx.getString(R.string.update_cancelled));
                out.write(buf, 0, n);
                totalBytes += n;
            }
            out.flush();
        } catch (IOException e) {
            deleteQuietly(tmp);
            throw e;
        }
        // A zero-byte body is treated as a failure: the empty file is deleted and the processing
        // error goes to ThrowHelper.throwIomError.
        if (totalBytes > 0) {
            return tmp;
        }
        deleteQuietly(tmp);
        // The null return after this call is reached only if throwIomError returns normally.
        com.google.protobuf.ThrowHelper.throwIomError(ctx.getString(R.string.error_m3u_processing));
        return null;
    }

    /**
     * Writes the list through the consumer in slices, starting with the whole list, each capped by
     * DeviceLoad.limitRowBatch for the remaining count, and never fewer than 1 row. Each slice is
     * copied out of the subList view before insertBatch. Cancellation or thread interruption
     * throws UpdateCancelledException.
     */
    public static void saveInBatches(List list, PlaylistUpdateReporter p, ListConsumer consumer) {
        if (list == null || list.isEmpty()) return;
        int batchSize = Math.max(1, list.size());
        int i = 0;
        int consecutiveLocks = 0;
        while (i < list.size()) {
            if (!p.isActive() || Thread.currentThread().isInterrupted())
                throw new UpdateCancelledException();
            // Example: 1000 rows where the limit gives 400, and the insert hits a lock. batchSize
            // becomes 200, and the retry writes rows 0 to 199. The size never grows back after
            // halving.
            int currentSize = Math.max(1, Math.min(batchSize, DeviceLoad.limitRowBatch(list.size() - i)));
            int end = Math.min(i + currentSize, list.size());
            ArrayList batch = new ArrayList(list.subList(i, end));
            try {
                consumer.insertBatch(batch);
                // A successful write resets the lock counter, so only eight locks in a row with no
                // success between them abort the save.
                consecutiveLocks = 0;
                i = end;
                // Throttles only between slices, not after the last one.
                if (i < list.size()) DeviceLoad.throttle();
            } catch (SQLiteDatabaseLockedException e) {
                consecutiveLocks++;
                if (!p.isActive() || Thread.currentThread().isInterrupted())
                    throw new UpdateCancelledException();
                if (consecutiveLocks >= 8) throw e;
                batch.size();
                // Halves the slice for the retry at the same start index, with a minimum of 1,
                // then waits 75 ms.
                batchSize = Math.max(1, currentSize / 2);
                try {
                    Thread.sleep(75L);
                } catch (InterruptedException ie) {
                    // Restores the interrupt flag so callers further up can still see it, then
                    // reports the interruption as a cancellation.
                    Thread.currentThread().interrupt();
                    throw new UpdateCancelledException();
                }
            }
        }
    }

    public static void reportProgress(PlaylistUpdateReporter p, String key, int prog, int max, boolean done,
            String label) {
        if (p == null) return;
        // The percentage is 100 when done, otherwise prog*100/max capped at 100, or 0 when max is
        // 0 or less. Example: prog 250, max 1000 gives 25.
        int pct = done ? 100 : max > 0 ? Math.min(100, prog * 100 / Math.max(1, max)) : 0;
        p.onItem(key, prog, max, label, pct);
    }

    /**
     * Records a group name in first-seen order. Blank names map to the default group string, and
     * others are trimmed and normalized. A new key gets the map's current size, so names seen as
     * "News", "Sports", "News" yield {news: 0, sports: 1}. A null normalized name or a repeated
     * key is ignored.
     */
    public void addGroup(String name, HashMap groupOrder) {
        if (name == null || name.trim().isEmpty()) name = ((Context) this.context).getString(R.string.default_other_group);
        else name = name.trim();
        String normalized = AppUtils2.normalizeName(name);
        if (normalized == null || groupOrder.containsKey(normalized)) return;
        groupOrder.put(normalized, groupOrder.size());
    }

    public void enqueueContentUpdate(SyncRequest request) {
        EnumSet types = EnumSet.noneOf(ContentType.class);
        if (request.films) types.add(ContentType.FILMS);
        if (request.series) types.add(ContentType.SERIES);
        if (request.channels) types.add(ContentType.CHANNELS);
        // Nothing is scheduled when the request selects no content type.
        if (types.isEmpty()) return;
        // A RuntimeException from the scheduler is swallowed, so a failed index refresh does not
        // turn a finished update into an error.
        try {
            SearchIndexManager.getInstance((Context) this.context)
                    .schedulePlaylistRefresh(this.userId, this.playlistId, types, "m3u_content_update");
        } catch (RuntimeException e) {}
    }

    /**
     * Resolves a group for a name and content type, caching results in groupCache for the rest of
     * the update. Blank or unnormalizable names fall back to the default group string. The DAO is
     * asked first. If it returns null, the method falls back to an existing default group of that
     * type, or inserts one.
     */
    public GroupEntity getOrCreateGroup(String name, String type, HashMap groupCache) {
        Context ctx = (Context) this.context;
        if (name == null || name.trim().isEmpty())
            name = ctx.getString(R.string.default_other_group);
        else name = name.trim();
        String normalized = AppUtils2.normalizeName(name);
        if (normalized == null)
            normalized = ctx.getString(R.string.default_other_group);
        // The key is built from the type, a "|" separator and the normalized name, so the same
        // name under LIVE and VOD resolves to separate groups in the one shared cache.
        String cacheKey = ActionCodes.keyPrefix(type, "|").append(normalized).toString();
        GroupEntity cached = (GroupEntity) groupCache.get(cacheKey);
        if (cached != null) return cached;
        // The category id is built from the trimmed name, not the normalized one: "Sports HD"
        // becomes "m3u_" joined with "sports_hd".
        String categoryId = com.google.android.recaptcha.internal.MiscUtils.concat("m3u_",
                name.toLowerCase(java.util.Locale.US).replace(' ', '_'));
        GroupEntity group = ((GroupDao) this.groupDao).getOrCreateGroup(
                this.playlistId, categoryId, name, type, this.userId,
                !PlaylistUtils.shouldHideNewGroups(ctx, this.userId));
        // A null from the DAO falls back to the default group for this type, looked up by its
        // original name.
        if (group == null) {
            String fallbackName = ctx.getString(R.string.default_other_group);
            GroupDao dao = (GroupDao) this.groupDao;
            group = dao.findGroupByOriginalName(this.playlistId, fallbackName, type);
            if (group == null) {
                group = new GroupEntity();
                group.setPlaylistId(this.playlistId);
                group.setOriginalName(fallbackName);
                group.setCustomName(fallbackName);
                group.setCategoryId("default_" + type.toLowerCase(java.util.Locale.US));
                // A freshly built default group is ordered after the groups of this type already
                // stored, and its category id is "default_" with the lower-cased type, for example
                // "default_live".
                group.setOrder(Math.max(0, dao.countGroupsByType(this.playlistId, type)));
                group.setVisible(!PlaylistUtils.shouldHideNewGroups(ctx, this.userId));
                group.setAddedOn(new Date());
                group.setType(type);
                group.userId = this.userId;
                long insertedId = dao.insertGroup(group);
                // The id is set only when the insert returns a positive row id; otherwise the
                // group keeps its unset id.
                if (insertedId > 0) group.setId(insertedId);
            }
        }
        // Fallback groups are cached too, so later names with the same key reuse them without
        // touching the DAO again.
        groupCache.put(cacheKey, group);
        return group;
    }

    /**
     * Runs one full refresh and reports the outcome once through reporter.onFinished; every return
     * statement is preceded by an onFinished call. Any Exception that escapes the steps is
     * reported with its message, or the critical-error string when the message is null.
     */
    public boolean updatePlaylist(String rawUrl, SyncRequest request, PlaylistUpdateReporter reporter) {
        Context ctx = (Context) this.context;
        if (TextUtils.isEmpty(rawUrl)) {
            reporter.onFinished(ctx.getString(R.string.update_error_invalid_playlist), false);
            return false;
        }
        String ref = rawUrl.trim();
        String resolved = ServerUrls.normalizeShareLink(ref);
        if (!TextUtils.isEmpty(resolved)) resolved = resolved.trim();
        // The resolved share link replaces the trimmed input only when it is non-empty and
        // differs; otherwise the trimmed original is used.
        if (!TextUtils.isEmpty(resolved) && !TextUtils.equals(ref, resolved)) {
            ServerUrls.maskSecrets(ref);
            ServerUrls.maskSecrets(resolved);
            ref = resolved;
        }
        AppDatabase db = (AppDatabase) this.database;
        String before = rawUrl.trim();
        String after = ref.trim();
        // The playlist row's server URL is rewritten only when the link was resolved to a
        // different URL and a playlist id is set. Failures here are ignored, so the update still
        // proceeds.
        if (!TextUtils.equals(before, after) && this.playlistId > -1) {
            try {
                PlaylistEntity pe = db.playlistDao().findByKey(this.playlistId);
                if (pe != null && !TextUtils.equals(pe.getServerUrl(), after)) {
                    pe.setServerUrl(after);
                    db.playlistDao().savePlaylist(pe);
                }
            } catch (Exception e) {}
        }
        try {
            reporter.onStatus(5, ctx.getString(R.string.text_traitement_du_fichier_m3u));

            PrivaViaSyncManager sync = new PrivaViaSyncManager(this, request, reporter);
            // The sync manager is used only when at least one of its handler, result or callback
            // is set; otherwise parsing gets null and applyPlaylist does the writing.
            boolean useSync = sync.handler != null || sync.result != null || sync.callback != null;

            androidx.recyclerview.widget.M3uParseResult codec = buildCodec(ref, reporter, useSync ? sync : null);
            if (codec == null) {
                reporter.onFinished(ctx.getString(R.string.error_m3u_processing), false);
                return false;
            }

            if (!reporter.isActive()) {
                reporter.onFinished(ctx.getString(R.string.update_cancelled), false);
                return false;
            }

            reporter.onStatus(12, ctx.getString(R.string.update_films_preparation));
            boolean result = useSync ? sync.runSync() : applyPlaylist(codec, request, reporter);
            // A false result is reported as cancelled when the reporter is no longer active, and
            // as a processing error otherwise.
            if (!result) {
                reporter.onFinished(ctx.getString(reporter.isActive()
                        ? R.string.error_m3u_processing : R.string.update_cancelled), false);
                return false;
            }

            try {
                // Waits on the reporter once more before declaring success, so a cancel that
                // arrives during the final wait is still reported as cancelled.
                if (!DeviceLoad.waitWhile(new BooleanCheck(reporter, 0))) {
                    reporter.onFinished(ctx.getString(R.string.update_cancelled), false);
                    return false;
                }
                ((GroupDao) this.groupDao).countGroupsForUser(this.userId, this.playlistId);
            } catch (Exception e) {}

            // The search index refresh is queued only after all writes succeeded.
            enqueueContentUpdate(request);
            reporter.onFinished(ctx.getString(R.string.update_completed_success), true);
            return true;
        } catch (Exception e2) {
            reporter.onFinished(e2.getMessage() != null
                    ? e2.getMessage() : ctx.getString(R.string.update_error_critical), false);
            return false;
        }
    }

    /**
     * Writes parsed content for each section the request enables: channels, then films, then
     * series with their episodes. Each item gets a group from getOrCreateGroup and user state from
     * its stored row. Items are saved in batches of state rows, and rows absent from the new
     * playlist are deleted. Any cancellation or save failure returns false.
     */
    public boolean applyPlaylist(androidx.recyclerview.widget.M3uParseResult result, SyncRequest request, PlaylistUpdateReporter p) {
        int llBatchSize = this.state;
        Context ctx = (Context) this.context;

        // One group cache shared by all three sections; its keys include the type, so sections do
        // not collide.
        HashMap groupOrder = new HashMap<>();
        ListWindow containerBatch2 = (ListWindow) result.channels;
        ListWindow containerBatch3 = (ListWindow) result.episodes;
        ListWindow containerBatch4 = (ListWindow) result.series;
        ListWindow containerBatch5 = (ListWindow) result.films;

        // Group names are gathered per type before any write, so their first-seen order is known
        // when deleteStaleGroups runs at the end of each section.
        List channels = containerBatch2.items;
        HashMap liveGroups = new HashMap();
        for (ChaineTVEntity ch : (List<ChaineTVEntity>) channels) {
            addGroup(ch != null ? ch.groupName : null, liveGroups);
        }

        List films = containerBatch5.items;
        // vodMap and films are the same list, as are serieMap and series below.
        List vodMap = containerBatch5.items;
        HashMap vodGroups = new HashMap();
        for (FilmEntity fe : (List<FilmEntity>) films) {
            addGroup(fe != null ? fe.getGenre() : null, vodGroups);
        }

        List series = containerBatch4.items;
        List serieMap = containerBatch4.items;
        HashMap serieGroups = new HashMap();
        for (SerieEntity se : (List<SerieEntity>) series) {
            addGroup(se != null ? se.getGroup() : null, serieGroups);
        }

        // Checked before any section writes, so the answer reflects the stored groups as they were
        // before this update.
        boolean liveHasGroups = ((GroupDao) this.groupDao).hasMatchingGroups(
                this.playlistId, "LIVE", null, liveGroups);
        boolean vodHasGroups = ((GroupDao) this.groupDao).hasMatchingGroups(
                this.playlistId, "VOD", null, vodGroups);
        boolean serieHasGroups = ((GroupDao) this.groupDao).hasMatchingGroups(
                this.playlistId, "SERIE", null, serieGroups);

        // ── Chaînes ──
        if (request.channels && !channels.isEmpty()) {
            p.onStatus(20, ctx.getString(R.string.update_channels_preparation));
            int channelTotal = channels.size();
            reportProgress(p, "channels", 0, channelTotal, false,
                    ctx.getString(R.string.update_channels_preparation));
            ArrayList existing = ((ChaineTVDao)this.pingTask)
                    .findByPlaylistAndGroup(this.userId, this.playlistId);
            // Stored rows are keyed by sortIndex and looked up by the parsed channel's id. Every
            // stored id starts out stale and is removed from staleIds once a parsed channel
            // matches it.
            HashMap existingMap = new HashMap(existing.size());
            HashSet staleIds = new HashSet();
            // Built once for the whole loop, so the per-group counters in assignChannelOrder
            // accumulate across all channels.
            DuplicateChecker uniqueNameMap = new DuplicateChecker(existing);
            for (PlaylistRecord item : (List<PlaylistRecord>) existing) {
                existingMap.put(item.sortIndex, item);
                staleIds.add(item.sortIndex);
            }
            ArrayList chunk = new ArrayList(llBatchSize);
            int saved = 0;
            for (ChaineTVEntity channel1 : (List<ChaineTVEntity>) channels) {
                if (!p.isActive()) return false;
                GroupEntity orderIndex = getOrCreateGroup(channel1.groupName,
                        "LIVE", groupOrder);
                // The running index over all channels; assignChannelOrder uses it only for
                // channels without a real group.
                int orderIndex2 = saved;
                channel1.lastSeen = orderIndex.getId();
                String categoryId = orderIndex.getCategoryId();
                channel1.setEpgName(categoryId);
                // Stamps this updater's userId and playlistId into the channel's ownership fields.
                channel1.playlistId = this.userId;
                channel1.sourceId = this.playlistId;
                // A matched stored record passes the user's custom name, hidden flag, category and
                // scale mode on to the new row.
                PlaylistRecord existing1 = (PlaylistRecord) existingMap.get(channel1.id);
                if (existing1 != null) {
                    channel1.setCustomName(existing1.url);
                    channel1.hidden = existing1.enabled;
                    channel1.setCategory(existing1.logoUrl);
                    channel1.setScaleMode(existing1.groupName);
                    staleIds.remove(channel1.id);
                }
                assignChannelOrder(channel1, orderIndex, existing1,
                        uniqueNameMap, orderIndex2);
                chunk.add(channel1);
                saved++;
                int writeSize = chunk.size();
                // The chunk is flushed once it reaches the batch size. Any exception from the
                // save, including a cancellation, ends the update with false.
                if (writeSize >= llBatchSize) {
                    try {
                        saveInBatches(chunk, p,
                                new DaoOperations(this, 5));
                        chunk.clear();
                    } catch (Exception e) {
                        return false;
                    }
                    // Channels fill progress from 20 to 40; for example, 500 of 2000 saved gives
                    // 20 + 5 = 25.
                    p.onStatus(20 + Math.min(20, saved * 20 / Math.max(1, channels.size())),
                            ctx.getString(R.string.update_channels_preparation));
                    reportProgress(p, "channels", saved, channelTotal, false,
                            ctx.getString(R.string.update_channels_preparation));
                }
            }
            if (!chunk.isEmpty()) {
                try {
                    saveInBatches(chunk, p, new DaoOperations(this, 5));
                    chunk.clear();
                } catch (Exception e) {
                    return false;
                }
            }
            if (!staleIds.isEmpty()) {
                // Ids returned by the channel id DAO for this type are taken out of the stale set
                // first, so those rows are kept.
                removeExistingIds("LIVE", staleIds);
                if (!DeviceLoad.waitWhile(
                        new BooleanCheck(p, 0))) return false;
                ArrayList staleList = new ArrayList<>(staleIds);
                int staleDeleted = com.bumptech.glide.e_2.U(
                        staleList, new BooleanCheck(p, 0), new DaoOperations(this, 6));
                // If the returned count is below the number of stale ids, the whole update is
                // treated as failed.
                if (staleDeleted < staleIds.size()) return false;
            }
            p.onStatus(40, ctx.getString(R.string.update_channels_completed));
            p.onItem("channels", saved, channelTotal,
                    ctx.getString(R.string.update_channels_completed), 100);
            // Reorders groups only when no matching groups were found before writing.
            deleteStaleGroups("LIVE", liveGroups, liveHasGroups);
        }
        // Checked between sections so a cancel stops the next section before it touches the
        // database.
        if (!p.isActive()) {
            return false;
        }

        // ── Films ──
        if (request.films && !vodMap.isEmpty()) {
            p.onStatus(40, ctx.getString(R.string.update_films_preparation));
            int filmTotal = vodMap.size();
            reportProgress(p, "films", 0, filmTotal, false,
                    ctx.getString(R.string.update_films_preparation));
            FilmDao existingGroupMap = (FilmDao) this.filmDao;
            ArrayList filmGroups = existingGroupMap.findPlaybackStates(this.userId, this.playlistId);
            HashMap filmOrderMap = new HashMap(filmGroups.size());
            HashSet filmStaleIds = new HashSet();
            for (PlaybackTimings item: (List<PlaybackTimings>) filmGroups) {
                // Stored film states are keyed by index and matched against the parsed film's type
                // field.
                filmOrderMap.put(item.index, item);
                filmStaleIds.add(item.index);
            }
            ArrayList filmBatch = new ArrayList(llBatchSize);
            int filmSaved = 0;
            for (FilmEntity filmstart : (List<FilmEntity>) vodMap) {
                if (!p.isActive()) return false;
                GroupEntity filmsaveindex = getOrCreateGroup(filmstart.getGenre(),
                        "VOD", groupOrder);
                filmstart.fileSize = filmsaveindex.getId();
                filmstart.description = filmsaveindex.getCategoryId();
                filmstart.watchProgress = filmsaveindex.getOrder();
                filmstart.startTime = this.userId;
                filmstart.endTime = this.playlistId;
                // A matched film keeps its stored added time, last time and favorite flag.
                PlaybackTimings filmsaveend = (PlaybackTimings) filmOrderMap.get(filmstart.type);
                if (filmsaveend != null) {
                    filmstart.addedTime = filmsaveend.startTime;
                    filmstart.updatedTime = filmsaveend.lastTime;
                    filmstart.favorite = filmsaveend.stalled;
                    filmStaleIds.remove(filmstart.type);
                }
                filmBatch.add(filmstart);
                filmSaved++;
                int filmsaveend1 = filmBatch.size();
                if (filmsaveend1 >= llBatchSize) {
                    try {
                        saveInBatches(filmBatch, p, new ForwardingCallback(
                                existingGroupMap, 11));
                        filmBatch.clear();
                    } catch (Exception filmSaveEx) { return false; }
                    // Films fill progress from 40 to 55, then jump to 60 on completion.
                    p.onStatus(40 + Math.min(15, filmSaved * 15 / Math.max(1, vodMap.size())),
                            ctx.getString(R.string.update_films_preparation));
                    reportProgress(p, "films", filmSaved, filmTotal, false,
                            ctx.getString(R.string.update_films_preparation));
                }
            }
            if (!filmBatch.isEmpty()) {
                try {
                    saveInBatches(filmBatch, p, new ForwardingCallback(existingGroupMap, 11));
                    filmBatch.clear();
                } catch (Exception filmFinalEx) { return false; }
            }
            if (!filmStaleIds.isEmpty()) {
                removeExistingIds("VOD", filmStaleIds);
                if (!DeviceLoad.waitWhile(new BooleanCheck(p, 0))) return false;
                // Same stale handling as channels: VOD ids from the id DAO are kept, and a short
                // count fails the update.
                int filmStaleDeleted = com.bumptech.glide.e_2.U(new ArrayList<Integer>(filmStaleIds), new BooleanCheck(p, 0), new DaoOperations(this, 8));
                if (filmStaleDeleted < filmStaleIds.size()) return false;
            }
            p.onStatus(60, ctx.getString(R.string.update_films_completed));
            p.onItem("films", filmSaved, filmTotal, ctx.getString(R.string.update_films_completed), 100);
            deleteStaleGroups("VOD", vodGroups, vodHasGroups);
            }
        if (!p.isActive()) {
            return false;
        }

        // ── Séries + épisodes ──
        if (request.series && (!serieMap.isEmpty() || !containerBatch3.items.isEmpty())) {
            List iptvtv = containerBatch3.items;
            int serieTotal = serieMap.size();
            p.onStatus(60, ctx.getString(R.string.update_series_analysis));
            reportProgress(p, "series", 0, serieTotal, false,
                    ctx.getString(R.string.update_series_analysis));
            SerieDao groupMap = (SerieDao) this.pingFuture;
            ArrayList groupList = groupMap.findByCategory(this.userId, this.playlistId);
            HashMap groupOrderMap = new HashMap(groupList.size());
            HashSet groupStaleIds = new HashSet();
            for (ProgramSlot item: (List<ProgramSlot>) groupList) {
                groupOrderMap.put(item.index, item);
                groupStaleIds.add(item.index);
            }
            HashMap episodeBySerieKey = new HashMap();
            // Episodes are grouped by serieId; every list gets at least one episode, because
            // computeIfAbsent creates it for the first one.
            for (EpisodeEntity ep : (List<EpisodeEntity>) iptvtv) {
                List episodeList = (List) episodeBySerieKey
                        .computeIfAbsent(ep.serieId, new ResultMapper(2));
                episodeList.add(ep);
            }
            ArrayList batch = new ArrayList(llBatchSize);
            int saved = 0;
            for (SerieEntity serieEntity1 : (List<SerieEntity>) serieMap) {
                if (!p.isActive()) return false;
                GroupEntity existing = getOrCreateGroup(serieEntity1.getGroup(),
                        "SERIE", groupOrder);
                serieEntity1.updatedAt = existing.getId();
                serieEntity1.studio = existing.getCategoryId();
                serieEntity1.episodeCount = existing.getOrder();
                serieEntity1.serieId = this.userId;
                serieEntity1.episodeNumber = this.playlistId;
                // Stored series slots are keyed by index and matched against providerId; a match
                // keeps start and end times and the live flag.
                ProgramSlot programSlot = (ProgramSlot) groupOrderMap
                        .get(serieEntity1.providerId);
                if (programSlot != null) {
                    serieEntity1.addedTime = programSlot.startMillis;
                    serieEntity1.modifiedTime = programSlot.endMillis;
                    serieEntity1.favorite = programSlot.live;
                    groupStaleIds.remove(serieEntity1.providerId);
                }
                batch.add(serieEntity1);
                saved++;
                int groupBatchSize = batch.size();
                if (groupBatchSize >= llBatchSize) {
                    try {
                        saveInBatches(batch, p, new ForwardingCallback(
                                groupMap, 10));
                        batch.clear();
                    } catch (Exception e) {
                        return false;
                    }
                    // Series fill progress from 60 to 75.
                    p.onStatus(60 + Math.min(15, saved * 15 / Math.max(1, serieMap.size())),
                            ctx.getString(R.string.update_series_analysis));
                    reportProgress(p, "series", saved, serieTotal, false,
                            ctx.getString(R.string.update_series_analysis));
                }
            }
            if (!batch.isEmpty()) {
                try {
                    saveInBatches(batch, p, new ForwardingCallback(groupMap, 10));
                    batch.clear();
                } catch (Exception e) {
                    return false;
                }
            }
            if (!groupStaleIds.isEmpty()) {
                removeExistingIds("SERIE", groupStaleIds);
                if (!DeviceLoad.waitWhile(new BooleanCheck(p, 0))) return false;
                int staleDeleted = com.bumptech.glide.e_2.U(
                        new ArrayList<>(groupStaleIds), new BooleanCheck(p, 0), new DaoOperations(this, 7));
                if (staleDeleted < groupStaleIds.size()) return false;
            }
            if (!episodeBySerieKey.isEmpty()) {
                // Episodes are written one series key at a time, and cancellation is checked
                // before each key.
                for (Map.Entry entry : (Set<Map.Entry>) episodeBySerieKey.entrySet()) {
                    if (!p.isActive()) return false;
                    String key = (String) entry.getKey();
                    List newEps = (List) entry.getValue();
                    HashMap existingMap = new HashMap();
                    // Only this series' stored episodes are loaded, keyed by episodeKey, to carry
                    // over added date, watched flag and last update.
                    List existingRecords = ((EpisodeDao) this.episodeDao).getEpisodesForSeries(this.userId, this.playlistId, key);
                    for (EpisodeEntity epi: (List<EpisodeEntity>) existingRecords) {
                        existingMap.put(epi.episodeKey, epi);
                    }
                    ArrayList toSave = new ArrayList<>(newEps.size());
                    for (EpisodeEntity newEp: (List<EpisodeEntity>) newEps) {
                        newEp.userId = this.userId;
                        newEp.playlistId = this.playlistId;
                        EpisodeEntity existingEp = (EpisodeEntity) existingMap.get(newEp.episodeKey);
                        if (existingEp != null) {
                            newEp.addedAt = existingEp.addedAt;
                            newEp.watched = existingEp.watched;
                            newEp.lastUpdated = existingEp.lastUpdated;
                        }
                        toSave.add(newEp);
                    }
                    // Each series' episodes are saved inside one database transaction through
                    // TaskRunner, and watch history is migrated for that key afterwards. A failure
                    // in either ends the update with false.
                    try {
                        ((AppDatabase) this.database).runInTransaction(new TaskRunner(this, key, toSave, 13));
                        if (!toSave.isEmpty())
                            PlaylistSyncUtils.migrateWatchHistory(this.userId, this.playlistId,
                                    (Context) this.context, key);
                    } catch (Exception e) {
                        return false;
                    }
                }
            }
            // Completion reports use the series count only; episodes do not add to the saved
            // total.
            p.onStatus(75, ctx.getString(R.string.update_series_completed));
            p.onItem("series", saved, serieTotal, ctx.getString(R.string.update_series_completed), 100);
            deleteStaleGroups("SERIE", serieGroups, serieHasGroups);
        }
        if (!p.isActive()) {
            return false;
        }

        return true;
    }

    public void deleteStaleGroups(String moodsp, HashMap groups, boolean isMatch) {
        // Calls reorderGroups with the first-seen order map only when the pre-write check found no
        // matching groups and the map has entries.
        if (!isMatch && !groups.isEmpty())
            ((GroupDao)this.groupDao).reorderGroups(this.playlistId, moodsp, null, groups);
    }

    /**
     * Removes from staleIds every id the channel id DAO returns for this user, playlist and type,
     * so those rows survive the stale delete. Any exception is swallowed, leaving the set
     * unchanged.
     */
    public void removeExistingIds(String moodsp, HashSet staleIds) {
        if (staleIds.isEmpty()) return;
        try {
            ArrayList byFilter = ((AppDatabase)this.database).getChannelIdDao()
                    .findIds(this.userId, this.playlistId, moodsp);
            if (!byFilter.isEmpty()) {
                staleIds.size();
                for (Object idL : byFilter) {
                    Long idLong = (Long) idL;
                    // Only positive ids that fit in an int are removed, because the set holds
                    // Integers and removing a Long would never match.
                    if (idLong != null && idLong > 0 && idLong <= 0x7FFFFFFFL) {
                        staleIds.remove(idLong.intValue());
                    }
                }
                staleIds.size();
            }
        } catch (Exception ignored) {}
    }

    /**
     * Moves the ping state forward. State 1 becomes 2 and schedules the ping task after userId
     * minus the clock's elapsed nanoseconds, unless a future is already pending. State 5 becomes
     * 4, and any other state is left as is. It is synchronized with restartPing so state and
     * future change together.
     */
    public synchronized void startPing() {
        if (this.state == 1) {
            this.state = 2;
            // A pending future is kept rather than replaced, so a ping is never scheduled twice.
            if ((ScheduledFuture)this.pingFuture == null) {
                this.pingFuture = ((ScheduledExecutorService)this.context).schedule((ChannelFragmentTask)this.pingTask,
                        this.userId - ((PingClock)this.database).elapsed(), TimeUnit.NANOSECONDS);
            }
        } else if (this.state == 5) {
            // No new ping is scheduled here; restartPing schedules it when it sees state 4.
            this.state = 4;
        }

    }

    /**
     * Restarts the clock and updates the state. State 2 becomes 3. States 4 and 5 cancel the
     * future held in filmDao; then 5 returns to 1, while 4 becomes 2 and schedules a new ping
     * after the full userId nanoseconds. States 1 and 3 only restart the clock.
     */
    public synchronized void restartPing() {
        ((PingClock)this.database).running = false;
        ((PingClock)this.database).restart();
        if (this.state == 2) {
            this.state = 3;
        } else if (this.state == 4 || this.state == 5) {
            // The future to cancel is read from filmDao, not from pingFuture.
            Future pendingFuture = ((ScheduledFuture)this.filmDao);
            if (pendingFuture != null) {
                // cancel(false) lets a ping that is already running finish rather than
                // interrupting it.
                pendingFuture.cancel(false);
            }

            if (this.state == 5) {
                this.state = 1;
            } else {
                this.state = 2;
                // Throws IllegalStateException when a ping future is still pending, instead of
                // scheduling a second one.
                com.google.common.base.Preconditions.checkState(((ScheduledFuture)this.pingFuture) == null, "There should be no outstanding pingFuture");
                this.pingFuture = ((ScheduledExecutorService)this.context).schedule((ChannelFragmentTask)this.pingTask,
                        this.userId, TimeUnit.NANOSECONDS);
            }
        }

    }


}
