/*
 * Runs one paged sync over items. Each page is bulk-loaded through the repository, and any
 * channels still missing are refetched by their source keys, parsed and written. The merged page
 * is then passed to onBatch. The repository's access check runs before the cycle, before each page
 * and before each report, so a failing check ends the loop through the general exception path.
 * Per-phase durations are summed across pages, and onDone runs only when the coroutine was not
 * cancelled.
 */
package app.epg3

import android.os.SystemClock
import org.threeten.bp.Instant
import org.threeten.bp.ZoneId
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.isActive
import kotlinx.coroutines.yield
import org.threeten.bp.LocalDate

/**
 * 管理一次批量同步的执行流程。
 *
 * 处理分页加载、缺失数据补取、结果写入以及回调通知。
 * 通过以下路径完成全部操作：
 *   - [EPGBatchLoader.validateSource] — 每批前后校验访问状态
 *   - [EPGBatchLoader.retryWithBackoff] — 取得本轮同步使用的上下文
 *   - [EPGBatchLoader.loadProgramsForChannels] — 委托单批加载给 repository
 *   - [onBatch] / [onDone] 回调交予调用方处理
 */
internal class BatchSyncJob(
    private val startMs: Long,
    private val endMs: Long,
    private val window: LocalDate,
    private val requestedKeys: List<Any?>,
    private val allKeys: List<Any?>,
    private val maxPerBatch: Int,
    private val maxRetries: Int,
    private val repository: EPGBatchLoader,
    private val accessStatus: CacheWriteToken,
    private val items: ArrayList<BaseItem>,
    private val forceFlush: Boolean,
    private val tag: String,
    private val group: String,
    private val keyMapper: ZoneId,
    private val onLoaded: Instant,
    private val onWritten: Instant,
    private val onBatch: (Map<String, Any?>) -> Unit,
    private val onDone: (Boolean) -> Unit
) {

    /**
     * Incremented before each load, so it is 1 during the first page.
     */
    private var pageIndex = 0
    private var loadCount = 0
    private var writeCount = 0
    private var batchEnd = 0
    private var cycleStartMs = 0L
    private var lastBatchStartMs = 0L
    private var lastCheckMs = 0L
    /**
     * These four duration fields are summed across all pages, while retryDelayMs times only the
     * single retryWithBackoff call.
     */
    private var loadDurationMs = 0L
    private var fetchDurationMs = 0L
    private var parseDurationMs = 0L
    private var writeDurationMs = 0L
    private var retryDelayMs = 0L

    /**
     * 执行批量同步主循环。
     *
     * 分页加载每批数据，每完成一个非空批次通过 [onBatch] 上报，
     * 全部完成后通过 [onDone] 回调。
     */
    suspend fun CoroutineScope.run() {
        val running = repository.running
        // Becomes true only after every step through the final access check completes; any
        // exception other than cancellation leaves it false.
        var ok = false

        try {
            cycleStartMs = SystemClock.elapsedRealtime()
            repository.validateSource(accessStatus)
            val retryStartMs = SystemClock.elapsedRealtime()
            val context = repository.retryWithBackoff(startMs)
            retryDelayMs = SystemClock.elapsedRealtime() - retryStartMs

            // Collects keys from both bulk loads and parsed refetches across all pages.
            val loadedKeys = HashSet<String>()
            // The wall clock, not elapsedRealtime, drives the yield interval checked at the end of
            // each page.
            lastCheckMs = System.currentTimeMillis()
            var cursor = 0
            while (isActive && cursor < items.size) {
                repository.validateSource(accessStatus)
                pageIndex++
                lastBatchStartMs = SystemClock.elapsedRealtime()
                // Clamped to items.size: with 120 items and a batchSize of 50, the pages cover
                // 0–50, 50–100 and 100–120.
                batchEnd = minOf(cursor + repository.batchSize, items.size)
                val chunk = items.subList(cursor, batchEnd)
                val result = linkedMapOf<String, Any?>()
                val loadStartMs = SystemClock.elapsedRealtime()
                val part = repository.loadProgramsForChannels(startMs, endMs,
                    window, maxPerBatch, maxRetries, chunk, forceFlush)
                loadDurationMs += SystemClock.elapsedRealtime() - loadStartMs
                if (part.isNotEmpty()) {
                    loadedKeys.addAll(part.keys)
                    result.putAll(part)
                }

                // 本批中未加载到的条目，按其来源键补取
                val missing = chunk.filter { !part.containsKey((it as SimpleChannel).channelId) }
                // Every chunk element must be a SimpleChannel for the cast above, or the resulting
                // exception fails the whole run. Empty source keys are dropped and duplicates are
                // removed, so a refetch happens only when at least one nonempty key remains.
                val sourceKeys = missing
                    .flatMap { repository.sourceKeysFor(it, context) }
                    .filter { it.length > 0 }
                    .distinct()
                if (sourceKeys.isNotEmpty()) {
                    val fetchStartMs = SystemClock.elapsedRealtime()
                    val fetched = repository.fetchMissingPrograms(startMs, sourceKeys, tag, group)
                    fetchDurationMs += SystemClock.elapsedRealtime() - fetchStartMs
                    // loadCount and writeCount hold the sizes from the latest page that refetched,
                    // not running totals.
                    loadCount = fetched.size

                    val parseStartMs = SystemClock.elapsedRealtime()
                    // 回调用于在解析过程中检查协程是否仍处于活动状态
                    val parsed = repository.parsePrograms(fetched, missing, keyMapper,
                        onLoaded, onWritten, maxPerBatch, context) { isActive }
                    parseDurationMs += SystemClock.elapsedRealtime() - parseStartMs
                    writeCount = parsed.size
                    loadedKeys.addAll(parsed.keys)
                    result.putAll(parsed)

                    val writeStartMs = SystemClock.elapsedRealtime()
                    val written = repository.writePrograms(startMs, endMs, window,
                        maxPerBatch, maxRetries, parsed, accessStatus)
                    // A failed write throws, which stops the remaining pages and makes the run
                    // unsuccessful.
                    if (!written) {
                        throw ProgrammeSaveException()
                    }
                    writeDurationMs += SystemClock.elapsedRealtime() - writeStartMs
                }

                // A page with nothing loaded or parsed produces no onBatch call.
                if (result.isNotEmpty()) {
                    repository.validateSource(accessStatus)
                    onBatch(result)
                }
                // Moving cursor to batchEnd ends the loop once it reaches items.size, unless the
                // coroutine becomes inactive first.
                cursor = batchEnd

                // 超过间隔时让出线程
                if (System.currentTimeMillis() - lastCheckMs > repository.yieldIntervalMs) {
                    yield()
                    lastCheckMs = System.currentTimeMillis()
                }
            }

            // If the loop stopped because the scope went inactive, this throws
            // CancellationException. That exception is rethrown, so onDone is skipped.
            this.coroutineContext.ensureActive()
            repository.validateSource(accessStatus)
            ok = true
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            ok = false
        } finally {
            // Cleared alike on success, failure and cancellation.
            running.set(false)
        }

        try {
            // Even a run whose loop finished reports false if EpgCache rejects the snapshot for
            // accessStatus.
            onDone(ok && EpgCache.isSnapshotValid(accessStatus))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // 回调中的异常被忽略
        }
    }
}
