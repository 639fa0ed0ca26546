/*
 * Caches program-guide schedules in memory under string keys that combine channel, playlist, ISO
 * day and an hour window. Entries age out by day: today, past and future days have different
 * limits, and separate snapshot caches expire after a day. Per-channel usage counters and version
 * numbers, plus a global version, go into write tokens. Loads and refreshes go ahead only while a
 * token still matches and nothing is in flight for the channel. Loading state is published per key
 * through BehaviorSubjects, and a single background refresh is started once PrefetchGate reports
 * ready.
 */
package app.epg3

import android.content.Context
import app.epg3.EpgAssignmentJob
import androidx.collection.LruCache
import app.epg3.EpgChannelEntries
import app.gate.PrefetchGate
import app.prefetch.EpgAssignmentTask
import app.callbacks2.SuspendWorker
import io.reactivex.subjects.BehaviorSubject
import com.albevo.wave_iptv.EPGEntity
import com.albevo.wave_iptv.MyApplication
import org.threeten.bp.LocalDate
import org.threeten.bp.format.DateTimeFormatter
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

object EpgCache {
    /**
     * Age limits for hot-cache entries, chosen by maxAgeFor: today about 16.7 hours, past days 10
     * hours, future days about 13.9 hours.
     */
    private const val MAX_AGE_TODAY_MS = 60_000_000L
    private const val MAX_AGE_PAST_MS = 36_000_000L
    private const val MAX_AGE_FUTURE_MS = 50_000_000L
    /**
     * 24 hours; getCachedValue serves a snapshot only while its expiryCache store time is younger
     * than this.
     */
    private const val CACHE_TTL_MS = 86_400_000L

    /**
     * Heap limit in MiB by integer division, e.g. 268,435,456 bytes gives 256.
     */
    private val maxMemoryMb = (Runtime.getRuntime().maxMemory() / 1048576L).toInt()

    // Cache sizes scale with the heap available to the app
    private val maxEntries = when {
        // The first matching tier wins: a 256 MiB heap skips the first branch and gets 1200, while
        // 1000 MiB falls to else and gets 3200.
        maxMemoryMb <= 192 -> 900
        maxMemoryMb <= 256 -> 1200
        maxMemoryMb <= 384 -> 1600
        maxMemoryMb <= 512 -> 2100
        maxMemoryMb <= 768 -> 2600
        else -> 3200
    }.coerceIn(900, 3200)
    /**
     * The same tiers size both memorySnapshotCache and expiryCache, so the two LRUs have equal
     * capacity.
     */
    private val maxChannelSnapshots = when {
        maxMemoryMb <= 192 -> 1000
        maxMemoryMb <= 256 -> 1400
        maxMemoryMb <= 384 -> 1900
        maxMemoryMb <= 512 -> 2400
        maxMemoryMb <= 768 -> 3000
        else -> 3600
    }.coerceIn(1000, 3600)

    private val DAY_FORMATTER: DateTimeFormatter = DateTimeFormatter.ISO_LOCAL_DATE
    /**
     * Keyed by buildCacheKey strings; getCachedEpg reads and evicts it together with timestamps
     * and activeKeys under cacheLock.
     */
    @JvmField
    val hotCache = CacheTtl<String, Map<String, List<ProgramGuideSchedule>>>(maxEntries, 0)
    /**
     * Keys start with "channelId_" (see removeEntriesForChannel); expiryCache holds each key's
     * store time, and both are accessed under snapshotLock.
     */
    @JvmField
    val memorySnapshotCache = LruCache<String, String>(maxChannelSnapshots)
    /**
     * Guards pendingCache and sharedMap together, so removals from the two stay paired.
     */
    private val lock = Any()
    @JvmField
    val sharedMap = ConcurrentHashMap<String, Long>()

    /**
     * Keys beginning "channel_epg|<channelId>|" are dropped per channel by removeChannelEpg.
     */
    @JvmField
    val pendingCache = CacheTtl<String, List<EPGEntity>>(100, 1)

    /**
     * Holds one subject per key only between a true and a false emission from emitLoadingState.
     */
    @JvmField
    val stateSubjects = ConcurrentHashMap<String, BehaviorSubject<Boolean>>()

    /**
     * When allowStale is set, getCachedEpg serves a hot entry only if its key is in here.
     */
    @JvmField
    val activeKeys = ConcurrentHashMap.newKeySet<String>()

    @JvmField
    val cacheLock = Any()
    @JvmField
    val snapshotLock = Any()
    /**
     * Store time per hot key; a missing time reads as 0, which makes the entry older than any
     * limit.
     */
    @JvmField
    val timestamps = ConcurrentHashMap<String, Long>()

    @JvmField
    val expiryCache = LruCache<String, Long>(maxChannelSnapshots)

    /**
     * getCachedEpg launches no EpgAssignmentJob for a key in this set; fetchAndCache removes the
     * key once done.
     */
    @JvmField
    val refreshingKeys = ConcurrentHashMap.newKeySet<String>()
    @JvmField
    val queuedKeys: MutableSet<String> = ConcurrentHashMap.newKeySet<String>()
    @JvmField
    val pendingKeys = ConcurrentHashMap.newKeySet<String>()
    private val fetchMutex = Mutex()

    @JvmField
    val prefetchStarted = AtomicBoolean(false)

    /** Whether the cache may start its refresh (PrefetchGate asks it); runCacheRefresh re-enables it. */
    @Volatile
    @JvmField
    var enabled = true

    /**
     * Bumped by onRequestFinished, so any token taken earlier stops matching.
     */
    @JvmField
    val globalVersion = AtomicLong(0)
    /**
     * Bumped by both incrementUsage and releaseUsage, so every fetch cycle invalidates tokens
     * taken before it.
     */
    private val channelVersions = ConcurrentHashMap<Long, AtomicLong>()
    @JvmField
    val activeRequests = AtomicInteger(0)
    /**
     * Counts fetchAndCache calls in progress per channel; the entry is removed when it reaches
     * zero.
     */
    private val channelUsage = ConcurrentHashMap<Long, AtomicInteger>()

    /**
     * SupervisorJob keeps one failed launched job from cancelling the others in this scope.
     */
    private val cacheScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    /**
     * Null when MyApplication.appContext() throws; callers then skip the file and refresh work.
     */
    val appContext: Context?
        get() = runCatching { MyApplication.appContext() }.getOrNull()

    /**
     * E.g. channel 5, playlist 2, ISO day D, hours 6 to 12 gives "v3|5|2|D|6|12".
     */
    fun buildCacheKey(channelId: Long, playlistId: Long, date: LocalDate, fromHours: Int, toHours: Int): String = "v3|$channelId|$playlistId|${DAY_FORMATTER.format(date)}|$fromHours|$toHours"

    /**
     * Accepts three layouts: six parts tagged v3, five tagged v2, or four untagged, the last two
     * with toHours set to 0. Any unparsable part returns null, e.g. "v2|5|2|D|6" gives CacheKey(5,
     * 2, D, 6, 0).
     */
    fun parseCacheKey(key: String): CacheKey? {
        val parts = key.split("|")
        val idx = when {
            parts.size == 6 && parts[0] == "v3" -> parts.subList(1, 6)
            parts.size == 5 && parts[0] == "v2" -> parts.subList(1, 5) + "0"
            parts.size == 4 -> parts + "0"
            else -> return null
        }
        val channelId = idx[0].toLongOrNull() ?: return null
        val playlistId = idx[1].toLongOrNull() ?: return null
        val date = try {
            LocalDate.parse(idx[2], DAY_FORMATTER)
        } catch (e: Exception) {
            return null
        }
        val fromHours = idx[3].toIntOrNull() ?: return null
        val toHours = idx[4].toIntOrNull() ?: return null

        return CacheKey(channelId, playlistId, date, fromHours, toHours)
    }

    /**
     * The number of distinct channels among the cache keys held for the playlist.
     */
    fun getTotalRowCount(playlistId: Long): Int =
        timestamps.keys.asSequence()
            .mapNotNull { parseCacheKey(it) }
            // parseCacheKey builds CacheKey(channelId, playlistId, ...): component1 is the channel.
            .filter { it.component2() == playlistId }
            .map { it.component1() }
            .distinct()
            .count()

    /**
     * The trailing underscore keeps channel 12 from matching keys of channel 123. Keys are
     * collected from a copy first, then removed from both caches.
     */
    fun removeEntriesForChannel(channelId: Long) {
        if (channelId <= 0) return
        val prefix = "${channelId}_"
        val removed = synchronized(snapshotLock) {
            memorySnapshotCache.snapshot().keys
                .asSequence()
                .filter { key -> key.startsWith(prefix) }
                .toList()
                .onEach {
                    memorySnapshotCache.remove(it)
                    expiryCache.remove(it)
                }
                .size
        }
    }

    /**
     * Returns the number of pending entries removed; the trailing "|" keeps channel 1 from
     * matching channel 12.
     */
    fun removeChannelEpg(channelId: Long): Int {
        if (channelId <= 0L) return 0
        val prefix = "channel_epg|$channelId|"
        val removed = synchronized(lock) {
            pendingCache.snapshot().keys
                .asSequence()
                .filter { key -> key.startsWith(prefix) }
                .toList()
                .onEach {
                    pendingCache.remove(it)
                    sharedMap.remove(it)
                }
                .size
        }
        return removed
    }

    /**
     * Empties only pendingCache and sharedMap; the hot cache and the snapshot caches are left as
     * they are.
     */
    fun clearAll() {
        val (entries, items) = synchronized(lock) {
            val e = pendingCache.size()
            val i = sharedMap.size
            pendingCache.evictAll()
            sharedMap.clear()
            e to i
        }
    }

    /**
     * Null when no store time is recorded or it is 24 hours old or more; a stale entry is not
     * evicted here.
     */
    fun getCachedValue(key: String): String? = synchronized(snapshotLock) {
        val storedAt = expiryCache[key]
        if (storedAt != null && System.currentTimeMillis() - storedAt < CACHE_TTL_MS) {
            memorySnapshotCache[key]
        } else {
            null
        }
    }

    /**
     * Only publishes the loading flag for the key; nothing is evicted. Note that loading comes
     * before toHours in the parameters.
     */
    fun invalidateKey(channelId: Long, playlistId: Long, date: LocalDate, fromHours: Int, loading: Boolean, toHours: Int) {
        val key = buildCacheKey(channelId, playlistId, date, fromHours, toHours)
        emitLoadingState(key, loading)
    }

    suspend fun syncOnIo(force: Boolean) {
        withContext(Dispatchers.IO, EpgCacheClearLambda(force))
    }

    /**
     * Usage is raised for the whole call, so isSnapshotValid rejects this channel's tokens
     * meanwhile. The finally block releases it even on an exception or the early return when there
     * is no context.
     */
    suspend fun fetchAndCache(channelId: Long, playlistId: Long, date: LocalDate, fromHours: Int, toHours: Int) {
        incrementUsage(channelId)
        try {
            val key = buildCacheKey(channelId, playlistId, date, fromHours, toHours)
            withContext(Dispatchers.IO, SuspendWorker(key, null, 1))
            // The loading flag clears only after SuspendWorker finishes on IO.
            emitLoadingState(key, false)
            refreshingKeys.remove(key)
            fetchMutex.withLock {
                pendingKeys.remove(key)
            }
            // Pending entries go first; the cache file is deleted only when an app context exists.
            removeChannelEpg(channelId)
            val context = appContext ?: return
            withContext(Dispatchers.IO) { deleteEpgCacheFile(context, channelId, playlistId, date, fromHours, toHours) }
        } finally {
            releaseUsage(channelId)
        }
    }

    fun updateEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    /**
     * Bumping the global version makes all outstanding tokens fail validation.
     */
    fun onRequestFinished() {
        globalVersion.incrementAndGet()
        activeRequests.decrementAndGet()
    }

    fun releaseUsage(channelId: Long) {
        // Decrements the counter, dropping it at zero, and bumps the channel version so
        // older snapshots fail.
        channelVersions.computeIfAbsent(channelId) { AtomicLong(0) }.incrementAndGet()
        channelUsage.computeIfPresent(channelId) { _, counter -> if (counter.decrementAndGet() <= 0) null else counter }
    }

    fun incrementUsage(channelId: Long) {
        // compute runs atomically per key: a new counter starts at 0 and becomes 1.
        channelUsage.compute(channelId) { _, counter ->
            (counter ?: AtomicInteger()).apply { incrementAndGet() }
        }
        channelVersions.computeIfAbsent(channelId) { AtomicLong(0) }.incrementAndGet()
    }

    @JvmStatic
    fun getUsageSnapshot(channelId: Long): CacheWriteToken {
        val version = channelVersions.computeIfAbsent(channelId) { AtomicLong(0) }.get()
        return CacheWriteToken(globalVersion.get(), channelId, version)
    }

    suspend fun loadChannelEpg(
        channelId: Long,
        playlistId: Long,
        date: LocalDate,
        fromHours: Int,
        cachedItems: Map<String, List<ProgramGuideSchedule>>,
        forceRefresh: Boolean,
        allowEmpty: Boolean,
        usageSnapshot: CacheWriteToken?,
        refreshOnly: Boolean,
        toHours: Int
    ): Boolean {
        val key = buildCacheKey(channelId, playlistId, date, fromHours, toHours)
        val snapshot = usageSnapshot ?: getUsageSnapshot(channelId)

        // The token must name this channel and still validate; otherwise the loading flag is
        // cleared and the call returns false.
        if (snapshot.playlistId != channelId || !isSnapshotValid(snapshot)) {
            emitLoadingState(key, false)
            return false
        }

        // With no cached items and no forced refresh there is nothing to merge.
        if (cachedItems.isEmpty() && !forceRefresh) {
            emitLoadingState(key, false)
            return false
        }

        val ready = withContext(Dispatchers.Default, PrefetchGate())
        // compareAndSet lets one refresh coroutine run at a time: prefetchStarted is reset only
        // when CacheTrimmer.trim (the refresh's work) ends.
        if (ready && prefetchStarted.compareAndSet(false, true)) {
            cacheScope.launch(Dispatchers.IO) { runCacheRefresh(2) }
        }

        // A null result from loadChannelMap makes the call return false, after the loading flag is
        // cleared.
        val merged = withContext(
            Dispatchers.IO,
            block = { loadChannelMap(snapshot, key, refreshOnly, cachedItems, date, fromHours, toHours, forceRefresh) }
        )
        emitLoadingState(key, false)
        if (merged == null) return false

        withContext(Dispatchers.Default) { CacheWarmupTask(merged, snapshot).invoke() }

        // The background refresh runs only when forced, allowEmpty is set and the result is
        // non-empty; placeholders is the total count, e.g. lists of 3 and 4 give 7.
        if (forceRefresh && allowEmpty && merged.isNotEmpty()) {
            val context = appContext
            if (context != null) {
                val placeholders = merged.values.sumOf { it.size }
                cacheScope.launch(
                    Dispatchers.IO,
                    block = { EpgRefreshWorker.refresh(context, channelId, playlistId, date, fromHours, merged, toHours, placeholders, snapshot) }
                )
            }
        }

        return true
    }

    /**
     * Like loadChannelEpg, but empty cachedItems always fail, merging goes through CacheMergeTask,
     * and the background refresh gets argument 1.
     */
    suspend fun refreshIfStale(
        channelId: Long,
        playlistId: Long,
        date: LocalDate,
        fromHours: Int,
        cachedItems: Map<String, List<ProgramGuideSchedule>>,
        snapshotHint: CacheWriteToken?,
        toHours: Int
    ): Boolean {
        val key = buildCacheKey(channelId, playlistId, date, fromHours, toHours)
        val snapshot = snapshotHint ?: getUsageSnapshot(channelId)
        if (snapshot.playlistId != channelId || cachedItems.isEmpty() || !isSnapshotValid(snapshot)) {
            emitLoadingState(key, false)
            return false
        }

        val ready = withContext(Dispatchers.Default, PrefetchGate())
        if (ready && prefetchStarted.compareAndSet(false, true)) {
            cacheScope.launch(Dispatchers.IO) { runCacheRefresh(1) }
        }

        val merged = withContext(
            Dispatchers.IO,
            CacheMergeTask(snapshot, key, cachedItems, date, fromHours, toHours)
        )
        emitLoadingState(key, false)
        if (merged == null) return false

        withContext(Dispatchers.Default) { CacheWarmupTask(merged, snapshot).invoke() }
        return true
    }

    /**
     * Blocks the calling thread until EpgAssignmentTask finishes on IO; a non-positive channel,
     * empty ids or no entries skip it.
     */
    fun schedulePrefetch(channelId: Long, epgIds: IntArray, channelNames: Array<String>) {
        if (channelId <= 0L || epgIds.isEmpty()) return
        val epgInfo = EpgChannelEntries(channelId, epgIds, channelNames)
        if (epgInfo.entries.isNotEmpty()) {
            runBlocking(Dispatchers.IO, EpgAssignmentTask(channelId, epgInfo))
        }
    }

    fun getCachedEpg(
        channelId: Long,
        playlistId: Long,
        date: LocalDate,
        fromHours: Int,
        allowStale: Boolean,
        toHours: Int
    ): Map<String, List<ProgramGuideSchedule>>? {
        val key = buildCacheKey(channelId, playlistId, date, fromHours, toHours)
        var entry = synchronized(cacheLock) {
            val cached = hotCache[key]
            // With allowStale, a key missing from activeKeys counts as a miss but is not evicted.
            if (cached == null || (allowStale && key !in activeKeys)) {
                null
            } else {
                val timestamp = timestamps[key] ?: 0L
                // An expired entry is removed from all three structures at once, e.g. a today
                // entry aged 17 hours, past the 16.7-hour limit.
                if (System.currentTimeMillis() - timestamp >= maxAgeFor(date)) {
                    hotCache.remove(key)
                    timestamps.remove(key)
                    activeKeys.remove(key)
                    null
                } else {
                    cached
                }
            }
        } ?: return null

        val refreshKey = buildCacheKey(channelId, playlistId, date, fromHours, toHours)
        // The background job is launched unless a refresh is already running; the cached result is
        // returned either way.
        if (refreshKey !in refreshingKeys) {
            cacheScope.launch(Dispatchers.Default, block = EpgAssignmentJob(refreshKey, playlistId))
        }
        // Map plus replaces the lists of matching keys with ProgramCache's entries.
        val matches = ProgramCache.getCachedEntries(entry.keys, date, fromHours, toHours)
        if (matches.isNotEmpty()) {
            entry = entry + matches
        }
        if (allowStale) {
            // A list whose items are all flagged is only served for a minute after caching
            val hasFlaggedList = entry.values.any { it.all { evt -> evt.isClickable } }
            if (hasFlaggedList) {
                val timestamp = timestamps[key] ?: 0L
                // E.g. an entry cached 90 seconds ago returns null here.
                return if (System.currentTimeMillis() - timestamp >= 60_000L) null else entry
            }
        }
        return entry
    }

    /**
     * Today is taken from the system clock in the default time zone.
     */
    fun maxAgeFor(date: LocalDate): Long {
        val today = LocalDate.now()
        // A comparison result of 0 means the same day as today; isBefore selects days before today.
        if (date.compareTo(today) == 0) return MAX_AGE_TODAY_MS
        if (date.isBefore(today)) return MAX_AGE_PAST_MS
        return MAX_AGE_FUTURE_MS
    }

    @JvmStatic
    fun refreshChannel(channelId: Long) {
        // Blocks the calling thread until EpgRefreshLauncher has run on IO.
        runBlocking(Dispatchers.IO) { EpgRefreshLauncher(channelId).run() }
    }

    @JvmStatic
    fun isSnapshotValid(snapshot: CacheWriteToken): Boolean {
        // Fails while any request is active or the channel is in use, and when either the global
        // or the channel version has moved since the token was taken; the request and usage checks
        // run again after the version checks.
        if (activeRequests.get() > 0) return false
        val usage = channelUsage[snapshot.playlistId]?.get() ?: 0
        if (usage > 0) return false
        if (globalVersion.get() != snapshot.globalGeneration) return false
        val channelVersion = channelVersions.computeIfAbsent(snapshot.playlistId) { AtomicLong(0) }.get()
        if (channelVersion != snapshot.playlistGeneration) return false
        if (activeRequests.get() != 0) return false
        val finalUsage = channelUsage[snapshot.playlistId]?.get() ?: 0
        if (finalUsage != 0) return false
        return true
    }

    /**
     * True creates or reuses the key's subject and emits true. False removes the subject and emits
     * false to it, so a later true starts a fresh subject; with no subject, false does nothing.
     */
    fun emitLoadingState(key: String, loading: Boolean) {
        val subject = stateSubjects
        if (loading) {
            subject.computeIfAbsent(key) { BehaviorSubject.create() }.onNext(true)
        } else {
            subject.remove(key)?.onNext(false)
        }
    }
}
