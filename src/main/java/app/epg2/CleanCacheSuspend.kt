/*
 * Runs one of two jobs picked by mode: a subtitle load through SubtitleFetcher built from the
 * constructor's nullable arguments, or a purge of one date from EpgCache. The purge raises
 * activeRequests and globalVersion, then walks hotCache, timestamps, activeKeys, expiryCache,
 * refreshingKeys and queuedKeys in turn, and drops only keys whose parsed date equals the target.
 * It then passes the date and EpgCache.appContext to q_2 on the IO dispatcher. onRequestFinished
 * is in a finally block, so it runs after each purge that reaches the try.
 */
package app.epg2

import android.util.Log
import androidx.lifecycle.q_2
import app.epg3.EpgCache
import app.media.model.SubtitleSource
import app.ui.ContentType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.threeten.bp.LocalDate

/**
 * Mode 0 loads subtitles; any other mode removes every cached EPG entry for [date].
 */
internal class CleanCacheSuspend(
    private val mode: Int,
    private val subtitleRepository: SubtitleSource? = null,
    private val channelKey: String? = null,
    private val baseTitle: String? = null,
    private val requestVersion: ContentType? = null,
    private val primaryNumber: Int? = null,
    private val secondaryNumber: Int? = null,
    private val currentPos: List<*>? = null,
    private val appContext: LinkedHashMap<*, *>? = null,
    private val date: LocalDate? = null,
) {

    suspend fun run(): Any? {
        // Every argument except the two numbers is force-unwrapped, so a mode-0 instance missing
        // any of them throws NullPointerException before loading starts; the list and map casts
        // are unchecked.
        if (mode == 0) {
            SubtitleFetcher.loadSubtitles(
                subtitleRepository!!,
                channelKey!!,
                baseTitle!!,
                requestVersion!!,
                primaryNumber,
                secondaryNumber,
                currentPos!! as List<String>,
                appContext!! as LinkedHashMap<Long, app.media.model.OpenSubtitleCandidate>,
            )
            return Unit
        }
        // A purge without a date throws here, before either counter is raised, so
        // onRequestFinished is not called for it.
        val targetDate = date!!
        EpgCache.activeRequests.incrementAndGet()
        EpgCache.globalVersion.incrementAndGet()
        return try {
            val dateStr = targetDate.toString()
            val keysToRemove = java.util.ArrayList<String>()
            // The hot-cache scan and its removals happen under cacheLock, so no other holder of the
            // lock sees a partial result.
            synchronized(EpgCache.cacheLock) {
                // Keys are collected in this loop and removed only after it ends, so the
                // collection being walked is not changed during iteration.
                for (key in EpgCache.hotCache.snapshot().keys) {
                    // A key that parseCacheKey cannot read gives null and is kept, as is a key for
                    // any other date.
                    val parsed = EpgCache.parseCacheKey(key)
                    if (parsed != null && parsed.date == targetDate) {
                        keysToRemove.add(key)
                    }
                }
                // keysToRemove is also copied into loadingKeysToRemove below, so these keys leave
                // refreshingKeys and queuedKeys as well.
                keysToRemove.forEach { EpgCache.hotCache.remove(it) }
            }
            // clearAll runs after the targeted removal and outside cacheLock.
            EpgCache.clearAll()
            val timestampKeys = java.util.ArrayList<String>()
            // Unlike the hot-cache pass, this pass and the ones after it run without cacheLock.
            for (key in EpgCache.timestamps.keys) {
                val parsed = EpgCache.parseCacheKey(key)
                if (parsed != null && parsed.date == targetDate) {
                    timestampKeys.add(key)
                }
            }
            for (key in timestampKeys) {
                EpgCache.timestamps.remove(key)
            }
            val activeKeysToRemove = java.util.ArrayList<String>()
            for (key in EpgCache.activeKeys) {
                val parsed = EpgCache.parseCacheKey(key)
                if (parsed != null && parsed.date == targetDate) {
                    activeKeysToRemove.add(key)
                }
            }
            for (key in activeKeysToRemove) {
                EpgCache.activeKeys.remove(key)
            }
            val expiryKeysToRemove = java.util.ArrayList<String>()
            for (key in EpgCache.expiryCache.snapshot().keys) {
                val parsed = EpgCache.parseCacheKey(key)
                if (parsed != null && parsed.date == targetDate) {
                    expiryKeysToRemove.add(key)
                }
            }
            for (key in expiryKeysToRemove) {
                // Expiry entries are dropped through emitLoadingState rather than taken out of
                // expiryCache directly.
                EpgCache.emitLoadingState(key, false)
            }
            // The LinkedHashSet merges hot-cache, refreshing and queued keys once each, even when
            // one key sits in several of them.
            val loadingKeysToRemove = LinkedHashSet<String>()
            loadingKeysToRemove.addAll(keysToRemove)
            for (key in EpgCache.refreshingKeys) {
                val parsed = EpgCache.parseCacheKey(key)
                // A failed parse gives null?.date, which never equals targetDate, so unreadable
                // keys stay.
                if (parsed?.date == targetDate) {
                    loadingKeysToRemove.add(key)
                }
            }
            for (key in EpgCache.queuedKeys) {
                val parsed = EpgCache.parseCacheKey(key)
                if (parsed?.date == targetDate) {
                    loadingKeysToRemove.add(key)
                }
            }
            // Both sets are cleared with the merged set, so a key found in either one is removed
            // from both.
            loadingKeysToRemove.forEach { EpgCache.refreshingKeys.remove(it) }
            EpgCache.queuedKeys.removeAll(loadingKeysToRemove)
            val ctx = EpgCache.appContext
            // With no app context the q_2 step is skipped, but the log line and finally still run.
            if (ctx != null) {
                // withContext suspends until the block finishes on IO, so the log and
                // onRequestFinished come after it.
                withContext(
                    Dispatchers.IO,
                    q_2(targetDate, ctx, null, 15) as suspend CoroutineScope.() -> Unit,
                )
            }
            // The log counts hot-cache keys, timestamps and expiry keys only; activeKeys and the
            // refreshing and queued removals are not counted.
            Log.i(
                "EPGCache",
                "✅ Cache nettoyé pour $dateStr : ${keysToRemove.size} entrées, ${timestampKeys.size} expirations, ${expiryKeysToRemove.size} sujets de chargement supprimés",
            )
        } finally {
            EpgCache.onRequestFinished()
        }
    }
}
