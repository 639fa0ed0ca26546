/*
 * Searches one playlist's EPG for programs whose titles match a query and returns a single page of
 * programs that pass parental and category filtering. searchEpg reads raw matches in batches of up
 * to 100 rows, from the full-text index or, when the first index page is empty, from the DAO's
 * LIKE search. For each batch it resolves and filters the channels, loads the schedule for every
 * day the hits touch through EpgDayScheduleLoader, and maps each hit to the first scheduled
 * program found for its id. parseTimestamp turns start and end strings into epoch millis for that
 * day bucketing, and buildCacheKey joins the timezone offset with per-playlist usage snapshots.
 */
package app.epg3;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.EPGDao;
import com.albevo.wave_iptv.EPGEntity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CancellationException;

import coroutines.CoroutineLauncher;
import org.threeten.bp.format.DateTimeFormatter;
import org.threeten.bp.Instant;
import org.threeten.bp.OffsetDateTime;
import org.threeten.bp.ZonedDateTime;
import org.threeten.bp.ZoneId;
import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;
import kotlin.text.StringsKt;
import app.groups.ParentalFilter;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.CoroutineDispatcher;
import app.core.AppInitializer;
import app.core.EpgTimezone;
import app.core.SearchIndexManager;
import app.core.XmltvDateParser;
import org.threeten.bp.LocalDate;

public abstract class EpgSearchHelper {

    /**
     * Parses a fourteen-digit date-time followed by a space and a numeric offset such as +0100.
     * parseTimestamp relies on normalizeDate to produce exactly this shape.
     */
    public static final DateTimeFormatter DATE_FORMAT = DateTimeFormatter.ofPattern("yyyyMMddHHmmss Z");

    @NonNull
    public static String buildCacheKey(Context context, @NonNull List<Long> playlistIds) {
        // The key starts with the EPG timezone offset, or 0 when context is null. It then adds one
        // '|'-prefixed usage snapshot per distinct playlist id in ascending order, so the lists
        // [3, 1, 3] and [1, 3] produce the same key.
        StringBuilder sb = new StringBuilder();
        sb.append(context != null ? EpgTimezone.getOffsetMillis(context) : 0L);
        for (long pid : CollectionsKt.sorted(CollectionsKt.distinct(playlistIds))) {
            sb.append('|').append(EpgCache.getUsageSnapshot(pid));
        }
        return sb.toString();
    }

    @Nullable
    public static Long parseTimestamp(@Nullable String date) {
        // Null, empty or whitespace-only input returns null without attempting a parse.
        if (date == null || StringsKt.isBlank(date)) return null;
        try {
            String parsedDate = XmltvDateParser.normalizeDate(date);
            OffsetDateTime snap = OffsetDateTime.parse(parsedDate, DATE_FORMAT);
            // Reading the local date-time together with its own offset gives the absolute instant,
            // so 12:00 at +0100 becomes 11:00 UTC. Any parse failure lands in the catch and
            // returns null, and callers skip that entry.
            return snap.toLocalDateTime().toInstant(snap.getOffset()).toEpochMilli();
        } catch (Throwable e) {
            return null;
        }
    }

    @NonNull
    public static List<EPGEntity> searchEpg(
            @NonNull Context context,
            long userId,
            long playlistId,
            @NonNull String query, int searchMode,
            @Nullable Set<Long> allowedCategoryIds,
            int offset,
            int pageSize
    ) {

        // A non-null but empty category set means no category is permitted, so it returns empty. A
        // null set means there is no category restriction.
        if (pageSize <= 0 || offset < 0 || userId <= 0 || playlistId <= 0
                || (allowedCategoryIds != null && allowedCategoryIds.isEmpty()))
            return CollectionsKt.emptyList();

        AppDatabase db = AppDatabase.getInstance(context.getApplicationContext());
        ParentalFilter ctx = ParentalFilter.createForUser(db, userId);
        // The parental filter is checked here and again at the return, so if it becomes inactive
        // mid-search the collected results are discarded.
        if (!ctx.isActive()) return CollectionsKt.emptyList();

        SearchIndexManager ftsManager = SearchIndexManager.getInstance(context.getApplicationContext());

        // Whitespace is trimmed first, then '%' at either end, so "  %news% " becomes "news" and
        // the LIKE pattern "%news%". The blank check follows the pattern build, so a query made
        // only of '%' returns empty.
        String trimmed = StringsKt.trim(StringsKt.trim(query).toString(), '%');
        String like = kotlin.collections.unsigned.CommonHelpers.concat("%", trimmed, "%");
        if (StringsKt.isBlank(trimmed)) return CollectionsKt.emptyList();

        List<EPGEntity> batch;
        long offsetMillis = EpgTimezone.getOffsetMillis(context);
        ZoneId zoneId = AppInitializer.getBackend(context);

        ArrayList<EPGEntity> result = new ArrayList<>(pageSize);
        // Holds (index, programName) pairs across all batches, so a program reached through
        // several hits is returned only once.
        HashSet<Pair<Integer, String>> seen = new HashSet<>();

        boolean useFts = true;
        // page is a row offset, not a page number: it grows by each batch's size and is passed as
        // the SQL OFFSET or to searchEntries. skipped counts unique programs passed over while
        // honoring offset.
        int page = 0;
        int skipped = 0;

        while (result.size() < pageSize) {

            // Interruption is checked once per batch and surfaces as a CancellationException.
            if (Thread.currentThread().isInterrupted()) {
                throw new CancellationException();
            }
            batch = null;

            // Full-text search first; falls back to LIKE paging when the first FTS page is empty
            if (useFts) {
                String pt = SearchIndexManager.buildMatchQuery(trimmed, new String[]{"title"});
                // An empty match expression counts as an empty first page, which forces the LIKE
                // fallback.
                if (pt.isEmpty()) {
                    batch = Collections.emptyList();
                } else {
                    try {
                        EPGDao dao = ftsManager.database.epgDao();
                        // Fetches at most 100 rows, newest start first, with id breaking ties. A
                        // query exception leaves batch null.
                        batch = dao.findEntriesByQuery(new androidx.sqlite.db.SimpleSQLiteQuery("SELECT e.* FROM epg e INNER JOIN epg_fts ON epg_fts.content_id = e.id AND epg_fts.playlist_id = e.playlistId WHERE epg_fts MATCH ? AND e.playlistId = ? ORDER BY e.start DESC, e.id DESC LIMIT ? OFFSET ?",
                                new Object[]{pt, playlistId, 100, page}));
                    } catch (Exception ignored) {}
                }
            }

            // Only the first page can trigger the fallback. Once the index has produced rows, a
            // later empty or failed page ends the loop instead of switching to LIKE. After a
            // switch, page is still 0, so LIKE paging starts at the beginning.
            if (page == 0 && (batch == null || batch.isEmpty())) useFts = false;

            if (useFts) {
                if (batch == null) batch = CollectionsKt.emptyList();
            } else batch = db.epgDao().searchEntries(searchMode, page, playlistId, like);

            if (batch.isEmpty()) break;
            page += batch.size();

            // Both the channel key and the search title of every hit are collected as lookup keys.
            // They are trimmed, lowercased with the ROOT locale, stripped of empties and
            // de-duplicated before findByIdsList.
            ArrayList<String> channelKeys = new ArrayList<>();
            for (EPGEntity entity : batch) {
                String channelKey = entity.channelKey;
                if (channelKey == null) {
                    channelKey = "";
                }
                channelKeys.addAll(CollectionsKt.listOf(channelKey, entity.searchTitle));
            }
            ArrayList<String> loweredKeys = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(channelKeys, 10));
            for (String key : channelKeys) {
                loweredKeys.add(StringsKt.trim(key).toString().toLowerCase(Locale.ROOT));
            }
            ArrayList<String> nonEmptyKeys = new ArrayList<>();
            for (String key : loweredKeys) {
                if (key.length() > 0) {
                    nonEmptyKeys.add(key);
                }
            }
            List<String> normalizedTitles = CollectionsKt.distinct(nonEmptyKeys);

            List<ChaineTVEntity> channels = db.channelDao().findByIdsList(normalizedTitles, userId, playlistId);

            List<ChaineTVEntity> filtered = new ArrayList<>();
            for (ChaineTVEntity chan : channels) {
                if (ctx.isAllowed(chan)) {
                    // A channel passes when the parental filter allows it and either no category
                    // set was given, its lastSeen is null, or lastSeen is in the set.
                    if (allowedCategoryIds == null || chan.lastSeen == null || allowedCategoryIds.contains(chan.lastSeen))
                        filtered.add(chan);
                }
            }
            // With no allowed channel, a batch shorter than 100 means the source is exhausted, so
            // the loop stops. Otherwise it moves to the next batch, because page has already
            // advanced.
            if (filtered.isEmpty()) { if (batch.size() < 100) break; continue; }

            // Each program goes into the bucket of every day it touches, plus today when it spans today
            Map<LocalDate, List<EPGEntity>> dateBuckets = new LinkedHashMap<>();

            for (EPGEntity entity : batch) {
                Long startMs = parseTimestamp(entity.startTime);
                if (startMs == null) continue;
                Long endMs = parseTimestamp(entity.endTime);
                // Hits with unparsable times or a zero or negative duration are skipped.
                if (endMs == null || endMs <= startMs) continue;

                LocalDate startDate = ZonedDateTime.ofInstant(Instant.ofEpochMilli(startMs + offsetMillis), zoneId).toLocalDate();
                // Subtracting 1 ms keeps a program that ends exactly at midnight off the next day,
                // so a 23:00–00:00 program lands only in its start day. The offset is applied
                // before converting to the zone.
                LocalDate endDate = ZonedDateTime.ofInstant(Instant.ofEpochMilli(endMs - 1L + offsetMillis), zoneId).toLocalDate();
                LinkedHashSet<LocalDate> dates = SetsKt.linkedSetOf(startDate, endDate);
                LocalDate today = LocalDate.now(zoneId);
                // linkedSetOf collapses start and end when they fall on the same day. A middle day
                // of a program spanning three days is added only when it is today.
                if (!today.isBefore(startDate) && !today.isAfter(endDate))
                    dates.add(today);

                for (LocalDate date : dates) {
                    List<EPGEntity> list = dateBuckets.get(date);
                    if (list == null) { list = new ArrayList<>(); dateBuckets.put(date, list); }
                    list.add(entity);
                }
            }

            Map<Long, Map<Integer, EPGEntity>> programsByChannel = new HashMap<>();

            for (Map.Entry<LocalDate, List<EPGEntity>> entry : dateBuckets.entrySet()) {
                LocalDate date = entry.getKey();
                HashSet<Long> targetChannelIds = new HashSet<>();
                // Collects the hits' id values, which then filter loaded programs by prog.id.
                for (EPGEntity en : entry.getValue()) targetChannelIds.add(en.id);

                CoroutineDispatcher defaultDispatcher = Dispatchers.getDefault();
                // Blocks this thread on the IO dispatcher once per bucketed day, passing the
                // filtered channels and that date to the loader.
                Map<Long, List<EPGEntity>> grouped = (Map<Long, List<EPGEntity>>)
                        CoroutineLauncher.runBlocking(
                                Dispatchers.getIO(),
                                new EpgDayScheduleLoader(filtered, context, date, null)
                        );

                for (List<EPGEntity> progList : grouped.values()) {
                    for (EPGEntity prog : progList) {
                        if (!targetChannelIds.contains(prog.id) || !ctx.isAllowed(prog)) continue;
                        Map<Integer, EPGEntity> chMap = programsByChannel.get(prog.id);
                        if (chMap == null) { chMap = new LinkedHashMap<>(); programsByChannel.put(prog.id, chMap); }
                        // putIfAbsent keeps the first program seen for each index, shifted by the
                        // EPG offset.
                        chMap.putIfAbsent(prog.index, EpgShifter.shiftEntity(prog, offsetMillis));
                    }
                }
            }

            for (EPGEntity entity : batch) {
                Map<Integer, EPGEntity> channelProgs = programsByChannel.get(entity.id);
                if (channelProgs == null) continue;
                Collection<EPGEntity> pVal = channelProgs.values();
                if (pVal == null) continue;
                // Takes the earliest-inserted program, since chMap is a LinkedHashMap.
                EPGEntity program = CollectionsKt.firstOrNull(pVal);
                if (program == null) continue;

                // De-duplication happens before offset counting, so offset counts unique programs.
                // Survivors take timestamp, searchTitle and category from the raw hit.
                if (!seen.add(TuplesKt.to(program.index, program.programName != null ? program.programName : ""))) continue;
                program.timestamp = entity.timestamp;
                program.searchTitle = entity.searchTitle;
                program.category = entity.category;

                // With offset 20 and pageSize 20, the first 20 unique programs are passed over and
                // the 21st to 40th are returned.
                if (skipped++ < offset) continue;

                result.add(program);
                if (result.size() == pageSize) break;
            }

            if (result.size() == pageSize) break;
            // A batch shorter than 100 rows means no further rows exist.
            if (batch.size() < 100) break;
        }

        return ctx.isActive() ? result : CollectionsKt.<EPGEntity>emptyList();
    }
}
