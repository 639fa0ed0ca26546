/*
 * Runs as a two-argument suspend block for EpgFragment. invoke builds a fresh copy through create
 * and starts it, and invokeSuspend then moves through two states held in labelState. State 0
 * passes the load block to CoroutineLauncher.runOn and either suspends or carries on with the
 * returned value, while state 1 takes that value from the resumed result. The list then reaches
 * showChannelPrograms only after both checks below pass.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.epg3

import app.playback.PlaybackParams
import app.playback.PlayerOverlayViews
import com.albevo.wave_iptv.ChaineTVEntity
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.entity.GroupEntity
import com.google.protobuf.ThrowHelper
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.SuspendLambda
import androidx.lifecycle.MutexSuspendLambda

/**
 * Loads a channel's program list on the IO dispatcher (MutexSuspendLambda kind 5), then shows it only if the request and channel are
 * still current.
 */
internal class EpgChannelLoadCoroutine(

    private val fragment: EpgFragment,
    private val channelId: Long,
    private val filter: PlaybackParams,
    private val channelEntity: ChaineTVEntity,
    private val programItem: PlayerOverlayViews,
    private val forceReload: Boolean,
    private val groupId: Long?,
    private val loaderArgs: LoadParams,
    private val group: GroupEntity,
    completion: Continuation<*>?,
) : SuspendLambda(2, completion as Continuation<Any?>?), Function2<Any?, Any?, Any?> {

    /**
     * 0 means not yet started and 1 means waiting on runOn; any other value takes the
     * illegal-state branch.
     */
    var labelState: Int = 0

    /**
     * value is ignored; every captured field is copied, so the new instance starts at labelState 0
     * with completion as its caller.
     */
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        return EpgChannelLoadCoroutine(
            this.fragment, this.channelId, this.filter, this.channelEntity,
            this.programItem, this.forceReload, this.groupId,
            this.loaderArgs, this.group, completion
        )
    }

    override fun invoke(p1: Any?, p2: Any?): Any? {
        return (create(
            p1,
            p2 as Continuation<*>,
        ) as EpgChannelLoadCoroutine).invokeSuspend(Result.success(Unit))
    }

    override fun invokeSuspend(result: Result<Any?>): Any? {
        val coroutineSuspended = COROUTINE_SUSPENDED
        val channel = channelEntity
        val fragment = this.fragment
        var value: Any? = null
        when (this.labelState) {
            0 -> {
                result.getOrThrow()
                val defaultDispatcher = kotlinx.coroutines.Dispatchers.Default
                val dispatcher = kotlinx.coroutines.Dispatchers.IO
                // Loads the channel's programs on the given dispatcher
                val loadBlock = MutexSuspendLambda(fragment, loaderArgs, group, channel, null, 5)
                // The state is advanced before runOn, so a later resume enters branch 1 instead of
                // starting the load again.
                labelState = 1
                value = coroutines.CoroutineLauncher.runOn(dispatcher, loadBlock, this)
                if (value == coroutineSuspended) {
                    return coroutineSuspended
                }
            }
            1 -> {
                // getOrThrow rethrows a failure from the load here, before any check runs.
                value = result.getOrThrow()
            }
            else -> {
                ThrowHelper.throwIllegalStateMessage("call to 'resume' before 'invoke' with coroutine")
                return null
            }
        }
        val list = value as List<*>
        // When isRequestCurrent rejects this channelId and filter, or the current channel differs
        // in id or sourceId, the list is dropped and Unit is returned.
        if (EpgFragment.isRequestCurrent(fragment, channelId, filter)) {
            val current = fragment.currentChannel
            // Apply the result only while the same channel is still current
            if (current != null && current.id == channel.id && current.sourceId == channel.sourceId) {
                val reload = forceReload
                val targetGroupId = groupId
                fragment.showChannelPrograms(programItem, channel, list, reload, targetGroupId)
                return Unit
            }
        }
        return Unit
    }
}
