/*
 * Rebuilds a recording from a draft by choosing a group, then a channel in that group, then the
 * recording itself. It returns that recording with its playlist name and group label, or null when
 * the group needs a subscription, no channel exists or no recording can be built.
 */
package app.epg3

import app.recording.RecordingDraft
import com.albevo.wave_iptv.TvRecordingEditorActivity
import com.albevo.wavetvplayer.R

internal class RecordingTargetResolver(
    private val activity: TvRecordingEditorActivity,
    private val target: RecordingDraft,
    private val startTimeMs: Long
) {

    suspend fun resolve(): Triple<app.recording.RecordingDraft, String, String>? {
        val groups = activity.loadGroupChoices(
            userId = target.userId,
            playlistId = startTimeMs
        )
        val groupName = activity.resolveGroupName(target.groupId, target.isCustomGroupContext)
        // Prefers the choice whose label equals the resolved group name, then the first choice; an
        // empty list gives a placeholder with id -1 and the unknown-group label.
        val groupChoice = groups.firstOrNull { choice ->
            choice.label == groupName
        } ?: groups.firstOrNull() ?: GroupChoice(-1L, activity.getString(R.string.recording_editor_group_unknown), false)

        // Group -999 is only usable with an active subscription
        if (groupChoice.id == -999L && !activity.hasActiveSubscription()) {
            return null
        }

        val channels = activity.loadChannelsForGroup(
            userId = target.userId,
            playlistId = startTimeMs,
            groupId = groupChoice.id,
            isCustomGroupContext = groupChoice.isCustom
        )
        // Matches by tvgId only when the draft's tvgId is not blank, then by display name (or the
        // raw name when the display name is blank), then takes the first channel; an empty list
        // returns null.
        val channel = channels.firstOrNull { it.tvgId == target.channelTvgId && !target.channelTvgId.isNullOrBlank() }
            ?: channels.firstOrNull { (it.getDisplayName()?.takeIf { name -> name.isNotBlank() } ?: it.name) == target.channelName }
            ?: channels.firstOrNull()
            ?: return null

        val recording = activity.recordingFromProgram(target, startTimeMs, groupChoice, channel)
            ?: return null

        // A missing playlist or a blank name falls back to the unknown-playlist string.
        val playlistName = activity.database.playlistDao().findByKey(recording.playlistId)?.name?.takeIf { it.isNotBlank() }
            ?: activity.getString(R.string.recording_editor_playlist_unknown)

        return Triple(recording, playlistName, groupChoice.label)
    }
}
