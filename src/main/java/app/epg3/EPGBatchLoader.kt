/*
 * Builds per-channel programme-guide schedules for one time window from guide rows stored in the
 * app database, and hands them to the EPG cache. refreshPrograms cancels the previous load, merges
 * the channel lists, works out the window bounds as formatted text, and launches a BatchSyncJob on
 * the loader's scope. That job calls back into the internal members, each of which forwards to the
 * companion function of the same work. loadChannelOverrides turns the playlist's linked sources,
 * per-channel source overrides, manual aliases and fixed tvg ids into an EpgSourceSelectionPolicy.
 * buildChannelPrograms uses that policy to decide which rows belong to a channel, rank competing
 * sources, cut overlaps, and split or retitle entries before they are cached.
 */
package app.epg3

import android.database.sqlite.SQLiteDatabaseLockedException
import app.epg2.EpgSortComparator
import com.albevo.wave_iptv.AppDatabase
import com.albevo.wave_iptv.EPGEntity
import com.albevo.wave_iptv.dao.PlaylistEpgSourceDao
import com.albevo.wave_iptv.entity.ChannelTvgIdOverrideEntity
import com.albevo.wave_iptv.entity.EpgChannelSourceOverrideEntity
import com.albevo.wave_iptv.entity.EpgManualChannelMapEntity
import com.albevo.wave_iptv.entity.PlaylistEpgSourceEntity
import java.util.Calendar
import java.util.GregorianCalendar
import java.util.Locale
import java.util.Objects
import java.util.TimeZone
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.threeten.bp.Instant
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalDateTime
import org.threeten.bp.LocalTime
import org.threeten.bp.ZoneId
import org.threeten.bp.ZoneOffset
import org.threeten.bp.ZonedDateTime
import org.threeten.bp.format.DateTimeFormatter
import app.core.AppInitializer

/**
 * The loader reads through the given database. When no scope is passed, it owns a scope built on a
 * SupervisorJob and Dispatchers.IO, so a failed load does not cancel sibling coroutines of that
 * scope.
 */
class EPGBatchLoader(
    private val database: AppDatabase,
    scope: CoroutineScope? = null,
) {
    /**
     * Job from the latest refreshPrograms call, kept so the next call can cancel it before it
     * starts its own.
     */
    private var loadJob: Job? = null
    /**
     * Writes window bounds as fourteen digits followed by a space and a numeric zone offset.
     * Bounds are always formatted at UTC, so the offset part comes out as +0000.
     */
    private val formatter: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyyMMddHHmmss Z")
    private val tag = "EPGBatchLoader"
    /**
     * Exposed to callers through getBatchSize; it is not read anywhere else in this class.
     */
    internal val batchSize = 32
    /**
     * Read only through getInitialBackoffMs. retryWithBackoff in this class starts from its own 50
     * ms wait instead.
     */
    private val initialBackoffMs = 300L
    /**
     * Two hours. In buildChannelPrograms, a non-gap entry longer than this is cut into two-hour
     * chunks; for example, five hours becomes chunks of 2, 2 and 1 hours.
     */
    private val maxProgramSpanMs = 7_200_000L
    /**
     * Two hours, the same split limit applied to gap entries (those whose isGap is true).
     */
    private val epgSafetySpanMs = 7_200_000L
    /**
     * Five minutes. A hole of at least 1 ms but under five minutes before a non-gap entry marks a
     * channel's list so that it is sent through mergeSchedules.
     */
    private val minGapMs = 300_000L

    // Matches a trailing "- Part N" suffix in several languages.
    private val partSuffixPattern =
        Regex(
            pattern =
                "\\s*-\\s*(Partie|Part|Parte|Teil|Dio|Bölüm|Sección|Seccion|Sezione|Часть|Parça)\\s*\\d+$",
            option = RegexOption.IGNORE_CASE,
        )
    /**
     * Cleared when a new refresh begins and set again just before its job is launched.
     */
    internal val running = AtomicBoolean(false)
    /**
     * Every launch in this class goes through this scope.
     */
    private val scope: CoroutineScope = scope ?: CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * Starts a new background load and returns its Job. Window bounds, the merged channel list and
     * the cache token are all computed here on the calling thread. Only the coroutine body runs on
     * Dispatchers.IO, where a BatchSyncJob built from these values runs. channelKey and
     * onProgramLoaded are not called here; they are only handed on to that job.
     */
    fun refreshPrograms(
        playlistId: Long,
        groupId: Long,
        now: LocalDate,
        channels: List<GuideChannelItem>,
        upcomingChannels: List<GuideChannelItem>,
        windowHours: Int,
        halfHourSlots: Int,
        cacheUsageSnapshot: CacheWriteToken?,
        includeUpcoming: Boolean,
        channelKey: (Any?) -> Unit,
        onProgramLoaded: (Any?) -> Unit,
    ): Job {
        // Cancelling the previous job first means at most the newest load this loader started is
        // still tracked in loadJob.
        loadJob?.cancel(null)
        loadJob = null
        running.set(false)

        // The visible channels come first, in order. Upcoming channels are appended only when
        // their channelId has not been seen yet, so a channel in both lists appears once. Every
        // element is cast to SimpleChannel.
        val allChannels = ArrayList<BaseItem>()
        allChannels.addAll(channels)
        val seen = HashSet<String>()
        channels.forEach { seen.add((it as SimpleChannel).channelId) }
        upcomingChannels.forEach { upcomingChannel ->
            if (seen.add((upcomingChannel as SimpleChannel).channelId)) {
                allChannels.add(upcomingChannel)
            }
        }

        running.set(true)

        // The zone that decides where the window's day begins comes from
        // AppInitializer.getBackend.
        val snapshotStartTimezone: ZoneId = AppInitializer.getBackend(null)
        // The window runs from the start of `now` in that zone to the start of the next day plus
        // halfHourSlots hours. For example, a halfHourSlots of 6 gives a 30-hour window.
        val usageWindowStart = now.atStartOfDay(snapshotStartTimezone).toInstant()
        val usageWindowEnd = now.plusDays(1L)
            .atStartOfDay(snapshotStartTimezone)
            .plusHours(halfHourSlots.toLong())
            .toInstant()

        // windowHours times 60, minus the zone's current UTC offset in seconds. For example,
        // windowHours 3 in a +01:00 zone gives 180 − 3600 = −3420 seconds, which moves both bounds
        // 57 minutes earlier.
        val shiftSeconds =
            windowHours * 60L - snapshotStartTimezone.rules.getOffset(Instant.now()).totalSeconds
        val snapshotStart = usageWindowStart.plusSeconds(shiftSeconds)
        val snapshotEnd = usageWindowEnd.plusSeconds(shiftSeconds)
        // Both shifted bounds are printed in UTC with the pattern above, giving the start and end
        // text used in the guide query.
        val startParam = formatter.format(ZonedDateTime.ofInstant(snapshotStart, ZoneOffset.UTC))
        val endParam = formatter.format(ZonedDateTime.ofInstant(snapshotEnd, ZoneOffset.UTC))

        // The caller's token is used when one is given; otherwise the playlist's current token
        // comes from EpgCache.
        val usageSnapshot = cacheUsageSnapshot ?: EpgCache.getUsageSnapshot(playlistId)

        // All values computed above are captured by the BatchSyncJob, whose run() executes inside
        // the coroutine. Nothing in this body reads loadJob or running.
        val job = scope.launch(Dispatchers.IO) {
            with(BatchSyncJob(
                playlistId,
                groupId,
                now,
                channels,
                upcomingChannels,
                windowHours,
                halfHourSlots,
                this@EPGBatchLoader,
                usageSnapshot,
                allChannels,
                includeUpcoming,
                startParam,
                endParam,
                snapshotStartTimezone,
                usageWindowStart,
                usageWindowEnd,
                channelKey,
                onProgramLoaded,
            )) { run() }
        }
        // Stored so the next refreshPrograms call can cancel this load.
        loadJob = job
        return job
    }

    /**
     * Builds the source policy for a playlist. It returns EMPTY for a non-positive id, or when the
     * playlist cannot be found, because the owner lookup then falls back to −1. Every query below
     * is scoped by both owner and playlist.
     */
    fun loadChannelOverrides(playlistId: Long): EpgSourceSelectionPolicy {
        if (playlistId <= 0L) return EpgSourceSelectionPolicy.EMPTY
        // A missing playlist, or a missing owner, is turned into −1 so that the next check can
        // reject it.
        val userOwnerId = database.playlistDao().findByKey(playlistId)?.userOwnerId ?: -1L
        if (userOwnerId <= -1L) return EpgSourceSelectionPolicy.EMPTY

        val linkDao: PlaylistEpgSourceDao = database.playlistEpgSourceDao()
        // The count includes disabled links, so enforceTaggedSourceFilter can be true while no
        // source is ranked.
        val linkCount = linkDao.countByPlaylist(userOwnerId, playlistId)

        // Enabled sources are ranked 1, 2, ... in the order they are linked.
        val sourceIds = (linkDao.findSourcesByPlaylist(userOwnerId, playlistId) as List<PlaylistEpgSourceEntity?>)
            .asSequence()
            .filterNotNull()
            .filter { it.enabled && it.sourceId > 0 }
            .mapNotNull { link -> if (link.sourceId > 0L) link.sourceId else null }
            .distinct()
            .mapIndexed { index, sourceId -> sourceId to (index + 1) }
            .toMap()

        // Per-channel preferred sources. Null rows, non-positive channel ids and non-positive
        // source ids are dropped. If two rows name the same local channel, toMap keeps the later
        // one.
        val localOverrides = (database.epgChannelSourceOverrideDao().getOverrides(userOwnerId, playlistId) as List<EpgChannelSourceOverrideEntity?>)
            .mapNotNull { row ->
                val localId = row?.localChannelId?.toInt() ?: return@mapNotNull null
                if (localId <= 0 || row.preferredSourceId <= 0L) return@mapNotNull null
                localId to ChannelSourceOverride(row.preferredSourceId, row.strictMode)
            }
            .toMap(HashMap())

        // Manual aliases. The source channel id is trimmed and lowercased, and empty ids are
        // dropped. Aliases are grouped per local channel into a LinkedHashSet, which keeps
        // first-seen order and drops exact duplicates.
        val manualChannelMaps = (database.epgManualChannelMapDao().getMappings(userOwnerId, playlistId) as List<EpgManualChannelMapEntity?>)
            .mapNotNull { row ->
                val localId = row?.localChannelId?.toInt() ?: return@mapNotNull null
                if (localId <= 0 || row.sourceId <= 0L) return@mapNotNull null
                val sourceChannelId = row.sourceChannelId
                    ?.trim()
                    ?.lowercase(Locale.ROOT)
                    ?.takeIf(String::isNotEmpty)
                    ?: return@mapNotNull null
                localId to SourceChannelAlias(row.sourceId, sourceChannelId)
            }
            .groupBy({ it.first }, { it.second })
            .mapValues { entry -> entry.value.toCollection(LinkedHashSet()) }

        // Fixed tvg ids are trimmed and lowercased. If several rows name the same local channel,
        // associate keeps the last one. A blank id is stored as an empty string, which
        // resolveTvgId then returns as the channel's id.
        val channelTvgIdOverrides = (database.channelTvgIdOverrideDao().getTvgIdOverrides(userOwnerId, playlistId) as List<ChannelTvgIdOverrideEntity>)
            .associate { row ->
                row.localChannelId to row.tvgId.trim().lowercase(Locale.ROOT)
            }

        // enforceTaggedSourceFilter is true as soon as any link row exists, even if none of them
        // is enabled.
        return EpgSourceSelectionPolicy(
            enabledSourceOrderById = sourceIds,
            overrideByLocalChannelId = localOverrides,
            aliasesByLocalChannelId = manualChannelMaps,
            enforceTaggedSourceFilter = linkCount > 0,
            fixedTvgIdsByLocalChannelId = channelTvgIdOverrides,
        )
    }

    // The members BatchSyncJob calls on its loader; each hands on to the static of the same work below.
    /** Time a batch loop may run before it yields the thread to other coroutines. */
    internal val yieldIntervalMs = 50L

    /**
     * Throws LoadCancelledException(0) once the cache token is no longer valid, which lets the job
     * stop between steps.
     */
    internal fun validateSource(snapshot: CacheWriteToken) = requireValidSource(this, snapshot)

    /**
     * Loads the source policy, retrying while the database reports it is locked or busy.
     */
    internal suspend fun retryWithBackoff(playlistId: Long): EpgSourceSelectionPolicy =
        EPGBatchLoader.retryWithBackoff(this, playlistId)

    /**
     * The channel list is cast to List<GuideChannelItem> without a check. Each element is later
     * cast to SimpleChannel, so any other element type fails there.
     */
    @Suppress("UNCHECKED_CAST")
    internal fun loadProgramsForChannels(
        playlistId: Long,
        groupId: Long,
        now: LocalDate,
        windowHours: Int,
        halfHourSlots: Int,
        channels: List<BaseItem>,
        includeUpcoming: Boolean,
    ): LinkedHashMap<String, List<ProgramGuideSchedule>> =
        EPGBatchLoader.loadProgramsForChannels(
            this, playlistId, groupId, now, windowHours, halfHourSlots, channels as List<GuideChannelItem>, includeUpcoming,
        )

    /**
     * Returns the resolved tvg id first, then the channel's manual alias ids, with no duplicates.
     */
    internal fun sourceKeysFor(channel: BaseItem, sourcePolicy: EpgSourceSelectionPolicy): List<String> =
        tvgIdsForChannel(channel as GuideChannelItem, sourcePolicy)

    /**
     * Queries the guide rows for these tvg ids between the two formatted bounds, on
     * Dispatchers.IO.
     */
    internal suspend fun fetchMissingPrograms(
        playlistId: Long,
        tvgIds: List<String>,
        startParam: String,
        endParam: String,
    ): List<EPGEntity> = fetchEpgData(this, playlistId, tvgIds, startParam, endParam)

    /**
     * Converts the fetched rows into clipped, ranked and cleaned schedules keyed by channelId.
     * isActive is polled so that a cancelled job stops mid-conversion.
     */
    @Suppress("UNCHECKED_CAST")
    internal fun parsePrograms(
        epgEntities: List<EPGEntity>,
        channels: List<BaseItem>,
        snapshotTimezone: ZoneId,
        windowStart: Instant,
        windowEnd: Instant,
        tzOffsetSeconds: Int,
        sourcePolicy: EpgSourceSelectionPolicy,
        isActive: () -> Boolean,
    ): LinkedHashMap<String, MutableList<ProgramGuideSchedule>> =
        buildChannelPrograms(
            this, epgEntities, channels as List<GuideChannelItem>, snapshotTimezone, windowStart, windowEnd,
            tzOffsetSeconds, sourcePolicy, isActive,
        )

    /**
     * Returns false when the token is stale, true when there is nothing to write, and otherwise
     * whatever the cache refresh returns.
     */
    internal suspend fun writePrograms(
        playlistId: Long,
        groupId: Long,
        now: LocalDate,
        windowHours: Int,
        halfHourSlots: Int,
        programs: LinkedHashMap<String, out List<ProgramGuideSchedule>>,
        snapshot: CacheWriteToken,
    ): Boolean = writeBatchToCache(this, playlistId, groupId, now, windowHours, halfHourSlots, programs, snapshot)

    /**
     * For each channel, the programme airing at [windowStartMs], keyed by the local channel id. The
     * caller has already moved [windowStartMs] by the time offset and shifts the copies it returns.
     * A row matches a channel through the channel's tvg ids (overrides and manual aliases included, the
     * resolved id first); when several rows match one key, the last one wins.
     */
    @Suppress("UNUSED_PARAMETER")
    internal suspend fun loadEpgForChannelWindow(
        playlistId: Long,
        channels: List<SimpleChannel>,
        windowStartMs: Long,
        windowHours: Int,
        timeOffsetMs: Long,
        payloadOffsetMinutes: Int,
    ): Map<Int, EPGEntity> {
        // With no channels, there is no policy load and no query.
        if (channels.isEmpty()) return emptyMap()
        // The policy decides each channel's keys; fixed tvg ids and manual aliases add keys beyond
        // the channel's own tvg id.
        val sourcePolicy = retryWithBackoff(playlistId)
        // Each channel keeps its own ordered key list, while the query uses the distinct union of
        // all keys, so only one database call is made.
        val keysByChannel = channels.map { it to collectTvgIds(it, sourcePolicy) }
        val tvgIds = keysByChannel.flatMap { it.second }.distinct()
        // Channels without any tvg id or alias produce no query.
        if (tvgIds.isEmpty()) return emptyMap()
        // The stored times are compared as text, so both bounds use the stored format; the window is
        // the one second starting at windowStartMs.
        val startParam = formatter.format(ZonedDateTime.ofInstant(Instant.ofEpochMilli(windowStartMs), ZoneOffset.UTC))
        // The end bound is one second after the start, so the query only asks for rows around that
        // instant.
        val endParam = formatter.format(ZonedDateTime.ofInstant(Instant.ofEpochMilli(windowStartMs + 1_000L), ZoneOffset.UTC))
        // The same query path is used as for batch loads.
        val rows = fetchEpgData(this, playlistId, tvgIds, startParam, endParam)

        // Rows that overlap windowStartMs are grouped by trimmed, lowercased channelKey; rows with
        // a blank key are dropped.
        val rowsByKey = HashMap<String, MutableList<EPGEntity>>()
        for (row in rows) {
            // A parsed value of 0 or less counts as unreadable. Together with an end not after the
            // start, that drops the row below.
            val s = ChannelEpgRepository.parseTimestamp(row.startTime)
            val e = ChannelEpgRepository.parseTimestamp(row.endTime)
            // Start is inclusive and end exclusive, as on the per-channel path.
            if (s <= 0L || e <= s || s > windowStartMs || e <= windowStartMs) continue
            val key = row.channelKey?.trim()?.lowercase(Locale.ROOT).orEmpty()
            if (key.isNotEmpty()) rowsByKey.getOrPut(key) { ArrayList() }.add(row)
        }

        // Results are keyed by local channel id. Channels whose id cannot be resolved are left
        // out.
        val out = HashMap<Int, EPGEntity>()
        for ((channel, keys) in keysByChannel) {
            val channelId = resolveChannelId(channel) ?: continue
            // The resolved tvg id comes first in keys, so it is preferred over the aliases.
            keys.firstNotNullOfOrNull { key -> rowsByKey[key.trim().lowercase(Locale.ROOT)]?.lastOrNull() }
                ?.let { out[channelId] = it }
        }
        return out
    }

    companion object {

        /**
         * The loader argument is not read. An invalid token stops the write before the cache is
         * touched.
         */
        @JvmStatic
        suspend fun writeBatchToCache(
            loader: EPGBatchLoader,
            playlistId: Long,
            groupId: Long,
            now: LocalDate,
            windowHours: Int,
            halfHourSlots: Int,
            programs: LinkedHashMap<String, out List<ProgramGuideSchedule>>,
            snapshot: CacheWriteToken,
        ): Boolean {
            if (!EpgCache.isSnapshotValid(snapshot)) return false
            if (programs.isEmpty()) return true
            return EpgCache.refreshIfStale(playlistId, groupId, now, windowHours, programs, snapshot, halfHourSlots)
        }

        /**
         * Gathers schedules that are already cached. Entries from ProgramCache, keyed by
         * channelId, come first. When includeUpcoming is false, the stored EPG window also fills
         * channels that are still missing. Channels found in neither source are simply absent from
         * the result.
         */
        @JvmStatic
        fun loadProgramsForChannels(
            loader: EPGBatchLoader,
            playlistId: Long,
            groupId: Long,
            now: LocalDate,
            windowHours: Int,
            halfHourSlots: Int,
            allChannels: List<GuideChannelItem>,
            includeUpcoming: Boolean,
        ): LinkedHashMap<String, List<ProgramGuideSchedule>> {
            val out = LinkedHashMap<String, List<ProgramGuideSchedule>>()
            out.putAll(
                ProgramCache.getCachedEntries(
                    allChannels.map { channel -> (channel as SimpleChannel).channelId },
                    now,
                    windowHours,
                    halfHourSlots,
                ) as Map<String, List<ProgramGuideSchedule>>,
            )
            // The stored EPG window is only consulted for loads that exclude upcoming channels.
            if (!includeUpcoming) {
                val cached = EpgCache.getCachedEpg(playlistId, groupId, now, windowHours, false, halfHourSlots)
                if (cached != null) {
                    for (channel in allChannels) {
                        val channelKey = (channel as SimpleChannel).channelId
                        if (!out.containsKey(channelKey)) {
                            val existing = cached[channelKey]
                            // Cached lists made up only of placeholders are not reused.
                            if (existing != null && existing.any { !it.isGap }) {
                                out[channelKey] = existing
                            }
                        }
                    }
                }
            }
            return out
        }

        /**
         * Turns raw guide rows into one schedule list per channel, keyed by channelId, in the
         * order of `channels`. Rows are indexed by key and matched to a channel through its tvg
         * ids and aliases, then filtered and de-duplicated by source policy. Each row is parsed,
         * clipped to the window, shifted by the offset, and ranked. Ranked sources are overlaid so
         * that lower-ranked ones only fill uncovered time. Over-long entries are split and "Part
         * N" titles are trimmed. Lists with overlaps or short holes go through mergeSchedules.
         */
        @JvmStatic
        fun buildChannelPrograms(
            loader: EPGBatchLoader,
            epgEntities: List<EPGEntity>,
            channels: List<GuideChannelItem>,
            snapshotTimezone: ZoneId,
            windowStart: Instant,
            windowEnd: Instant,
            tzOffsetSeconds: Int,
            sourcePolicy: EpgSourceSelectionPolicy,
            isActive: () -> Boolean,
        ): LinkedHashMap<String, MutableList<ProgramGuideSchedule>> {
            val output = LinkedHashMap<String, MutableList<ProgramGuideSchedule>>()
            // tzOffsetSeconds times 60, minus the zone's current offset, in milliseconds. For
            // example, 120 in a +01:00 zone gives (7200 − 3600) × 1000 = 3,600,000 ms. Window
            // bounds are moved back by this amount for clipping, and schedule times are moved
            // forward by it.
            val tzOffsetMillis =
                (tzOffsetSeconds * 60L - snapshotTimezone.rules.getOffset(Instant.now()).totalSeconds) * 1000L
            val windowStartMillis = windowStart.toEpochMilli()
            val windowEndMillis = windowEnd.toEpochMilli()
            // One non-lenient UTC calendar is reused for every parse in this call. Because it is
            // non-lenient, an impossible day such as the 31st of a 30-day month throws instead of
            // rolling over.
            val calendar = GregorianCalendar(TimeZone.getTimeZone("UTC")).apply { isLenient = false }
            // Keyed by trimmed text. A null result is cached too, so a bad timestamp is only
            // parsed once per call.
            val memo = HashMap<String, ParsedEpgTimestamp?>(maxOf(16, epgEntities.size * 2))
            // The calendar parser is used until its first result disagrees with the exact parser.
            var useCalendarParse = true
            // Only the first successful calendar parse is cross-checked against parseTimestampRaw;
            // later results are trusted unless that check failed.
            var calendarChecked = false
            val programsByEpgKey = HashMap<String, MutableList<EPGEntity>>()

            // Returns epoch milliseconds for a "yyyyMMddHHmmss ±hhmm" string, or null for blank or
            // unreadable text.
            fun parseTimestamp(rawTime: String?): ParsedEpgTimestamp? {
                var parsed: ParsedEpgTimestamp? = null
                if (rawTime != null && !rawTime.isBlank()) {
                    val value = rawTime.trim()
                    // containsKey is used rather than a null check, so cached null results are
                    // returned as well.
                    if (memo.containsKey(value)) return memo[value]
                    if (useCalendarParse) {
                        // Fields are read from fixed positions 0–14. A string that is too short,
                        // or has a non-digit in a field, gives −1 for that field.
                        val year = parseDigits(0, 4, value)
                        val month = parseDigits(4, 6, value)
                        val day = parseDigits(6, 8, value)
                        val hour = parseDigits(8, 10, value)
                        val minute = parseDigits(10, 12, value)
                        val second = parseDigits(12, 14, value)
                        // These are range checks only. Day 31 of a shorter month passes here, and
                        // the non-lenient calendar then throws, leaving parsed null.
                        if (
                            year >= 0 &&
                            month in 1..12 &&
                            day in 1..31 &&
                            hour in 0..23 &&
                            minute in 0..59 &&
                            second in 0..59
                        ) {
                            try {
                                calendar.clear()
                                calendar.set(Calendar.YEAR, year)
                                calendar.set(Calendar.MONTH, month - 1)
                                calendar.set(Calendar.DAY_OF_MONTH, day)
                                calendar.set(Calendar.HOUR_OF_DAY, hour)
                                calendar.set(Calendar.MINUTE, minute)
                                calendar.set(Calendar.SECOND, second)
                                calendar.set(Calendar.MILLISECOND, 0)
                                // The offset is subtracted to reach UTC. For example, "+0200"
                                // gives 7200 s, so a local 12:00 becomes 10:00 UTC.
                                val timezoneOffsetMillis = parseOffsetSeconds(value) * 1_000L
                                parsed = ParsedEpgTimestamp(calendar.timeInMillis - timezoneOffsetMillis)
                            } catch (_: Exception) {
                            }
                        }
                        // If the exact parser disagrees on the first success, the calendar path is
                        // turned off for the rest of this call, and the exact result is used.
                        if (parsed != null && !calendarChecked) {
                            val fallbackParsed = parseTimestampRaw(value)
                            calendarChecked = true
                            if (fallbackParsed != parsed) {
                                useCalendarParse = false
                                parsed = fallbackParsed
                            }
                        } else if (parsed == null) {
                            // When the calendar path rejected the text or threw, the exact parser
                            // gets a second try.
                            parsed = parseTimestampRaw(value)
                        }
                    } else {
                        parsed = parseTimestampRaw(value)
                    }
                    // Stored even when parsed is null.
                    memo[value] = parsed
                }
                return parsed
            }

            // Each row is indexed under its channelKey and, when different, under its lowercased
            // subtitle. This means a row can be reached through either value, and the same row can
            // come back twice for one channel.
            for (entity in epgEntities) {
                val tvgKey = entity.channelKey?.trim()?.lowercase(Locale.ROOT).orEmpty()
                val channelKey = entity.subtitle.trim().lowercase(Locale.ROOT)
                if (tvgKey.isNotEmpty()) {
                    programsByEpgKey.getOrPut(tvgKey) { ArrayList() }.add(entity)
                }
                if (channelKey.isNotEmpty() && channelKey != tvgKey) {
                    programsByEpgKey.getOrPut(channelKey) { ArrayList() }.add(entity)
                }
            }

            // Cancellation is checked once per channel here, and every 64 rows in the parsing loop
            // below.
            for (channel in channels) {
                if (!isActive()) throw CancellationException("EPG conversion cancelled")
                val candidateTvgIds = collectTvgIds(channel, sourcePolicy)
                // Rows are collected for every key of the channel, resolved tvg id first.
                var rawPrograms: List<EPGEntity> = candidateTvgIds.flatMap { key -> programsByEpgKey[key].orEmpty() }

                if (rawPrograms.isNotEmpty()) {
                    // distinct removes rows that were reached through both the key and the
                    // subtitle index. The filter then keeps only rows that really belong to this
                    // channel.
                    val matchedPrograms = rawPrograms
                        .distinct()
                        .filterTo(ArrayList<EPGEntity>()) { entity ->
                            val epgKey = entity.channelKey?.trim()?.lowercase(Locale.ROOT).orEmpty()
                            if (epgKey.isEmpty()) return@filterTo false
                            val channelId = resolveChannelId(channel)
                            // The row's timestamp is read as its source id. Null counts as 0,
                            // which means the row carries no source tag.
                            val channelSourceId = entity.timestamp ?: 0L
                            val channelTitle = entity.subtitle.trim().lowercase(Locale.ROOT).ifEmpty { epgKey }
                            // Only the manual aliases whose source matches this row's source
                            // apply.
                            val manualAliases = channelId?.let { key ->
                                sourcePolicy.aliasesByLocalChannelId[key]
                            }.orEmpty().filter { alias -> alias.sourceId == channelSourceId }
                            // Without such aliases, the row must match the resolved tvg id. With a
                            // fixed tvg id, only the subtitle counts. For example, with a fixed
                            // "abc", a row whose subtitle is "abc" matches, while a row whose key
                            // alone is "abc" does not.
                            if (manualAliases.isEmpty()) {
                                val channelAlias = resolveTvgId(channel, sourcePolicy)
                                val hasOverride = channelId != null &&
                                    sourcePolicy.fixedTvgIdsByLocalChannelId.containsKey(channelId)
                                return@filterTo if (hasOverride) {
                                    channelAlias.isNotEmpty() && channelTitle == channelAlias
                                } else {
                                    channelAlias.isNotEmpty() && (epgKey == channelAlias || channelTitle == channelAlias)
                                }
                            }
                            // With aliases, the row matches when its subtitle equals an alias
                            // channel id. It also matches when its subtitle is empty and its key
                            // equals the resolved tvg id.
                            manualAliases.any { alias -> alias.channelId == channelTitle } ||
                                entity.subtitle.isEmpty() && epgKey == resolveTvgId(channel, sourcePolicy)
                        }
                    if (matchedPrograms.isEmpty()) {
                        rawPrograms = emptyList()
                    } else {
                        // Rows are then filtered by source rank and by the channel's override, if
                        // it has one.
                        val exactPreference = sourcePolicy.enabledSourceOrderById
                        val channelId = resolveChannelId(channel)
                        val overridePreference = channelId?.let { key ->
                            sourcePolicy.overrideByLocalChannelId[key]
                        }
                        // No ranked source. A strict override leaves nothing; otherwise, if any
                        // source link exists, only untagged rows remain; otherwise every matched
                        // row stays.
                        if (exactPreference.isEmpty()) {
                            rawPrograms = if (overridePreference?.strictMode == true) {
                                emptyList()
                            } else if (sourcePolicy.enforceTaggedSourceFilter) {
                                matchedPrograms.filter { entity -> (entity.timestamp ?: 0L) <= 0L }
                            } else {
                                matchedPrograms
                            }
                        } else if (matchedPrograms.any { entity -> (entity.timestamp ?: 0L) > 0L }) {
                            // Without an override, rows from tagged but unranked sources are
                            // dropped whenever any such row is present. Untagged rows are kept.
                            if (overridePreference == null) {
                                val rankedPrograms: ArrayList<EPGEntity> = if (
                                    matchedPrograms.any { entity ->
                                        val sourceId = entity.timestamp ?: 0L
                                        sourceId > 0L && !exactPreference.containsKey(sourceId)
                                    }
                                ) {
                                    matchedPrograms.filterTo(ArrayList<EPGEntity>()) { entity ->
                                        val sourceId = entity.timestamp ?: 0L
                                        sourceId <= 0L || exactPreference.containsKey(sourceId)
                                    }
                                } else {
                                    matchedPrograms
                                }
                                // Only when two rows share the same start|end text is
                                // dedupeEntities run.
                                rawPrograms = if (rankedPrograms.size > 1 && hasDuplicateKeys(rankedPrograms)) {
                                    dedupeEntities(rankedPrograms, null, sourcePolicy)
                                } else {
                                    rankedPrograms
                                }
                            } else {
                                // With an override, rows from unranked sources are always dropped.
                                // Strict mode then keeps only the preferred source. For example,
                                // with preferred source 7, a row from ranked source 3 and an
                                // untagged row are both removed.
                                val strictOverride = overridePreference.strictMode
                                val rankedPrograms = matchedPrograms.filterTo(ArrayList<EPGEntity>()) { entity ->
                                    val sourceId = entity.timestamp ?: 0L
                                    if (sourceId > 0L && !exactPreference.containsKey(sourceId)) return@filterTo false
                                    if (sourceId <= 0L) return@filterTo !strictOverride
                                    if (!strictOverride) return@filterTo true
                                    sourceId == overridePreference.preferredSourceId
                                }
                                rawPrograms = if (rankedPrograms.size > 1 && hasDuplicateKeys(rankedPrograms)) {
                                    dedupeEntities(rankedPrograms, overridePreference, sourcePolicy)
                                } else {
                                    rankedPrograms
                                }
                            }
                        } else if (overridePreference?.strictMode == true) {
                            // Every matched row is untagged, so a strict override leaves the
                            // channel empty.
                            rawPrograms = emptyList()
                        } else {
                            rawPrograms = matchedPrograms
                        }
                    }
                }

                // The override is looked up again here and only passed to sourcePriority. The
                // strictMode flag is read inside that function.
                val channelId = resolveChannelId(channel)
                val strictOverride = if (channelId != null) {
                    sourcePolicy.overrideByLocalChannelId[channelId]
                } else {
                    null
                }

                val parsedEntries = ArrayList<SourceRankedSchedule>(rawPrograms.size)
                for ((index, entity) in rawPrograms.withIndex()) {
                    if (index % 64 == 0 && !isActive()) throw CancellationException("EPG conversion cancelled")
                    // A row whose times cannot be parsed, or whose build throws, is skipped
                    // without stopping the channel.
                    try {
                        val startRaw = parseTimestamp(entity.startTime) ?: continue
                        val endRaw = parseTimestamp(entity.endTime) ?: continue
                        // Clipping is done in provider UTC against window bounds shifted back by
                        // the offset. For example, a row starting 30 minutes before the shifted
                        // start is clipped to that start.
                        val clippedStart = maxOf(startRaw.providerUtcMillis, windowStartMillis - tzOffsetMillis)
                        val clippedEnd = minOf(endRaw.providerUtcMillis, windowEndMillis - tzOffsetMillis)
                        // A row lying fully outside the window, or with zero or negative length,
                        // is dropped.
                        if (clippedEnd <= clippedStart) continue

                        val program = SimpleProgram(
                            entity.id.toString(),
                            entity.description ?: "",
                            "",
                            entity.programName,
                            channel as? SimpleChannel,
                            entity.extra,
                        )
                        // Displayed times are the clipped values plus the offset, while the raw
                        // clipped values are kept as original and provider times.
                        val schedule = ProgramGuideSchedule(
                            entity.id,
                            clippedStart + tzOffsetMillis,
                            clippedEnd + tzOffsetMillis,
                            OriginalTimes(clippedStart, clippedEnd),
                            true,
                            entity.programName,
                            program,
                            (channel as SimpleChannel).logoUrl,
                            channel.videoUrl,
                            entity.favorite,
                            clippedStart,
                            clippedEnd,
                        )
                        // Lower numbers win when sources are overlaid below.
                        val priority = sourcePriority(entity.timestamp, strictOverride, sourcePolicy)
                        parsedEntries.add(SourceRankedSchedule(schedule, priority))
                    } catch (exception: Exception) {
                        Objects.toString(candidateTvgIds)
                    }
                }

                // Without ranked sources, or with one entry at most, rows are kept as parsed.
                // Otherwise they are overlaid by rank.
                val merged: List<ProgramGuideSchedule> = when {
                    sourcePolicy.enabledSourceOrderById.isEmpty() -> parsedEntries.map { it.schedule }
                    parsedEntries.size <= 1 -> parsedEntries.map { it.schedule }
                    else -> {
                        // Higher ranked sources claim their time first; later ones only fill the gaps.
                        val rankOrder = EpgSortComparator(
                            EpgSortComparator(EpgSortComparator(AscendingFieldComparator(1), 4), 7),
                            5,
                        )
                        val prioritySorted = ArrayList<ProgramGuideSchedule>()
                        // Sorted, disjoint intervals already claimed by a higher-ranked row.
                        val acceptedIntervals = ArrayList<ScheduleInterval>()
                        // Each non-gap row, taken in rankOrder, only contributes the parts not yet
                        // covered. For example, an accepted row at 0–60 min leaves only 60–120 of
                        // a later row at 30–120.
                        val priorityChannels = parsedEntries.asSequence()
                            .filter { row -> !row.schedule.isGap }
                            .sortedWith(rankOrder)
                        for (channelRow in priorityChannels) {
                            if (!isActive()) throw CancellationException("EPG source overlay cancelled")
                            for (slice in subtractOverlaps(channelRow.schedule, acceptedIntervals)) {
                                prioritySorted.add(slice)
                                addInterval(slice.startsAtMillis, slice.endsAtMillis, acceptedIntervals)
                            }
                        }
                        // Gap rows run after all non-gap rows, so they only fill time no real
                        // programme has claimed.
                        val fallbackSorted = ArrayList<ProgramGuideSchedule>()
                        val fallbackChannels = parsedEntries.asSequence()
                            .filter { row -> row.schedule.isGap }
                            .sortedWith(rankOrder)
                        for (channelRow in fallbackChannels) {
                            if (!isActive()) throw CancellationException("EPG source overlay cancelled")
                            for (slice in subtractOverlaps(channelRow.schedule, acceptedIntervals)) {
                                fallbackSorted.add(slice)
                                addInterval(slice.startsAtMillis, slice.endsAtMillis, acceptedIntervals)
                            }
                        }
                        (prioritySorted + fallbackSorted).sortedWith(
                            EpgSortComparator(EpgSortComparator(AscendingFieldComparator(2), 8), 6),
                        )
                    }
                }

                // This pass splits over-long entries, strips "Part N" suffixes, and detects
                // overlaps or short holes. A copy is only made once the first entry needs
                // changing.
                var schedules = merged
                if (schedules.isNotEmpty()) {
                    // Stays null while no entry needs a rebuild. At that point the earlier entries
                    // are copied into it unchanged.
                    var outputList: ArrayList<ProgramGuideSchedule>? = null
                    var duplicateOrOverlap = false
                    // Long.MIN_VALUE marks that no entry has been seen yet, so the first entry
                    // skips the overlap checks.
                    var lastStart = Long.MIN_VALUE
                    var lastEnd = Long.MIN_VALUE

                    for ((index, entry) in schedules.withIndex()) {
                        val start = entry.startsAtMillis
                        val end = entry.endsAtMillis
                        val duration = end - start
                        val titleRaw = entry.displayTitle
                        // Gap entries and programmes have separate limits, although both are two
                        // hours.
                        val spanLimit = if (entry.isGap) loader.epgSafetySpanMs else loader.maxProgramSpanMs
                        // Over-long entries, untrimmed titles and "Part N" titles are rebuilt.
                        val shouldRebuild = !(
                            duration > 0L && duration <= spanLimit &&
                                (titleRaw == null || titleRaw == titleRaw.trim()) &&
                                (
                                    titleRaw == null || titleRaw.isBlank() || titleRaw.indexOf('-') < 0 ||
                                        !loader.partSuffixPattern.containsMatchIn(titleRaw)
                                    )
                            )

                        if (shouldRebuild && outputList == null) {
                            outputList = ArrayList(schedules.size + 4)
                            for (previous in 0 until index) {
                                outputList.add(schedules[previous])
                            }
                        }

                        // An entry that needs no rebuild passes through as a single-item list.
                        val active: List<ProgramGuideSchedule> = if (shouldRebuild) {
                            val providerStarts = entry.providerStartUtcMillis
                            val providerEnds = entry.providerEndUtcMillis
                            val baseId = entry.id
                            var resolvedTitle: String
                            // For example, "News - Part 2" becomes "News". If stripping would
                            // leave nothing, the trimmed title is kept.
                            if (titleRaw != null && !titleRaw.isBlank()) {
                                resolvedTitle = titleRaw.trim()
                                if (resolvedTitle.indexOf('-') >= 0) {
                                    val cleaned = loader.partSuffixPattern.replace(resolvedTitle, "").trim()
                                    if (cleaned.isNotEmpty()) {
                                        resolvedTitle = cleaned
                                    }
                                }
                            } else {
                                resolvedTitle = ""
                            }
                            // A blank result falls back to the raw title, then to the program's
                            // channelName, then to an empty string.
                            if (resolvedTitle.isBlank()) {
                                resolvedTitle = titleRaw ?: ((entry.program as SimpleProgram?)?.channelName ?: "")
                            }

                            // A gap entry within its limit is only retitled, and copied only when
                            // the title actually changed.
                            if (entry.isGap) {
                                if (duration <= loader.epgSafetySpanMs) {
                                    if (resolvedTitle != titleRaw) {
                                        listOf(entry.copy(displayTitle = resolvedTitle))
                                    } else {
                                        listOf(entry)
                                    }
                                } else {
                                    // For example, a five-hour gap becomes 0–2h, 2–4h and 4–5h,
                                    // with ids baseId, baseId×1000+2 and baseId×1000+3.
                                    val chunks = ArrayList<ProgramGuideSchedule>()
                                    var intervalStart = start
                                    var chunkCount = 1
                                    while (intervalStart < end) {
                                        val intervalEnd = minOf(intervalStart + loader.epgSafetySpanMs, end)
                                        val chunkId = if (chunkCount == 1) baseId else baseId * 1000 + chunkCount
                                        val chunkProviderStart =
                                            if (providerStarts != null) intervalStart - start + providerStarts else intervalStart
                                        val chunkProviderEnd =
                                            if (providerEnds != null) providerEnds - (end - intervalEnd) else intervalEnd
                                        chunks.add(
                                            entry.copy(
                                                id = chunkId,
                                                startsAtMillis = intervalStart,
                                                endsAtMillis = intervalEnd,
                                                originalTimes = OriginalTimes(intervalStart, intervalEnd),
                                                displayTitle = resolvedTitle,
                                                providerStartUtcMillis = chunkProviderStart,
                                                providerEndUtcMillis = chunkProviderEnd,
                                            ),
                                        )
                                        chunkCount++
                                        intervalStart = intervalEnd
                                    }
                                    chunks
                                }
                            } else if (duration <= loader.maxProgramSpanMs) {
                                if (resolvedTitle != titleRaw) {
                                    listOf(entry.copy(displayTitle = resolvedTitle))
                                } else {
                                    listOf(entry)
                                }
                            } else {
                                // Non-gap entries are split the same way, but null provider times
                                // stay null in each chunk.
                                val chunks = ArrayList<ProgramGuideSchedule>()
                                val program = entry.program as SimpleProgram?
                                var chunkCount = 1
                                var intervalStart = start
                                while (intervalStart < end) {
                                    val intervalEnd = minOf(intervalStart + loader.maxProgramSpanMs, end)
                                    val chunkProviderStart: Long? = providerStarts?.let { intervalStart - start + it }
                                    val chunkProviderEnd: Long? = providerEnds?.let { it - (end - intervalEnd) }
                                    val chunkId = if (chunkCount == 1) baseId else 1000 * baseId + chunkCount
                                    // With a SimpleProgram, the chunk is built fresh with
                                    // isGap false; otherwise the entry is copied.
                                    val chunk = if (program != null) {
                                        val chunkStartInstant = Instant.ofEpochMilli(intervalStart)
                                        val chunkEndInstant = Instant.ofEpochMilli(intervalEnd)
                                        ProgramGuideSchedule(
                                            chunkId,
                                            chunkStartInstant.toEpochMilli(),
                                            chunkEndInstant.toEpochMilli(),
                                            OriginalTimes(chunkStartInstant.toEpochMilli(), chunkEndInstant.toEpochMilli()),
                                            entry.isClickable,
                                            resolvedTitle ?: "No program",
                                            program,
                                            entry.channelLogoUrl,
                                            entry.videoUrl,
                                            false,
                                            chunkProviderStart,
                                            chunkProviderEnd,
                                        )
                                    } else {
                                        entry.copy(
                                            id = chunkId,
                                            startsAtMillis = intervalStart,
                                            endsAtMillis = intervalEnd,
                                            originalTimes = OriginalTimes(intervalStart, intervalEnd),
                                            displayTitle = resolvedTitle,
                                            providerStartUtcMillis = chunkProviderStart,
                                            providerEndUtcMillis = chunkProviderEnd,
                                        )
                                    }
                                    chunks.add(chunk)
                                    chunkCount++
                                    intervalStart = intervalEnd
                                }
                                chunks
                            }
                        } else {
                            listOf(entry)
                        }

                        // Each emitted item is checked against the item emitted before it,
                        // including chunks of the same entry.
                        val rebuilt = outputList
                        if (rebuilt != null) {
                            for (scheduleEntry in active) {
                                val scheduleStart = scheduleEntry.startsAtMillis
                                val scheduleEnd = scheduleEntry.endsAtMillis
                                // An item whose end is not after its start also marks the list for
                                // merging.
                                if (scheduleEnd <= scheduleStart) {
                                    duplicateOrOverlap = true
                                }
                                if (lastStart != Long.MIN_VALUE) {
                                    // An item that starts before the previous start or end counts
                                    // as an overlap.
                                    if (scheduleStart < lastStart || scheduleStart < lastEnd) {
                                        duplicateOrOverlap = true
                                    }
                                    val gap = scheduleStart - lastEnd
                                    // For example, a 3-minute hole before a programme marks the
                                    // list; a 0- or 5-minute hole does not.
                                    if (!scheduleEntry.isGap && 1L <= gap && gap < loader.minGapMs) {
                                        duplicateOrOverlap = true
                                    }
                                }
                                rebuilt.add(scheduleEntry)
                                lastStart = scheduleStart
                                lastEnd = scheduleEntry.endsAtMillis
                            }
                        } else {
                            // Same checks as above, for an entry that passed through unchanged.
                            if (lastStart != Long.MIN_VALUE) {
                                if (start < lastStart || start < lastEnd) {
                                    duplicateOrOverlap = true
                                }
                                val gap = start - lastEnd
                                if (!entry.isGap && 1L <= gap && gap < loader.minGapMs) {
                                    duplicateOrOverlap = true
                                }
                            }
                            lastStart = start
                            lastEnd = end
                        }
                    }

                    val resultList = outputList
                    if (resultList != null) {
                        schedules = resultList
                    }
                    // The list is only passed to GuideScheduleUtils.mergeSchedules when an overlap
                    // or short hole was found.
                    if (duplicateOrOverlap) {
                        schedules = GuideScheduleUtils.mergeSchedules(schedules) as List<ProgramGuideSchedule>
                    }
                }
                // Channels that end up with no rows still get an empty list under their channelId.
                output[(channel as SimpleChannel).channelId] = schedules.toMutableList()
            }
            return output
        }

        /**
         * The loader argument is not read.
         */
        @JvmStatic
        fun requireValidSource(loader: EPGBatchLoader, snapshot: CacheWriteToken) {
            if (!EpgCache.isSnapshotValid(snapshot)) throw LoadCancelledException(0)
        }

        @JvmStatic
        fun getBatchSize(loader: EPGBatchLoader): Int {
            return loader.batchSize
        }

        @JvmStatic
        fun getInitialBackoffMs(loader: EPGBatchLoader): Long {
            return loader.initialBackoffMs
        }

        @JvmStatic
        suspend fun fetchEpgData(
            loader: EPGBatchLoader,
            playlistId: Long,
            tvgIds: List<String>,
            startParam: String,
            endParam: String,
        ): List<EPGEntity> =
            // The guide's programmes (with their descriptions) of these tvg ids that overlap the window.
            withContext(Dispatchers.IO) {
                // tvgIds are passed through as given. Callers in this class pass trimmed,
                // lowercased ids.
                loader.database.epgDao().getDetailedEntriesByNames(playlistId, startParam, endParam, tvgIds)
            }

        /**
         * The call is made at most four times when the database reports it is locked or busy. It
         * waits 50, 100 and 200 ms between tries and rethrows the fourth failure. Any other
         * exception is rethrown at once.
         */
        @JvmStatic
        suspend fun retryWithBackoff(loader: EPGBatchLoader, playlistId: Long): EpgSourceSelectionPolicy {
            var attempt = 0
            var wait = 50L
            while (true) {
                try {
                    return loader.loadChannelOverrides(playlistId)
                } catch (exception: CancellationException) {
                    throw exception
                } catch (exception: Exception) {
                    if (!isDatabaseLocked(exception)) throw exception
                    attempt += 1
                    if (attempt >= 4) throw exception
                    delay(wait)
                    wait = (wait * 2).coerceAtMost(1000L)
                }
            }
        }

        /**
         * Direct alias of collectTvgIds.
         */
        @JvmStatic
        fun tvgIdsForChannel(channel: GuideChannelItem, sourcePolicy: EpgSourceSelectionPolicy): List<String> {
            return collectTvgIds(channel, sourcePolicy)
        }

        // Inserts [start, end) into the sorted interval list, merging every interval it touches.
        @JvmStatic
        fun addInterval(
            start: Long,
            end: Long,
            intervals: ArrayList<ScheduleInterval>,
        ) {
            // An empty or inverted range changes nothing.
            if (end <= start) return
            // The binary search finds the first interval whose end is at or after start, so
            // intervals that merely touch the new one are merged too. For example, adding [10,20)
            // to [0,10) and [20,30) leaves the single interval [0,30).
            var index = 0
            var high = intervals.size
            while (index < high) {
                val middle = (index + high) ushr 1
                if (intervals[middle].endMillis < start) {
                    index = middle + 1
                } else {
                    high = middle
                }
            }
            var mergedStart = start
            var mergedEnd = end
            // Every following interval that starts at or before the growing end is absorbed, which
            // keeps the list sorted and disjoint.
            while (index < intervals.size && intervals[index].startMillis <= mergedEnd) {
                val current = intervals.removeAt(index)
                mergedStart = minOf(mergedStart, current.startMillis)
                mergedEnd = maxOf(mergedEnd, current.endMillis)
            }
            intervals.add(index, ScheduleInterval(mergedStart, mergedEnd))
        }

        @JvmStatic
        fun entityKey(entity: EPGEntity): String {
            return (entity.startTime ?: "") + "|" + (entity.endTime ?: "")
        }

        @JvmStatic
        fun sliceProgram(
            va: ProgramGuideSchedule,
            startMillis: Long,
            endMillis: Long,
            occurrenceIndex: Int,
        ): ProgramGuideSchedule {
            // The deltas measure how far the slice sits inside the entry. Provider and original
            // times move by the same amounts.
            val startDelta = startMillis - va.startsAtMillis
            val endDelta = va.endsAtMillis - endMillis
            // For example, the first slice keeps id 5, the second becomes 5002 and the third 5003.
            val slicedId = if (occurrenceIndex == 0) va.id else va.id * 1000L + occurrenceIndex + 1L
            val originalTimes = va.originalTimes
            val startUtc = va.providerStartUtcMillis?.plus(startDelta)
            val endUtc = va.providerEndUtcMillis?.minus(endDelta)
            return va.copy(
                id = slicedId,
                startsAtMillis = startMillis,
                endsAtMillis = endMillis,
                originalTimes = OriginalTimes(
                    originalTimes.startsAtMillis + startDelta,
                    originalTimes.endsAtMillis - endDelta,
                ),
                providerStartUtcMillis = startUtc,
                providerEndUtcMillis = endUtc,
            )
        }

        /**
         * Keeps one row per start|end key. A row replaces the current winner when the current one
         * is marked favorite and the row is not. With equal favorite flags, the lower
         * sourcePriority wins, then the smaller source id (null counts as largest), then the
         * smaller entity id.
         */
        @JvmStatic
        fun dedupeEntities(
            rawPrograms: ArrayList<EPGEntity>,
            strictOverride: ChannelSourceOverride?,
            sourcePolicy: EpgSourceSelectionPolicy,
        ): List<EPGEntity> {
            val winners = LinkedHashMap<String, EPGEntity>()
            rawPrograms.forEach { entity ->
                val key = entityKey(entity)
                val current = winners[key]
                val comparison =
                    when {
                        current == null -> Int.MIN_VALUE
                        entity.favorite != current.favorite -> if (entity.favorite) 1 else -1
                        else -> {
                            val priorityA = sourcePriority(entity.timestamp, strictOverride, sourcePolicy)
                            val priorityB = sourcePriority(current.timestamp, strictOverride, sourcePolicy)
                            when {
                                priorityA != priorityB -> priorityA - priorityB
                                else -> (entity.timestamp ?: Long.MAX_VALUE).compareTo(current.timestamp ?: Long.MAX_VALUE)
                            }
                        }
                    }
                // comparison is Int.MIN_VALUE only for the first row of a key, which is always
                // stored.
                if (current == null || comparison < 0 || (comparison == 0 && entity.id < current.id)) {
                    winners[key] = entity
                }
            }
            return winners.values.sortedWith(EpgSortComparator(AscendingFieldComparator(0), 3))
        }

        @JvmStatic
        fun resolveTvgId(channel: GuideChannelItem, sourcePolicy: EpgSourceSelectionPolicy): String {
            val channelId = resolveChannelId(channel)
            if (channelId != null) {
                sourcePolicy.fixedTvgIdsByLocalChannelId[channelId]?.let { return it }
            }
            return (channel as SimpleChannel).tvgId.trim().lowercase(Locale.ROOT)
        }

        @JvmStatic
        fun hasDuplicateKeys(rawPrograms: ArrayList<EPGEntity>): Boolean {
            // Stops at the first repeated start|end key.
            if (rawPrograms.size < 2) return false
            val seen = HashSet<String>(rawPrograms.size)
            rawPrograms.forEach { entity ->
                if (!seen.add(entityKey(entity))) return true
            }
            return false
        }

        @JvmStatic
        fun isDatabaseLocked(exception: Exception): Boolean {
            var current: Throwable? = exception
            var depth = 0
            while (current != null && depth < 8) {
                if (current is SQLiteDatabaseLockedException) return true
                val message = current.message?.lowercase(Locale.ROOT).orEmpty()
                if (
                    message.contains("database is locked") ||
                    message.contains("database is busy") ||
                    message.contains("sqlite_locked") ||
                    message.contains("sqlite_busy")
                ) {
                    return true
                }
                val next = current.cause
                if (next === current) return false
                current = next
                depth++
            }
            return false
        }

        @JvmStatic
        fun parseTimestampRaw(raw: String?): ParsedEpgTimestamp? {
            if (raw == null || raw.isBlank()) return null
            val value = raw.trim()
            val year = parseDigits(0, 4, value)
            val month = parseDigits(4, 6, value)
            val day = parseDigits(6, 8, value)
            val hour = parseDigits(8, 10, value)
            val minute = parseDigits(10, 12, value)
            val second = parseDigits(12, 14, value)
            if (
                year < 0 ||
                month < 0 ||
                day < 0 ||
                hour < 0 ||
                minute < 0 ||
                second < 0
            ) {
                return null
            }
            return try {
                val dateTime = LocalDateTime.of(
                    LocalDate.of(year, month, day),
                    LocalTime.of(hour, minute, second),
                )
                val offset = ZoneOffset.ofTotalSeconds(parseOffsetSeconds(value))
                ParsedEpgTimestamp(dateTime.toInstant(offset).toEpochMilli())
            } catch (_: Exception) {
                null
            }
        }

        @JvmStatic
        fun parseDigits(start: Int, end: Int, text: String): Int {
            if (text.length < end) return -1
            var out = 0
            for (index in start until end) {
                val value = text[index] - '0'
                if (value !in 0..9) return -1
                out = out * 10 + value
            }
            return out
        }

        // Reads the "+hhmm" / "-hh" / "Z" zone suffix that follows the 14 date digits.
        @JvmStatic
        fun parseOffsetSeconds(value: String): Int {
            // Scanning starts after the 14 date digits and skips characters such as the space. A Z
            // before any sign means UTC.
            var start = 14
            var sign = 1
            while (true) {
                if (start >= value.length) {
                    start = -1
                    break
                }
                val char = value[start]
                if (char == '+' || char == '-') {
                    if (char == '-') sign = -1
                    break
                }
                if (char == 'Z' || char == 'z') return 0
                start++
            }
            if (start != -1) {
                var digits = 0
                var number = 0
                var index = start + 1
                // Up to four digits are read and other characters are skipped. For example,
                // "+05:30" gives 19800 s and "-3" gives −10800 s. An hour above 18 or a minute
                // above 59 falls back to 0.
                while (index < value.length && digits < 4) {
                    val char = value[index]
                    if (char in '0'..'9') {
                        number = number * 10 + (char - '0')
                        digits++
                    }
                    index++
                }
                if (digits != 0) {
                    val hh = if (digits <= 2) number else number / 100
                    val mm = if (digits <= 2) 0 else number % 100
                    if (hh <= 18 && mm <= 59) {
                        return (hh * 60 + mm) * 60 * sign
                    }
                }
            }
            return 0
        }

        @JvmStatic
        fun collectTvgIds(channel: GuideChannelItem, sourcePolicy: EpgSourceSelectionPolicy): List<String> {
            val ids = LinkedHashSet<String>()
            val primary = resolveTvgId(channel, sourcePolicy)
            if (primary.isNotEmpty()) {
                ids.add(primary)
            }
            val channelId = resolveChannelId(channel)
            channelId?.let { key ->
                sourcePolicy.aliasesByLocalChannelId[key].orEmpty().mapNotNullTo(ids) { alias ->
                    alias.channelId.takeIf(String::isNotEmpty)
                }
            }
            return ids.toList()
        }

        @JvmStatic
        fun resolveChannelId(channel: GuideChannelItem): Int? {
            val simpleChannel = channel as SimpleChannel
            simpleChannel.localChannelId?.let { return it.toInt() }
            simpleChannel.channelId.toIntOrNull()?.let { return it }
            val separator = simpleChannel.channelId.indexOf('_')
            return if (separator >= 0 && separator + 1 < simpleChannel.channelId.length) {
                simpleChannel.channelId.substring(separator + 1).toIntOrNull()
            } else {
                null
            }
        }

        // Lower values win: the channel's preferred source, then the configured source ranks.
        @JvmStatic
        fun sourcePriority(
            sourceId: Long?,
            strictOverride: ChannelSourceOverride?,
            sourcePolicy: EpgSourceSelectionPolicy,
        ): Int {
            // The preferred source scores 0 whenever an override is passed, whether strict or not.
            // Otherwise a ranked source scores its rank.
            if (sourceId != null && sourceId > 0L) {
                if (strictOverride != null && sourceId == strictOverride.preferredSourceId) {
                    return 0
                }
                sourcePolicy.enabledSourceOrderById[sourceId]?.let { return it }
            } else if (strictOverride == null || !strictOverride.strictMode) {
                // Untagged rows rank just below all ranked sources unless the override is strict.
                // Unranked tagged rows and untagged rows under a strict override score
                // Int.MAX_VALUE.
                return Int.MAX_VALUE - 1
            }
            return Int.MAX_VALUE
        }

        // Returns the parts of the schedule not yet covered by the accepted intervals.
        @JvmStatic
        fun subtractOverlaps(
            schedule: ProgramGuideSchedule,
            accepted: ArrayList<ScheduleInterval>,
        ): List<ProgramGuideSchedule> {
            val end = schedule.endsAtMillis
            var cursor = schedule.startsAtMillis
            // An empty or inverted schedule yields nothing, and an empty accepted list returns the
            // schedule itself.
            if (end <= cursor) return emptyList()
            if (accepted.isEmpty()) return listOf(schedule)

            val out = ArrayList<ProgramGuideSchedule>(2)
            var index = 0
            var high = accepted.size
            // Finds the first accepted interval ending after the schedule's start.
            while (index < high) {
                val middle = (index + high) ushr 1
                if (accepted[middle].endMillis <= cursor) {
                    index = middle + 1
                } else {
                    high = middle
                }
            }
            // For example, a schedule at [0,100) with accepted [20,30) and [50,60) yields [0,20),
            // [30,50) and [60,100), with sliced ids as in sliceProgram.
            while (index < accepted.size) {
                val interval = accepted[index]
                if (interval.startMillis >= end) break
                if (interval.startMillis > cursor) {
                    val fragmentEnd = minOf(interval.startMillis, end)
                    if (fragmentEnd > cursor) {
                        out.add(sliceProgram(schedule, cursor, fragmentEnd, out.size))
                    }
                }
                cursor = maxOf(cursor, interval.endMillis)
                if (cursor >= end) break
                index++
            }
            val scheduleEnd = schedule.endsAtMillis
            if (cursor < scheduleEnd) {
                out.add(sliceProgram(schedule, cursor, scheduleEnd, out.size))
            }
            return out
        }
    }
}
