/*
 * Holds TvRecordingEditorActivity.loadChannelsForGroup's saved start time, index and result
 * between suspension points. On resume it stores the raw Result, failures included, sets the sign
 * bit of suspendState and re-enters the function with zero placeholders and itself.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS")

package app.epg3

import com.albevo.wave_iptv.TvRecordingEditorActivity
import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class GroupChannelsLoadContinuation(
    val activity: TvRecordingEditorActivity,
    completion: ContinuationImpl
) : ContinuationImpl(completion) {
    var savedStart: Long = 0
    var savedIndex: Int = 0
    var savedResult: Any? = null
    var suspendState: Int = 0

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        this.savedResult = result
        // The sign bit tells the suspend function it is being resumed.
        this.suspendState = this.suspendState or Int.MIN_VALUE
        return activity.loadChannelsForGroup(0L, 0L, 0L, false, this)
    }
}
