/*
 * Carries a programme picked for quick recording and turns it into one of two things: a
 * RecordingDraft that uses the saved default paddings, or an Intent that opens
 * TvRecordingEditorActivity with the same fields as extras. The two paths differ. The draft trims
 * the title and source URL, while the intent passes the raw values and carries no padding or note
 * extras.
 */
package app.recording

import android.content.Context
import android.content.Intent
import com.albevo.wave_iptv.TvRecordingEditorActivity

data class QuickRecordingRequest(
    val userId: Long,
    val playlistId: Long,
    val channelId: Int,
    val channelTvgId: String?,
    val groupId: Long,
    val isCustomGroupContext: Boolean,
    val channelName: String?,
    val channelLogoUrl: String?,
    val title: String?,
    val description: String?,
    val programStartUtcMillis: Long,
    val programEndUtcMillis: Long,
    val epgProgramId: Long,
    val sourceUrl: String?,
    val programIconUrl: String?
) {
    /**
     * A null title becomes an empty string, so a draft from an untitled programme is rejected by
     * saveRecording's missing-title check. The padding minutes are read from preferences each time
     * this is called, so a changed default only affects drafts built afterwards.
     */
    fun toRecordingRequest(context: Context): RecordingDraft {
        return RecordingDraft(
            userId = userId,
            playlistId = playlistId,
            channelId = channelId,
            channelTvgId = channelTvgId,
            groupId = groupId,
            isCustomGroupContext = isCustomGroupContext,
            channelName = channelName,
            channelLogoUrl = channelLogoUrl,
            title = (title ?: "").trim(),
            description = description,
            note = null,
            programStartUtcMillis = programStartUtcMillis,
            programEndUtcMillis = programEndUtcMillis,
            startPaddingMinutes = RecordingUtils.readMinutesPref(context, "recording_default_start_padding_minutes"),
            endPaddingMinutes = RecordingUtils.readMinutesPref(context, "recording_default_end_padding_minutes"),
            epgProgramId = epgProgramId,
            sourceUrl = sourceUrl?.trim(),
            programIconUrl = programIconUrl
        )
    }

    /**
     * The extra keys must match the ones the editor activity reads. Null fields are put as null
     * extras rather than left out.
     */
    fun toEditorIntent(context: Context): Intent {
        return Intent(context, TvRecordingEditorActivity::class.java).apply {
            putExtra("extra_user_id", userId)
            putExtra("extra_playlist_id", playlistId)
            putExtra("extra_channel_id", channelId)
            putExtra("extra_channel_tvg_id", channelTvgId)
            putExtra("extra_group_id", groupId)
            putExtra("extra_is_custom_group_context", isCustomGroupContext)
            putExtra("extra_program_start_utc_millis", programStartUtcMillis)
            putExtra("extra_program_end_utc_millis", programEndUtcMillis)
            putExtra("extra_program_title", title)
            putExtra("extra_program_description", description)
            putExtra("extra_channel_name", channelName)
            putExtra("extra_channel_logo_url", channelLogoUrl)
            putExtra("extra_program_icon_url", programIconUrl)
            putExtra("extra_source_url", sourceUrl)
            putExtra("extra_epg_program_id", epgProgramId)
        }
    }
}
