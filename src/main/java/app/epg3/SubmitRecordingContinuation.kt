/*
 * Holds the suspended state of TvRecordingEditorActivity.submitRecording. Its fields keep the
 * recording's times, ids, duration, retry count, channel, names, paths, stream URL and EPG entry
 * across suspension points. invokeSuspend stores the resumed value, sets the label's sign bit and
 * calls submitRecording again with this continuation.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.epg3

import com.albevo.wave_iptv.ChaineTVEntity
import com.albevo.wave_iptv.EPGEntity
import com.albevo.wave_iptv.TvRecordingEditorActivity
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class SubmitRecordingContinuation(
    private val activity: TvRecordingEditorActivity,
    completion: Continuation<Any?>?
) : ContinuationImpl(completion) {
    var endTime: Long = 0
    var startTime: Long = 0
    var channelPlaylistId: Long = 0
    var groupPlaylistId: Long = 0
    var recordingId: Long = 0
    var durationMillis: Long = 0
    var timestamp: Long = 0
    var retryCount: Int = 0
    var scheduleHolder: Any? = null
    var recordingPlan: ProgramData? = null
    var channel: ChaineTVEntity? = null
    var title: String? = null
    var channelName: String? = null
    var fileName: String? = null
    var streamUrl: String? = null
    var outputPath: String? = null
    var epgEntry: EPGEntity? = null
    var result: Any? = null
    var label: Int = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        // keep the raw result so the resumed function can rethrow a failure itself
        this.result = result.value
        // The low bits of label keep the step number while the top bit is set, so 3 becomes
        // -2147483645.
        label = label or Integer.MIN_VALUE
        return activity.submitRecording(this)
    }
}
