/*
 * Carries the suspended state of TvRecordingEditorActivity.resolveRecordingFromEpg across
 * resumptions. invokeSuspend stores the whole Result object in result rather than its unwrapped
 * value, sets the sign bit of label and calls resolveRecordingFromEpg again with null or zero for
 * its other arguments and this as continuation. The typed fields are left as they were.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS")

package app.epg3

import app.recording.RecordingDraft
import com.albevo.wave_iptv.ChaineTVEntity
import com.albevo.wave_iptv.TvRecordingEditorActivity
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

class RecordingEditorContinuation(val `$this`: TvRecordingEditorActivity, `$completion`: Continuation<Any?>?) : ContinuationImpl(`$completion`) {
    var `J$0`: Long = 0
    var `L$0`: ChaineTVEntity? = null
    var `L$1`: String? = null
    var `L$2`: ProgramData? = null
    var `L$3`: RecordingDraft? = null
    var label: Int = 0
    var result: Any? = null

    override fun invokeSuspend(p0: Result<Any?>): Any? {
        this.result = p0
        this.label = this.label or Int.MIN_VALUE
        return TvRecordingEditorActivity.resolveRecordingFromEpg(`$this`, null, 0L, null, null, this)
    }
}
