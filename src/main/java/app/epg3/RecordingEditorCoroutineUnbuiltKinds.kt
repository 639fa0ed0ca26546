// Kinds of RecordingEditorCoroutine that nothing in this tree builds and that cannot compile here (classes that exist nowhere / private library members / another version of the screen); set apart as they are, out of the build.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST", "EXPOSED_SUPER_CLASS")

package app.epg3

import android.content.Intent
import app.recording.RecordingDraft
import app.recording.SaveResult
import com.albevo.wave_iptv.TvRecordingEditorActivity
import com.albevo.wavetvplayer.R
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlin.jvm.internal.Intrinsics
import kotlinx.coroutines.Dispatchers
import app.core.PlaylistUtils
import coroutines.CoroutineLauncher

/**
 * A two-argument suspend lambda over the recording editor activity and a draft, where variant
 * picks the body that runs and label records the point at which a suspended body resumes.
 */
class RecordingEditorCoroutineUnbuiltKinds(
    @JvmField val activity: TvRecordingEditorActivity,
    @JvmField val draft: RecordingDraft,
    completion: Continuation<Any?>?,
    @JvmField val variant: Int
) : SuspendLambda(2, completion), Function2<Any?, Any?, Any?> {
    /**
     * 0 before the first step and 1 once a body has suspended on its single awaited call; any
     * other value on resume is rejected with the 'resume' before 'invoke' message.
     */
    @JvmField
    var label: Int = 0

    /**
     * Each invocation builds a fresh instance around the given continuation, so label starts at 0
     * and the chosen body runs from its beginning.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? =
        RecordingEditorCoroutineUnbuiltKinds(activity, draft, p2 as Continuation<Any?>?, variant)
            .invokeSuspend(Result.success(Unit))

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        when (variant) {
            0 -> {
                val saved: Any?
                if (label != 0) {
                    if (label == 1) {
                        // Resumed after saveRecording suspended: the outcome of the save arrives
                        // in result, and getOrThrow rethrows a failure from it.
                        saved = result.getOrThrow()
                    } else {
                        com.google.protobuf.ThrowHelper.throwIllegalStateMessage("call to 'resume' before 'invoke' with coroutine")
                        saved = null
                    }
                } else {
                    // First step: a failure passed in is rethrown before any work starts.
                    result.getOrThrow()
                    val repository = activity.repository
                    if (repository == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("repository")
                    }
                    val recordingId = activity.recordingId
                    label = 1
                    // label is set before the call, so a resume after suspension enters the label
                    // 1 branch; the returned value may be COROUTINE_SUSPENDED, which goes back to
                    // the caller unchanged.
                    saved = repository.saveRecording(draft, recordingId, true, this)
                }
                return saved
            }
            1 -> {
                val suspended = COROUTINE_SUSPENDED
                val loaded: Any?
                if (label != 0) {
                    if (label != 1) {
                        com.google.protobuf.ThrowHelper.throwIllegalStateMessage("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    loaded = result.getOrThrow()
                } else {
                    result.getOrThrow()
                    // The save itself runs as variant 0 on Dispatchers.Default. This body
                    // waits for its SaveResult.
                    val saveTask = RecordingEditorCoroutine(activity, draft, null, 0)
                    label = 1
                    // When runOn suspends, the marker is returned at once and the save result
                    // arrives later through the label 1 branch.
                    loaded = CoroutineLauncher.runOn(Dispatchers.Default, saveTask, this)
                    if (loaded === suspended) {
                        return suspended
                    }
                }
                // Both the direct and the resumed path reach this point with the save task's
                // result.
                val outcome = loaded as SaveResult
                val saveButton = activity.saveButton
                if (saveButton == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("saveButton")
                }
                // Both outcomes re-enable the save and cancel buttons before the result is shown.
                saveButton.isEnabled = true
                val cancelButton = activity.cancelButton
                if (cancelButton == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("cancelButton")
                }
                cancelButton.isEnabled = true
                if (outcome.isSuccess()) {
                    PlaylistUtils.makeToast(activity, R.string.recording_saved_success, 0).show()
                    // -1 is Activity.RESULT_OK; the caller receives the saved recording id under
                    // "extra_recording_id", then the screen closes.
                    activity.setResult(-1, Intent().putExtra("extra_recording_id", outcome.recordingId))
                    activity.finish()
                } else {
                    val errorMessageRes = outcome.errorMessageRes
                    PlaylistUtils.makeToast(
                        activity,
                        errorMessageRes ?: R.string.recording_error_save_failed,
                        0
                    ).show()
                }
                return Unit
            }
        }
        // Any other variant does nothing and returns null.
        return null
    }
}
