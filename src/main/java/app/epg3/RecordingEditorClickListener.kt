/*
 * Dispatches clicks in the recording editor by a fixed action code. Codes 0 and 1 open a date-time
 * picker seeded with the start or end time. Codes 2 and 6 run a busy action on the activity, and
 * codes 3 to 5 launch coroutines on the activity's lifecycle scope for the current draft. Any
 * other code finishes the activity. Only the activity and the code are captured; locked,
 * recordingDraft and the times are read at click time.
 */
package app.epg3

import android.view.View
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import app.core.PlaylistUtils
import app.sports.RecordingFunctionRef
import com.albevo.wave_iptv.TvRecordingEditorActivity
import com.albevo.wavetvplayer.R
import coroutines.CoroutineLauncher

internal class EpgRecordingEditorClickListener(private val activity: TvRecordingEditorActivity, private val action: Int) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        when (action) {
            // A disabled start button produces a toast instead of the picker.
            0 -> if (!activity.startButton.isEnabled) {
                PlaylistUtils.makeToast(
                    activity,
                    R.string.recording_editor_start_locked,
                    Toast.LENGTH_SHORT
                ).show()
            } else {
                // The picker callback codes differ from the action codes: the start picker uses
                // callback code 2 and the end picker uses code 0.
                activity.showDateTimePicker(activity.startMillis, RecordingEditorCallback(activity, 2))
            }

            1 -> activity.showDateTimePicker(activity.endMillis, RecordingEditorCallback(activity, 0))
            // When recordingDraft is null, a toast reports the missing context and nothing is
            // loaded.
            2 -> activity.recordingDraft?.let { draft ->
                activity.runBusyAction(
                    R.string.recording_smb_load_failed,
                    TvRecordingEditorFunction(activity, 0),
                    RecordingEditorCallback3(activity, draft)
                )
            } ?: PlaylistUtils.makeToast(
                activity,
                R.string.recording_editor_missing_context,
                Toast.LENGTH_SHORT
            ).show()

            // While locked, actions 3 to 6 are ignored without feedback; in 3 to 5 a null draft
            // also does nothing, unlike action 2.
            3 -> if (!activity.locked) {
                activity.recordingDraft?.let { draft ->
                    CoroutineLauncher.launch(
                        activity.lifecycleScope, null, RecordingEditorCoroutine(activity, draft, null, 5), 3
                    )
                }
            }

            4 -> if (!activity.locked) {
                activity.recordingDraft?.let { draft ->
                    CoroutineLauncher.launch(
                        activity.lifecycleScope, null, RecordingEditorCoroutine(activity, draft, null, 4), 3
                    )
                }
            }

            5 -> if (!activity.locked) {
                // Action 5 uses another RecordingEditorCoroutine constructor, with the draft first
                // and no numeric code.
                activity.recordingDraft?.let { draft -> CoroutineLauncher.launch(activity.lifecycleScope, null, RecordingEditorCoroutine(draft, activity, null), 3) }
            }

            // Shares its error string and function with action 2, but passes RecordingFunctionRef
            // and needs no draft.
            6 -> if (!activity.locked) {
                activity.runBusyAction(
                    R.string.recording_smb_load_failed,
                    TvRecordingEditorFunction(activity, 0),
                    RecordingFunctionRef(6, activity)
                )
            }
            else                        -> activity.finish()
        }
    }
}
