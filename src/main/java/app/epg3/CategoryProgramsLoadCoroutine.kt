/*
 * Loads one category's programme guide for one date and decides how it is shown. Background work
 * runs in order: load the channel map, fetch programmes, deduplicate, build a cache, then apply
 * it. Only the final UI step switches to the main thread, and it takes one of two routes. The full
 * render is used when the cache builds and applies. The fallback render gets the deduplicated list
 * otherwise. Fetch and dedup timings travel to whichever route runs.
 */
package app.epg3

import android.os.SystemClock
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.ProgramGuideFragment
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.recording.RecordingActionCoroutine
import org.threeten.bp.LocalDate

/**
 * EPG 加载协程：读取频道表并拉取当前频道的节目单，去重后构建缓存；
 * 缓存可用时在主线程渲染，否则在主线程走回退渲染；出错时在主线程上报。
 */
class CategoryProgramsLoadCoroutine(
    private val fragment: EpgFragment,
    private val renderMode: Long,
    private val categoryId: Long,
    private val dateStamp: Long,
    private val loadParam: Long,
    private val loadType: LocalDate?,
    private val epgMode: Int,
    private val startTime: Long?,
    private val filterMeaning: String,
) {
    /**
     * Returns without rendering or reporting when the category has no channel entry or the loaded
     * map is no longer active.
     */
    suspend operator fun invoke() {
        try {
            // Treats the date as current either by exact stamp match or by the fragment's own date
            // check; loadChannels receives this flag.
            val useEpgApi = dateStamp == fragment.currentDateStamp || fragment.isCurrentDate(dateStamp)
            val channelDb = EpgFragment.loadChannels(fragment, renderMode, categoryId, useEpgApi)
            val channel = channelDb[categoryId] ?: return
            if (!EpgFragment.isChannelMapActive(channelDb)) return
            // elapsedRealtime is monotonic, so these durations stay valid even if the wall clock
            // changes during the fetch.
            val fetchStart = SystemClock.elapsedRealtime()
            val fallbackPrograms = fragment.fetchPrograms(
                renderMode, categoryId, dateStamp, null,
            )
            val fetchTime = SystemClock.elapsedRealtime() - fetchStart
            val dedupStart = SystemClock.elapsedRealtime()
            val dedupPrograms = fragment.deduplicatePrograms(fallbackPrograms)
            val dedupTime = SystemClock.elapsedRealtime() - dedupStart
            // 频道表在加载期间可能已被替换，此时放弃本次结果
            if (!EpgFragment.isChannelMapActive(channelDb)) return
            val fallbackCount = fallbackPrograms.size
            val dedupCount = dedupPrograms.size
            val now = SystemClock.elapsedRealtime()
            val program = fragment as ProgramGuideFragment<*>
            val offsetPx = program.getTimelineOffsetPx()
            val cached = fragment.buildProgramCache(
                categoryId, dateStamp, loadType, dedupPrograms,
                offsetPx, channel, epgMode,
            )
            // A null cache means no cached layout could be built, so the plain deduplicated list
            // is rendered instead.
            if (cached == null) {
                withContext(Dispatchers.Main) {
                    EpgFallbackCoroutine(
                        fragment, dateStamp, categoryId, loadType,
                        startTime, filterMeaning, channelDb,
                        dedupPrograms, fetchTime, dedupTime,
                        loadParam, epgMode,
                    )()
                }
                return
            }
            val allCached = EpgFragment.applyProgramCache(
                fragment, categoryId, dateStamp, loadType,
                cached, channel, epgMode,
            )
            // A false result from applying the cache takes the same fallback route with the same
            // arguments as the null case.
            if (!allCached) {
                withContext(Dispatchers.Main) {
                    EpgFallbackCoroutine(
                        fragment, dateStamp, categoryId, loadType,
                        startTime, filterMeaning, channelDb,
                        dedupPrograms, fetchTime, dedupTime,
                        loadParam, epgMode,
                    )()
                }
                return
            }
            // When no collected entries come back, the freshly built cache is rendered directly.
            val finalEntries = EpgFragment.collectCachedEntries(
                fragment, categoryId, dateStamp, loadType,
                epgMode, 24,
            ) ?: cached
            val rowCount = EpgFragment.countRows(finalEntries)
            withContext(Dispatchers.Main) {
                EpgRenderCoroutine(
                    fragment, dateStamp, categoryId, loadType,
                    startTime, filterMeaning, channelDb,
                    dedupPrograms, finalEntries, loadParam,
                    rowCount, fetchTime, dedupTime,
                )()
            }
        } catch (e: CancellationException) {
            // Rethrown so coroutine cancellation propagates rather than being reported as a load
            // error.
            throw e
        } catch (e: Exception) {
            // Every other failure, including the fragment cast above, is reported on the main
            // thread and renders nothing.
            withContext(Dispatchers.Main) {
                RecordingActionCoroutine(
                    2, dateStamp, fragment, startTime, e,
                )()
            }
        }
    }
}
