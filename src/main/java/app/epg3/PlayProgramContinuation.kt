/*
 * Holds the suspended state of EpgFragment.playProgram. Its fields keep request data, the player,
 * the channel and references across suspension points. invokeSuspend stores the resumed value and
 * calls playProgram again with this object as the continuation. The Suppress annotation allows use
 * of the internal ContinuationImpl class and Result.value.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.epg3

import android.content.Context
import androidx.media3.exoplayer.ExoPlayer
import com.albevo.wave_iptv.EpgFragment
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl
import kotlin.jvm.internal.Ref

internal class PlayProgramContinuation(
    private val fragment: EpgFragment,
    completion: Continuation<Any?>?
) : ContinuationImpl(completion) {
    var request: Any? = null
    var payload: Any? = null
    var itemId: Long? = null
    var entry: Any? = null
    var enabled: Boolean? = null
    var title: String? = null
    var program: Any? = null
    var streamUrl: String? = null
    var schedule: ProgramGuideSchedule? = null
    var androidContext: Context? = null
    var player: ExoPlayer? = null
    var channel: SimpleChannel? = null
    var firstRef: Ref.ObjectRef<*>? = null
    var secondRef: Ref.ObjectRef<*>? = null
    var pending: Any? = null
    var cancelled: Boolean = false
    var result: Any? = null
    var label: Int = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        // keep the raw result so the resumed function can rethrow a failure itself
        this.result = result.value
        // OR-ing with Integer.MIN_VALUE sets the sign bit while keeping the low bits, so label 2
        // becomes -2147483646.
        this.label = this.label or Integer.MIN_VALUE
        return fragment.playProgram(null, null, false, null, null, null, null, this)
    }
}
