/*
 * Does nothing unless the current-program display is enabled. It selects stale channels and takes
 * one EpgCache usage snapshot per distinct sourceId. It then fills what it can from ProgramCache
 * for the calendar date of timeMillis and loads the rest in one blocking ChannelEpgRepository
 * call. Each write is skipped when its source's snapshot is no longer valid at write time. Each
 * entry written records the elapsed-realtime check time and the minute bucket that the freshness
 * test compares on the next run.
 */
package app.epg3;

import android.content.Context;
import android.os.SystemClock;
import android.util.LruCache;

import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.EPGEntity;

import app.core.AppInitializer;
import app.core.AppUtils;

import org.threeten.bp.Instant;
import org.threeten.bp.LocalDate;
import org.threeten.bp.ZoneId;
import org.threeten.bp.ZonedDateTime;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function0;
import kotlin.ranges.RangesKt;

/**
 * Fills the shared channel cache with the program airing at timeMillis for each channel, and only
 * for channels whose cached entry is stale. The cache is always keyed by
 * ChannelCacheHelper.toEpgCacheKey(channel).
 */
public final class EpgLoadTask4 implements Function0 {

    public final Context context;
    public final List<ChaineTVEntity> channels;
    public final int providerId;
    /**
     * Wall-clock epoch milliseconds used to pick the airing program, unlike the elapsedRealtime
     * value stored as each entry's check time.
     */
    public final long timeMillis;

    public EpgLoadTask4(Context context, List<ChaineTVEntity> channels, int providerId, long timeMillis) {
        this.context = context;
        this.channels = channels;
        this.providerId = providerId;
        this.timeMillis = timeMillis;
    }

    @Override
    public final Object invoke() {
        LruCache cache = ChannelCacheHelper.cache;
        Context context = this.context;

        if (AppUtils.isShowCurrentProgramEnabled(context)) {
            // elapsedRealtime is monotonic, so the 60-second age check is not thrown off by
            // wall-clock changes.
            long now = SystemClock.elapsedRealtime();
            long timeMillis = this.timeMillis;
            // For example, 125000 ms falls in bucket 2; an entry checked in another minute is
            // stale even if it was checked under 60 seconds ago.
            long minuteBucket = timeMillis / 60000L;
            int providerId = this.providerId;
            ArrayList pendingChannels = new ArrayList<>();

            // Channels whose cached entry is still fresh for this minute are skipped
            for (Object item : this.channels) {
                EpgEntry cached = (EpgEntry) cache.get(ChannelCacheHelper.toEpgCacheKey((ChaineTVEntity) item));
                // An entry is fresh only if it has the same providerId (stored as offset), a valid
                // token, was checked within 60 s, is in the same minute bucket, and either has an
                // empty title or spans timeMillis in [start, end).
                if (cached != null && cached.offset == providerId && EpgCache.isSnapshotValid(cached.token)
                        && now - cached.checkedAt < 60000L && cached.checkedMinute == minuteBucket
                        && (cached.title.length() <= 0 || timeMillis >= cached.start && timeMillis < cached.end)) {
                    continue;
                }
                pendingChannels.add(item);
            }

            if (!pendingChannels.isEmpty()) {
                ArrayList sourceIds = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(pendingChannels, 10));
                for (Object item : pendingChannels) {
                    sourceIds.add(Long.valueOf(((ChaineTVEntity) item).sourceId));
                }
                // Deduplicating means each source's snapshot is taken only once, even when many
                // channels share a sourceId.
                Iterable distinctSourceIds = (Iterable) CollectionsKt.distinct(sourceIds);
                Map snapshots = new LinkedHashMap<>(
                        RangesKt.coerceAtLeast(MapsKt.mapCapacity(CollectionsKt.collectionSizeOrDefault(distinctSourceIds, 10)), 16));
                for (Object sourceId : distinctSourceIds) {
                    // Snapshots are taken before any loading, so a snapshot that becomes invalid
                    // during the load blocks the later writes for that source.
                    snapshots.put(sourceId, EpgCache.getUsageSnapshot(((Number) sourceId).longValue()));
                }

                Instant dateTime = Instant.ofEpochMilli(timeMillis);
                // The zone used to turn timeMillis into the calendar date that ProgramCache is
                // searched under.
                ZoneId zoneId = AppInitializer.getBackend(null);
                LocalDate calendarDate = ZonedDateTime.ofInstant(dateTime, zoneId).toLocalDate();

                ArrayList missingFromSharedCache = new ArrayList<>();
                for (Object item : pendingChannels) {
                    ChaineTVEntity channel = (ChaineTVEntity) item;
                    // Source id 7 and channel id 42 give the key "7_42".
                    String programKey = channel.sourceId + "_" + channel.id;
                    ProgramGuideSchedule cachedProgram = ProgramCache.findCachedEntry(programKey, calendarDate, providerId, timeMillis);
                    // A miss goes to the batch load; a hit whose snapshot is invalid is neither
                    // written nor reloaded.
                    if (cachedProgram == null) {
                        missingFromSharedCache.add(item);
                        continue;
                    }
                    CacheWriteToken tokenSnapshot = (CacheWriteToken) MapsKt.getValue(snapshots, channel.sourceId);
                    if (EpgCache.isSnapshotValid(tokenSnapshot)) {
                        EpgCacheKey cacheKey = ChannelCacheHelper.toEpgCacheKey(channel);
                        String displayTitle = "";
                        // Gap programs are cached with an empty title but their real times, and an
                        // empty title passes the freshness test without the time-range check.
                        if (!cachedProgram.isGap) {
                            String title = cachedProgram.displayTitle;
                            if (title != null) {
                                displayTitle = title;
                            }
                        }
                        cache.put(cacheKey, new EpgEntry(displayTitle, cachedProgram.startsAtMillis,
                                cachedProgram.endsAtMillis, providerId, now, minuteBucket, tokenSnapshot));
                    }
                }

                if (!missingFromSharedCache.isEmpty()) {
                    CurrentProgramsBatchResult response =
                            ChannelEpgRepository.loadEpgSummaryBlocking(timeMillis, context, missingFromSharedCache);
                    // If the thread was interrupted during the load, nothing from the response is
                    // written.
                    if (!Thread.currentThread().isInterrupted()) {
                        for (Object item : missingFromSharedCache) {
                            ChaineTVEntity channel = (ChaineTVEntity) item;
                            CacheWriteToken tokenSnapshot = (CacheWriteToken) MapsKt.getValue(snapshots, channel.sourceId);
                            if (EpgCache.isSnapshotValid(tokenSnapshot)) {
                                EpgCacheKey cacheKey = ChannelCacheHelper.toEpgCacheKey(channel);
                                if (response.failedPlaylistIds.contains(channel.sourceId)) {
                                    // Loading failed: keep a still-valid entry, otherwise cache an empty one-minute entry
                                    EpgEntry current = (EpgEntry) cache.get(cacheKey);
                                    // An existing entry is reused only if it has the same
                                    // provider, still covers timeMillis and holds a valid token;
                                    // reuse keeps its title, times and token and renews only the
                                    // check time and minute.
                                    if (current == null || current.offset != providerId || timeMillis < current.start
                                            || timeMillis >= current.end || !EpgCache.isSnapshotValid(current.token)) {
                                        current = null;
                                    }

                                    EpgEntry refreshed;
                                    if (current != null) {
                                        refreshed = new EpgEntry(current.title, current.start, current.end,
                                                current.offset, now, minuteBucket, current.token);
                                    } else {
                                        // The placeholder covers one minute from timeMillis, e.g.
                                        // [T, T + 60000).
                                        refreshed = new EpgEntry("", timeMillis, timeMillis + 60000L,
                                                providerId, now, minuteBucket, tokenSnapshot);
                                    }

                                    cache.put(cacheKey, refreshed);
                                } else {
                                    Map programs = response.programs;
                                    EPGEntity epg = (EPGEntity) programs.get(new ChannelProgramKey(channel.sourceId, channel.id));
                                    // A channel with no loaded program passes null for both times.
                                    long startMs = ChannelCacheHelper.parseTimestamp(epg != null ? epg.startTime : null);
                                    long endMs = ChannelCacheHelper.parseTimestamp(epg != null ? epg.endTime : null);
                                    String programName;
                                    // The title is blanked when there is no program, the program's
                                    // favorite flag is set, or timeMillis lies outside [start,
                                    // end); the parsed times are stored either way.
                                    if (epg == null || epg.favorite || timeMillis < startMs || timeMillis >= endMs
                                            || (programName = epg.programName) == null) {
                                        programName = "";
                                    }

                                    cache.put(cacheKey, new EpgEntry(programName, startMs, endMs, providerId,
                                            now, minuteBucket, tokenSnapshot));
                                }
                            }
                        }
                    }
                }
            }
        }
        // Function0 requires a return value; Unit signals completion without a result.
        return Unit.INSTANCE;
    }
}
