/*
 * Lets loadEditorState resume for one activity: invokeSuspend saves the resumed result, sets the
 * sign bit of labelState and calls loadEditorState again with this object.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.epg3

import com.albevo.wave_iptv.TvRecordingEditorActivity
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class EditorStateLoadContinuation(

    private val activity: TvRecordingEditorActivity,
    completion: Continuation<*>?
) : ContinuationImpl(completion as Continuation<Any?>?) {
    var result: Any? = null


    var labelState: Int = 0


    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // OR keeps the stored label in the low bits.
        this.labelState = this.labelState or Integer.MIN_VALUE
        return TvRecordingEditorActivity.loadEditorState(activity, this)
    }
}
