/*
 * Takes an EPG snapshot that is already loaded (channels plus programs) and applies it to
 * EpgFragment as one coroutine step, with index choosing the disk, database or cache variant.
 * invoke builds a fresh copy through create and runs invokeSuspend at once. That body exits early
 * when isStale reports true or the filters no longer match. It then logs and marks which source
 * was picked, and skips the redraw when the same data is already displayed. Otherwise it shows the
 * programs, updates the visible range, may scroll, and ends with finishLoad.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package app.epg3

import androidx.media3.exoplayer.analytics.ConcatAndHash
import com.albevo.wave_iptv.EpgFragment
import java.util.Objects
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda
import nortador.Monitor
import org.threeten.bp.LocalDate

/**
 * Applies an EPG snapshot to the fragment.
 * [index] picks the source: 0 = prepared disk snapshot, 1 = database snapshot, otherwise cache snapshot.
 */
@Suppress("UNUSED_VARIABLE")
class EpgSnapshotApply(
    @JvmField val fragment: EpgFragment,
    @JvmField val channel: ChannelInfo?,
    @JvmField val channelId: Long,
    @JvmField val filters: Map<Any?, Any?>?,
    @JvmField val snapshotTime: Long,
    @JvmField val channels: List<Any?>,
    @JvmField val programs: Map<Any?, Any?>,
    @JvmField val forceRefresh: Boolean,
    @JvmField val mode: LocalDate?,
    @JvmField val rangeEnd: Long,
    @JvmField val position: Long,
    completion: Continuation<Any?>?,
    @JvmField val index: Int
) : SuspendLambda(2, completion), Function2<Any?, Any?, Any?> {

    /**
     * Takes channels and programs before snapshotTime, unlike the primary constructor, and always
     * sets index to 2, the cache variant.
     */
    constructor(
        fragment: EpgFragment,
        channel: ChannelInfo?,
        channelId: Long,
        filters: Map<Any?, Any?>?,
        channels: List<Any?>,
        programs: Map<Any?, Any?>,
        snapshotTime: Long,
        forceRefresh: Boolean,
        mode: LocalDate?,
        rangeEnd: Long,
        position: Long,
        completion: Continuation<Any?>?
    ) : this(fragment, channel, channelId, filters, snapshotTime, channels, programs, forceRefresh, mode, rangeEnd, position, completion, 2)

    /**
     * Copies every captured field into a new instance bound to the new completion and ignores
     * value; the else branch goes through the secondary constructor, so any index other than 0 or
     * 1 comes back as 2.
     */
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        return when (index) {
            0 -> EpgSnapshotApply(fragment, channel, channelId, filters, snapshotTime, channels, programs, forceRefresh, mode, rangeEnd, position, completion as Continuation<Any?>, 0)
            1 -> EpgSnapshotApply(fragment, channel, channelId, filters, snapshotTime, channels, programs, forceRefresh, mode, rangeEnd, position, completion as Continuation<Any?>, 1)
            else -> EpgSnapshotApply(fragment, channel, channelId, filters, channels, programs, snapshotTime, forceRefresh, mode, rangeEnd, position, completion as Continuation<Any?>)
        } as Continuation<Unit>
    }

    override fun invoke(p1: Any?, p2: Any?): Any? {
        val completion = p2 as Continuation<*>
        return when (index) {
            0 -> (create(p1, completion) as EpgSnapshotApply).invokeSuspend(Result.success(Unit))
            1 -> (create(p1, completion) as EpgSnapshotApply).invokeSuspend(Result.success(Unit))
            else -> (create(p1, completion) as EpgSnapshotApply).invokeSuspend(Result.success(Unit))
        }
    }

    override fun invokeSuspend(result: Result<Any?>): Any? {
        // Rethrows a failure passed in on resume before any fragment state is touched.
        result.getOrThrow()
        val regex = EpgFragment.REGEX
        // A stale request or a mismatched filter set returns without logging or redrawing.
        if (fragment.isStale(channel, channelId) || !EpgFragment.matchesFilters(filters)) {
            return Unit
        }
        val channelCount = channels.size
        val programCount = programs.size
        if (index == 0) {
            fragment.log(ConcatAndHash.startBuilderPair(channelCount, "group=", " channels=", snapshotTime).append(" programs=").append(programCount).toString())
            Monitor.markCurrent("epg.data.prepared_disk_snapshot_selected")
            channels.size
            programs.size
            // Only the disk variant normalizes the program map before it is compared and shown.
            EpgFragment.normalizePrograms(programs)
        } else if (index == 1) {
            fragment.log(ConcatAndHash.startBuilderPair(channelCount, "group=", " channels=", snapshotTime).append(" programs=").append(programCount).toString())
            Monitor.markCurrent("epg.data.database_snapshot_selected")
            channels.size
            programs.size
        } else {
            fragment.log("channels=" + channelCount + " programs=" + programs.size)
            Monitor.markCurrent("epg.data.cache_snapshot_selected")
            channels.size
            programs.size
        }
        channels.size
        programs.size
        Objects.toString(mode)
        // When the same data is already on screen, only the database variant (index 1) still calls
        // finishLoad; the disk and cache variants return without it.
        if (fragment.isAlreadyDisplayed(channels, programs, mode, snapshotTime, rangeEnd, true)) {
            if (index == 1) {
                EpgFragment.finishLoad(fragment, forceRefresh, rangeEnd)
            }
            return Unit
        }
        // A null mode never equals today's date, so isToday is false and the timeline scroll
        // further down is skipped too.
        val isToday = mode == LocalDate.now()
        EpgFragment.showPrograms(fragment, channels, programs, mode, isToday, null, 16)
        EpgFragment.updateVisibleRange(fragment, snapshotTime, rangeEnd, 10)
        // Only the cache variant consumes resetScrollPending, clearing it after jumping to the top
        // so later snapshots keep the user's scroll position.
        if (index == 2 && fragment.resetScrollPending) {
            fragment.programList().scrollToPosition(0)
            fragment.resetScrollPending = false
        }
        if (mode == LocalDate.now()) {
            fragment.timeline.scrollToTime(position)
        }
        EpgFragment.finishLoad(fragment, forceRefresh, rangeEnd)
        return Unit
    }
}
