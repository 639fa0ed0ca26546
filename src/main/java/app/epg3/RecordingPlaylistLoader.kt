/*
 * Builds a recording from a program on the IO dispatcher, then, back on the caller's dispatcher,
 * binds it to the editor with the playlist text currently shown.
 */
package app.epg3

import app.recording.RecordingDraft
import com.albevo.wave_iptv.ChaineTVEntity
import com.albevo.wave_iptv.TvRecordingEditorActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class RecordingPlaylistLoader(
    private val activity: TvRecordingEditorActivity,
    private val recording: RecordingDraft,
    private val playlistId: Long,
    private val group: GroupChoice,
    private val channel: ChaineTVEntity,
    val kind: Int,
) {
    suspend fun resolve(): RecordingDraft? = withContext(Dispatchers.IO) {
        activity.recordingFromProgram(recording, playlistId, group, channel)
    }

    suspend fun populate() {
        val updatedRecording = resolve() ?: return
        // For group -999 the result is bound only with an active subscription; otherwise it is
        // dropped without notice.
        if (group.id == -999L && !activity.hasActiveSubscription()) {
            return
        }
        activity.bindData(
            updatedRecording,
            activity.playlistValueView.text?.toString().orEmpty(),
            group.label,
        )
    }
}
