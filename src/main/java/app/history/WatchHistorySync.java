/*
 * Bundles several unrelated roles into one class: each constructor sets `kind`, stores that role's
 * objects in `owner` and `cache`, and the matching methods cast them back without checking `kind`,
 * so calling a method meant for another role fails with a ClassCastException. The largest role
 * reconciles remote watch history with the local database. `syncWatchHistory` reads stored
 * snapshots, expands each series binding into its episodes, and hands every title or episode to
 * `processBinding`. `processBinding` turns watched marks, un-watch events and paused playback into
 * `recordProgress` calls, which queue a `ProgressSaveTask` on the database. Other roles wrap an
 * EditText for emoji editing, resolve transport backends from manifest metadata, cache glyph
 * checks, forward work start/stop requests to an executor, and wrap an HLS chunk extractor.
 */
package app.history;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.BaseBundle;
import android.text.Editable;
import android.text.Selection;
import android.view.KeyEvent;
import android.widget.EditText;

import androidx.leanback.widget.GeneralHelpers;
import androidx.media3.exoplayer.hls.HlsMediaChunkExtractor;
import androidx.media3.extractor.ExtractorInput;
import androidx.media3.extractor.ExtractorOutput;

import app.ui.StreamKey;

import androidx.work.impl.Processor;
import androidx.work.impl.StartStopToken;

import app.database.dao.MultiCallback;

import app.net.CaptionExtractorOutput;

import com.google.android.datatransport.cct.CctBackendFactory;
import com.google.android.datatransport.runtime.backends.TransportBackendDiscovery;
import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.EpisodeEntity;
import com.albevo.wave_iptv.entity.WatchHistoryEntity;

import editing.CacheState;
import editing.WatcherFactory;

import androidx.constraintlayout.core.PriorityGoalRow;
import entries.SortableEntry;

import androidx.work.impl.utils.taskexecutor.TaskExecutor;
import androidx.work.WorkerParameters;



import androidx.work.impl.utils.StartWorkRunnable;

import app.core.ActivityMessageQueue;
import app.core.ChannelState;
import app.core.MenuCallback;
import app.core.PlaybackStepTask;

import metadata.MetadataTable;

import androidx.work.impl.utils.StopWorkRunnable;


import app.sync.SyncImporter;

import app.dao.AppDaoImpl;
import app.dao.MediaRef;
import app.dao.ProgressSaveTask;
import app.dao.SyncManager;

import app.epg3.SyncTask;

import text.AppVersion;
import androidx.emoji2.text.EmojiSpan;
import text.Callback;

import app.epg.TvHelper;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.nio.ByteBuffer;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import androidx.room.RoomDatabase;
import lastSession.ActionCodes;
import app.util.ArrayUtils;

public final class WatchHistorySync implements MenuCallback, HlsMediaChunkExtractor {
    // Selects which role this instance serves; owner and cache hold that role's state.
    public final int kind;
    public Object owner;
    public Object cache;

    /**
     * Role 10: attaches a `CacheState` text watcher and swaps in the process-wide `WatcherFactory`
     * as the field's editable factory.
     */
    public WatchHistorySync(EditText editText) {
        this.kind = 10;
        this.owner = editText;
        CacheState watcher = new CacheState(editText);
        this.cache = watcher;
        editText.addTextChangedListener(watcher);
        // Double-checked creation under `WatcherFactory.lock`, so concurrent constructors build at
        // most one factory; the inner null test catches a thread that won the race while this one
        // waited.
        if (WatcherFactory.instance == null) {
            Object lock;
            lock = WatcherFactory.lock;
            synchronized (lock) {
                if (WatcherFactory.instance == null) {
                    WatcherFactory factory = new WatcherFactory();
                    try {
                        // Loads the class without initialising it (second argument false); any
                        // failure is swallowed, leaving `watcherClass` unchanged, and the factory
                        // is still created.
                        WatcherFactory.watcherClass = Class.forName("android.text.DynamicLayout$ChangeWatcher", false, WatcherFactory.class.getClassLoader());
                    } catch (Throwable e) {
                    }
                    // Published only after the class lookup, so a thread that sees `instance` also
                    // finds the lookup already attempted.
                    WatcherFactory.instance = factory;
                }
            }
        }
        editText.setEditableFactory(WatcherFactory.instance);
    }

    /**
     * Deletes an entire `EmojiSpan` in one key press and returns true when it did, so the caller
     * can consume the event; any modifier key, a selection range or a missing cursor returns false
     * and leaves the text alone.
     */
    public static boolean deleteSpanAtCursor(Editable editable, KeyEvent event, boolean backward) {
        if (KeyEvent.metaStateHasNoModifiers(event.getMetaState())) {
            int selectionStart = Selection.getSelectionStart(editable);
            int selectionEnd = Selection.getSelectionEnd(editable);
            // Only a collapsed cursor qualifies; -1 means the editable has no selection.
            if (selectionStart != -1 && selectionEnd != -1 && selectionStart == selectionEnd) {
                EmojiSpan[] spans = editable.getSpans(selectionStart, selectionEnd, EmojiSpan.class);
                if (spans != null && spans.length > 0) {
                    for (EmojiSpan span : spans) {
                        int spanStart = editable.getSpanStart(span);
                        int spanEnd = editable.getSpanEnd(span);
                        // A span is removed when the cursor sits at its start while `backward` is
                        // set, or at its end while it is not; the first span that matches wins.
                        if (backward && spanStart == selectionStart || (!backward && spanEnd == selectionStart)) {
                            editable.delete(spanStart, spanEnd);
                            return true;
                        } else if (selectionStart > spanStart && selectionStart < spanEnd) {
                            editable.delete(spanStart, spanEnd);
                            return true;
                        }
                    }
                    return false;
                }
                return false;
            }
            return false;
        }
        return false;
    }

    /**
     * Writes one remote history record with last-writer-wins. A stored row with `updatedAt` 1000
     * is kept against an incoming 1000 and overwritten by 1500; a missing row is created with its
     * key fields filled.
     */
    public static void saveWatchHistory(AppDatabase db, StreamKey key, MediaRef ref, long updatedAt, long lastPositionMs, long totalDurationMs, boolean isFinished, boolean isDeleted) {
        String type = ref.type;
        long contentId = ref.contentId;
        // Any type other than "movie", including "show" or "anime", is stored as "SERIE".
        String dbType = "movie".equals(type) ? "MOVIE" : "SERIE";
        WatchHistoryEntity entity = db.watchHistoryDao().findWatchHistory(key.ownerId, ref.playlistId, dbType, String.valueOf(contentId));
        if (entity == null || entity.updatedAt < updatedAt) {
            if (entity == null) {
                entity = new WatchHistoryEntity();
                entity.userId = key.ownerId;
                entity.playlistId = ref.playlistId;
                entity.contentType = dbType;
                entity.contentId = String.valueOf(contentId);
            }
            entity.updatedAt = updatedAt;
            entity.watchedAt = new Date(updatedAt);
            entity.durationWatched = lastPositionMs;
            entity.totalDuration = totalDurationMs;
            entity.isFinished = isFinished;
            entity.isDeleted = isDeleted;
            // Cleared because the row now matches the remote copy; there is no local change left
            // to upload.
            entity.dirty = false;
            db.watchHistoryDao().saveWatchHistory(entity);
        }
    }

    /**
     * Returns epoch milliseconds, for example 1000 for "1970-01-01T00:00:01Z"; null or malformed
     * text gives 0, which callers read as "no time".
     */
    public static long parseIsoToMillis(String isoTime) {
        try {
            return Instant.parse(isoTime).toEpochMilli();
        } catch (Exception e) {
            return 0L;
        }
    }

    /**
     * Role 1 entry point: reconciles every stored binding, or only the one whose binding key
     * equals that of `mediaRef` when it is non-null. It uses the snapshot store on the
     * `SyncManager` held in `owner`.
     */
    public void syncWatchHistory(StreamKey streamKey, MediaRef mediaRef) throws JSONException {
        SyncManager simklSyncManager = (SyncManager) this.owner;

        SyncImporter snapshotStore = (SyncImporter) simklSyncManager.generation;
        SyncImporter snapshotStore1 = (SyncImporter) simklSyncManager.generation;

        JSONObject activities = snapshotStore.fetchSnapshot(streamKey, "meta", "activities");
        // A missing or unparseable "all" activity time gives 0 and aborts the whole pass before
        // any entry is read.
        long latestActivity = parseIsoToMillis(MediaRef.readTrimmedId(activities, "all"));
        if (latestActivity <= 0) return;

        // Loaded once and shared by every binding, so each `processBinding` call scans the same
        // lists.
        List<JSONObject> playbacks = snapshotStore.listEntries(streamKey, "playback");
        List<JSONObject> allmentals = snapshotStore.listEntries(streamKey, "intents");
        List<JSONObject> bindings = snapshotStore.listEntries(streamKey, "bindings");
        for (JSONObject bindingJson : bindings) {
            MediaRef ref = MediaRef.fromJson(bindingJson);
            String type = ref.type;
            if (mediaRef == null || GeneralHelpers.Companion.buildBindingKey(mediaRef).equals(GeneralHelpers.Companion.buildBindingKey(ref))) {
                long contentId = ref.contentId;
                // Ids must fit a positive int (1..2147483647) and the playlist id must be
                // positive; other bindings are skipped silently.
                if (contentId > 0 && contentId <= 2147483647L && ref.playlistId > 0) {
                    JSONObject watchedJson = ArrayUtils.loadBindingJson(simklSyncManager, streamKey, ref);
                    // Anime bindings are not processed; movies go straight to `processBinding`,
                    // and every other type is expanded per episode.
                    if (!"anime".equals(type)) {
                        if ("movie".equals(type)) {
                            processBinding(streamKey, ref, watchedJson, playbacks, allmentals, latestActivity);
                        } else {
                            // Episodes come from a database query run through `MultiCallback`; the
                            // result is cast to a list of `EpisodeEntity`.
                            List<EpisodeEntity> episodes = (List<EpisodeEntity>) snapshotStore1.queryDatabase(new MultiCallback(this, streamKey, ref, 20));
                            for (EpisodeEntity episode : episodes) {
                                int season = episode.seasonNumber;
                                // Season 0 is accepted, but episode numbers must be at least 1.
                                if (season >= 0) {
                                    int episodeNumber = episode.episodeNumber;
                                    if (episodeNumber > 0) {
                                        processBinding(streamKey, GeneralHelpers.Companion.copyWithEpisode(ref, season, episodeNumber, ref.playlistId, ref.contentId), watchedJson, playbacks, allmentals, latestActivity);
                                    }
                                }
                            }
                            // The follow-up `SyncTask` runs only when this binding's key was in
                            // the `cache` set. Removing the key means a later pass skips it until
                            // the key is added again.
                            if (((HashSet) this.cache).remove(GeneralHelpers.Companion.buildBindingKey(ref))) {
                                snapshotStore1.runInDatabase(streamKey, new SyncTask(this, streamKey, ref, latestActivity, watchedJson, 1));
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Applies remote state for one title or episode; `currentTime` is the account's latest
     * activity time, not the clock. Steps run in order, so a watched mark is queued before any
     * later paused progress for the same item.
     */
    public void processBinding(StreamKey streamKey, MediaRef mediaRef, JSONObject watchedJson, List<JSONObject> playbacks, List<JSONObject> allmentals, long currentTime) throws JSONException {
        String type = mediaRef.type;
        Integer season = mediaRef.season;
        Integer episode = mediaRef.episode;
        SyncManager simklSyncManager = (SyncManager) this.owner;

        // A matching pending intent stops all remote updates. An intent with no season blocks the
        // whole title, one with a season blocks that season, and one with an episode blocks only
        // that episode.
        for (JSONObject activity : allmentals) {
            MediaRef intentRef = MediaRef.fromJson(activity.getJSONObject("media"));
            if (!ArrayUtils.matchesRef(intentRef, mediaRef)) {
                continue;
            }
            Integer historySeason = intentRef.season;
            if (historySeason == null) {
                return;
            }
            if (!historySeason.equals(season)) {
                continue;
            }
            Integer historyEpisode = intentRef.episode;
            if (historyEpisode == null || historyEpisode.equals(episode)) {
                return;
            }
        }

        // Despite the name, this reflects whether the remote watched record marks this item as
        // watched.
        boolean isWatchedLocal = ArrayUtils.isWatched(watchedJson, mediaRef);
        // --- 1. Get remote watch history timestamp ---
        long lastWatchedRemoteTime = 0;
        if (watchedJson != null) {
            if (episode == null) {
                // No episode: get last_watched_at from the root object
                String lastWatched = MediaRef.readTrimmedId(watchedJson, "last_watched_at");
                lastWatchedRemoteTime = parseIsoToMillis(lastWatched);
            } else {
                // Episode: navigate seasons array -> season object -> episodes array -> watched_at
                JSONArray seasons = watchedJson.optJSONArray("seasons");
                if (seasons != null) {
                    // Labelled so the first matching episode exits both loops at once; the time
                    // stays 0 when no season or episode matches.
                    seasonSearch:
                    for (int i = 0; i < seasons.length(); i++) {
                        JSONObject seasonObj = seasons.optJSONObject(i);
                        // `optInt` with -1 keeps entries without a number from matching any real
                        // season.
                        if (seasonObj != null && seasonObj.optInt("number", -1) == season) {
                            JSONArray episodes = seasonObj.optJSONArray("episodes");
                            if (episodes != null) {
                                for (int j = 0; j < episodes.length(); j++) {
                                    JSONObject epObj = episodes.optJSONObject(j);
                                    if (epObj != null && epObj.optInt("number", -1) == episode) {
                                        String watchedAtStr = MediaRef.readTrimmedId(epObj, "watched_at");
                                        lastWatchedRemoteTime = parseIsoToMillis(watchedAtStr);
                                        break seasonSearch;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // --- 2. Extract runtime from watchedJson ---
        long totalDurationMs = 0;
        if (watchedJson != null) {
            JSONObject mediaObj = watchedJson.optJSONObject("movie".equals(type) ? "movie" : "show");
            if (mediaObj != null) {
                long runtimeMinutes = mediaObj.optLong("runtime", 0);
                // Runtime is in minutes and accepted only from 1 to 1439, for example 45 becomes
                // 2,700,000 ms; anything else leaves the duration at 0.
                if (runtimeMinutes > 0 && runtimeMinutes < 1440 /* valid runtime < 24h */) {
                    totalDurationMs = runtimeMinutes * 60L * 1000L;
                }
            }
        }

        // --- 3. Get local mirror state ---
        JSONObject mirrorObj = ((SyncImporter) simklSyncManager.generation).fetchSnapshot(streamKey, "mirror", GeneralHelpers.Companion.buildBindingKey(mediaRef) + ":" + mediaRef.fullKey());
        // True with no remote record or for a movie; for a series it needs "seasons" and a
        // `watched_episodes_count` equal to the result of `e_2.f` on that array.
        boolean isFullyWatched = (watchedJson == null || "movie".equals(type) || (watchedJson.has("seasons") && watchedJson.optInt("watched_episodes_count", -1) == com.bumptech.glide.e_2.f(watchedJson.optJSONArray("seasons"))));
        // Detects an un-watch: the mirror stored watched=true earlier, but the remote record no
        // longer marks the item.
        boolean wasPreviouslyFullyMarked = !isWatchedLocal && isFullyWatched && mirrorObj != null && mirrorObj.optBoolean("watched");

        // --- 4. Watched entries are recorded with 100% progress ---
        if (isWatchedLocal && lastWatchedRemoteTime > 0 && lastWatchedRemoteTime <= System.currentTimeMillis() + 300000L) {
            recordProgress(streamKey, mediaRef, lastWatchedRemoteTime, 100.0, totalDurationMs, true, false);
        }

        // --- 5. Mirror says watched but the remote state no longer does ---
        if (wasPreviouslyFullyMarked) {
            // Reset to 0% at the activity time with the last flag set, which records that the
            // watched state was cleared.
            recordProgress(streamKey, mediaRef, currentTime, 0.0, totalDurationMs, false, true);
        }

        // --- 6. Apply unfinished playback progress ---
        for (JSONObject playRecord : playbacks) {
            String mediaKey;
            // A record without a "movie" or "anime" object is read as a show.
            if (playRecord.has("movie")) {
                mediaKey = "movie";
            } else if (playRecord.has("anime")) {
                mediaKey = "anime";
            } else {
                mediaKey = "show";
            }

            MediaRef playRef = MediaRef.fromSimklIds(playRecord.optJSONObject(mediaKey), mediaKey);
            if (playRef != null && ArrayUtils.matchesRef(playRef, mediaRef)) {
                JSONObject epObj = playRecord.optJSONObject("episode");
                // For episodes, a record must name the same season and number; for a movie every
                // matching record applies.
                if (episode == null || (epObj != null && epObj.optInt("season", -1) == season && epObj.optInt("number", -1) == episode)) {
                    long pausedAt = parseIsoToMillis(MediaRef.readTrimmedId(playRecord, "paused_at"));
                    double progress = playRecord.optDouble("progress", -1.0);

                    // Only update if paused after the last watched time
                    if (pausedAt > lastWatchedRemoteTime && progress > 0.0 && progress < 100.0 && Double.isFinite(progress)) {
                        // Only pauses later than the watched time, with progress strictly between
                        // 0 and 100, are applied. With watched at 1000, a pause at 2000 with 40%
                        // is saved and a pause at 900 is dropped; NaN or missing progress never
                        // passes.
                        recordProgress(streamKey, mediaRef, pausedAt, progress, totalDurationMs, isWatchedLocal, false);
                    }
                }
            }
        }

        // --- 7. Update mirror state. Do not persist an unfinished show as fully watched. ---
        if (isWatchedLocal || isFullyWatched) {
            ((SyncImporter) simklSyncManager.generation).submitSnapshot(streamKey, "mirror", GeneralHelpers.Companion.buildBindingKey(mediaRef) + ":" + mediaRef.fullKey(), new JSONObject().put("watched", isWatchedLocal).put("at", currentTime));
        }
    }

    /**
     * Queues the save on the database thread through the store's `runInDatabase`; nothing is
     * written here.
     */
    public void recordProgress(StreamKey streamKey, MediaRef mediaRef, long timestamp, double progressPercent, long totalDurationMs, boolean fullyWatched, boolean isManuallyMarkedWatched) {
        // Zero or negative times (unparsed dates) and times over 5 minutes in the future are
        // dropped.
        if (timestamp <= 0 || timestamp > System.currentTimeMillis() + 300000L) return;
        SyncManager simklSyncManager = (SyncManager) this.owner;
        ((SyncImporter) simklSyncManager.generation).runInDatabase(streamKey, new ProgressSaveTask(this, mediaRef, streamKey, timestamp, totalDurationMs, fullyWatched, isManuallyMarkedWatched, progressPercent));
    }

    /**
     * Role with an Activity in `owner` and its `ChannelState` in `cache`; completion posts step 7
     * to the main thread without the dispatch guard `onCancel2` uses.
     */
    @Override
    public void onActionComplete() {
        Activity activity = (Activity) this.owner;
        ChannelState state = (ChannelState) this.cache;
        ActivityMessageQueue.postToMain(new PlaybackStepTask(activity, state, 7));
    }

    /**
     * Role 12: maps a backend name to a factory class from the metadata of the
     * `TransportBackendDiscovery` service entry, then instantiates that class reflectively. It
     * returns null for an unknown name or any reflection failure.
     */
    public CctBackendFactory createBackend(String name) {
        // The map is built on the first call only; a failed lookup caches an empty map, so later
        // calls never retry.
        if ((Map) this.cache == null) {
            Context context = (Context) this.owner;

            BaseBundle metaData;
            try {
                PackageManager packageManager = context.getPackageManager();
                if (packageManager != null) {
                    // Flag 128 (`PackageManager.GET_META_DATA`) is needed, or
                    // `serviceInfo.metaData` would be empty.
                    ServiceInfo serviceInfo = packageManager.getServiceInfo(new ComponentName(context, TransportBackendDiscovery.class), 128);
                    if (serviceInfo != null) {
                        metaData = serviceInfo.metaData;
                    } else {
                        metaData = null;
                    }
                } else {
                    metaData = null;
                }
            } catch (PackageManager.NameNotFoundException e) {
                metaData = null;
            }

            Map map;
            if (metaData == null) {
                map = Collections.emptyMap();
            } else {
                HashMap backendMap = new HashMap();
                for (String key : metaData.keySet()) {
                    Object value = metaData.get(key);
                    // Each key "backend:<class>" with a string value lists backend names.
                    // "backend:a.b.Factory" = "one, two" maps both one and two to a.b.Factory, and
                    // substring(8) strips the prefix.
                    if ((value instanceof String) && key.startsWith("backend:")) {
                        // Limit -1 keeps empty pieces from trailing commas; `isEmpty` then skips
                        // them, and a name listed twice keeps the last key seen.
                        for (String part : ((String) value).split(",", -1)) {
                            String trimmed = part.trim();
                            if (!trimmed.isEmpty()) {
                                backendMap.put(trimmed, key.substring(8));
                            }
                        }
                    }
                }
                map = backendMap;
            }
            this.cache = map;
        }

        String className = (String) ((Map) this.cache).get(name);
        if (className == null) {
            return null;
        }

        try {
            // Needs a public no-argument constructor and a subclass of `CctBackendFactory`;
            // otherwise the catches below return null.
            return (CctBackendFactory) Class.forName(className).asSubclass(CctBackendFactory.class).getDeclaredConstructor(new Class[0]).newInstance(new Object[0]);
        } catch (ClassNotFoundException e) {
            new StringBuilder("Class ").append(className).append(" is not found.");
            return null;
        } catch (IllegalAccessException e) {
            new StringBuilder("Could not instantiate ").append(className).append(".");
            return null;
        } catch (InstantiationException e) {
            new StringBuilder("Could not instantiate ").append(className).append(".");
            return null;
        } catch (NoSuchMethodException e) {
            "Could not instantiate ".concat(className);
            return null;
        } catch (InvocationTargetException e) {
            "Could not instantiate ".concat(className);
            return null;
        }
    }

    /**
     * Role 6: reports whether the paint in the cached `AppVersion` can draw characters `start` to
     * `end - 1`, caching the answer in `callback.glyphState` (0 unchecked, 1 no, 2 yes), so each
     * callback is measured at most once.
     */
    public boolean hasGlyphForRange(CharSequence charSequence, int start, int end, Callback callback) {
        if (callback.glyphState == 0) {
            AppVersion appVersion = (AppVersion) this.cache;

            MetadataTable table = callback.table();
            int fieldOffset = table.fieldOffset(8);
            if (fieldOffset != 0) {
                table.data.getShort(fieldOffset + table.position);
            }
            appVersion.getClass();
            ThreadLocal threadLocal = AppVersion.builders;
            // One builder per thread, reused and cleared each call, so concurrent callers never
            // share buffers.
            if (threadLocal.get() == null) {
                threadLocal.set(new StringBuilder());
            }
            StringBuilder sb = (StringBuilder) threadLocal.get();
            sb.setLength(0);
            // Copies the range one char at a time; start 3 and end 5 yields chars 3 and 4, and an
            // empty range tests "".
            while (start < end) {
                sb.append(charSequence.charAt(start));
                start++;
            }
            String text = sb.toString();
            callback.glyphState = appVersion.paint.hasGlyph(text) ? 2 : 1;
        }
        return callback.glyphState == 2;
    }

    /**
     * Role 9: starts the work for the token by running a `StartWorkRunnable` against the
     * `Processor` on the executor's task thread.
     */
    public void schedule(StartStopToken cacheEntry, WorkerParameters.RuntimeExtras runtimeExtras) {
        StartWorkRunnable task = new StartWorkRunnable((Processor) this.owner, cacheEntry, runtimeExtras);
        ((TaskExecutor) this.cache).executeOnTaskThread(task);
    }

    public void scheduleAt(StartStopToken cacheEntry, int loadType) {
        // Fails fast with a NullPointerException for a null token before anything is queued.
        cacheEntry.getClass();
        ((TaskExecutor) this.cache).executeOnTaskThread(new StopWorkRunnable((Processor) this.owner, cacheEntry, false, loadType));
    }

    /**
     * Role 5: wraps the output so caption tracks pass through `CaptionExtractorOutput`, and keeps
     * the wrapper so a truncated segment can reset it.
     */
    @Override // androidx.media3.exoplayer.hls.HlsMediaChunkExtractor
    public void init(ExtractorOutput extractorOutput) {
        CaptionExtractorOutput captionExtractorOutput = new CaptionExtractorOutput(extractorOutput);
        this.cache = captionExtractorOutput;
        ((HlsMediaChunkExtractor) this.owner).init(captionExtractorOutput);
    }

    @Override // androidx.media3.exoplayer.hls.HlsMediaChunkExtractor
    public boolean isPackedAudioExtractor() {
        // These queries and `read` forward straight to the wrapped extractor.
        return ((HlsMediaChunkExtractor) this.owner).isPackedAudioExtractor();
    }

    @Override // androidx.media3.exoplayer.hls.HlsMediaChunkExtractor
    public boolean isReusable() {
        return ((HlsMediaChunkExtractor) this.owner).isReusable();
    }

    @Override // androidx.media3.exoplayer.hls.HlsMediaChunkExtractor
    public void onTruncatedSegmentParsed() {
        // Null until `init` runs, so a truncation reported before `init` only reaches the wrapped
        // extractor.
        CaptionExtractorOutput captionExtractorOutput = (CaptionExtractorOutput) this.cache;
        if (captionExtractorOutput != null) {
            captionExtractorOutput.resetCaptionTracks();
        }
        ((HlsMediaChunkExtractor) this.owner).onTruncatedSegmentParsed();
    }

    @Override // androidx.media3.exoplayer.hls.HlsMediaChunkExtractor
    public boolean read(ExtractorInput extractorInput) throws IOException {
        return ((HlsMediaChunkExtractor) this.owner).read(extractorInput);
    }

    @Override // androidx.media3.exoplayer.hls.HlsMediaChunkExtractor
    public HlsMediaChunkExtractor recreate() {
        // The fresh wrapper has no caption output until its own `init` call.
        return new WatchHistorySync(((HlsMediaChunkExtractor) this.owner).recreate());
    }

    @Override
    public String toString() {
        // Role 14 prints the nine `values` of the `SortableEntry` in `owner` between brackets,
        // then the entry itself; with a null owner the values are skipped.
        switch (this.kind) {
            case 14 -> {
                SortableEntry entry = (SortableEntry) this.owner;
                String text = "[ ";
                if (entry != null) {
                    for (int i = 0; i < 9; i++) {
                        text = ActionCodes.newBuilder(text).append(((SortableEntry) this.owner).values[i]).append(" ").toString();
                    }
                }
                return ActionCodes.appendSuffix(text, "] ").append((SortableEntry) this.owner).toString();
            }
            default -> {
                return super.toString();
            }
        }
    }

    @Override
    public void onCancel2() {
        Activity activity = (Activity) this.owner;
        ChannelState state = (ChannelState) this.cache;
        Map map = ActivityMessageQueue.pendingMessages;
        synchronized (map) {
            // The check and the flag are set under the queue's lock. Only the first caller for a
            // live, uncancelled state still registered for this activity gets past, and the post
            // then happens outside the lock.
            if (map.get(activity) != state || state.cancelled || state.dispatched) {
                return;
            }
            state.dispatched = true;
        }
        ActivityMessageQueue.postToMain(new PlaybackStepTask(activity, state, 6));
    }

    // The constructor taking only a kind is called by nothing: WatchHistorySyncUnbuiltKinds.

    public WatchHistorySync(SyncManager simklSyncManager) {
        // Role 1: the `HashSet` collects binding keys that `syncWatchHistory` consumes.
        this.kind = 1;
        this.cache = new HashSet();
        this.owner = simklSyncManager;
    }

    public WatchHistorySync(RoomDatabase loginLauncherForRequest) {
        this.kind = 8;
        this.owner = loginLauncherForRequest;
        // Identity-based set: members are compared by reference, so equal but distinct objects are
        // all kept.
        Set newSetFromMap = Collections.newSetFromMap(new IdentityHashMap());
        newSetFromMap.getClass();
        this.cache = newSetFromMap;
    }

    /**
     * Role 14 stores its argument in `cache`; `toString` reads `owner`.
     */
    public WatchHistorySync(PriorityGoalRow sessionHolder) {
        this.kind = 14;
        this.cache = sessionHolder;
    }

    public WatchHistorySync(Processor cacheConfig, TaskExecutor executor) {
        this.kind = 9;
        // The `getClass` calls throw at construction for a null processor or executor instead of
        // later on the task thread.
        cacheConfig.getClass();
        executor.getClass();
        this.owner = cacheConfig;
        this.cache = executor;
    }

    /**
     * Role 12: the null `cache` tells `createBackend` to build the backend map on first use.
     */
    public WatchHistorySync(Context context) {
        this.kind = 12;
        this.cache = null;
        this.owner = context;
    }

    /**
     * `hasGlyphForRange` reads the third argument back from `cache`.
     */
    public WatchHistorySync(AppDaoImpl appDao, TvHelper tvHelper, AppVersion xmlParser) {
        this.kind = 6;
        this.owner = appDao;
        this.cache = xmlParser;
    }

    public WatchHistorySync(HlsMediaChunkExtractor extractor) {
        this.kind = 5;
        this.owner = extractor;
    }

    /**
     * Sets any kind with raw owner and cache values; the caller must match the types the chosen
     * role's methods cast to.
     */
    public WatchHistorySync(Object owner, Object cache, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.cache = cache;
    }
}
