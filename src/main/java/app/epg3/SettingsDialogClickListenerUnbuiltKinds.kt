// Kinds of SettingsDialogClickListener that nothing in this tree builds and that cannot compile here (classes that exist nowhere / private library members / another version of the screen); set apart as they are, out of the build.
package app.epg3

import android.content.DialogInterface

import android.content.SharedPreferences
import android.text.TextUtils
import android.widget.TextView
import android.widget.Toast
import androidx.media3.exoplayer.ExoPlayer
import app.core.PlayerSettings
import app.player.AudioTrackSelector
import app.player.TrackOption
import app.player.TrackOptionAdapter
import app.tracks.AudioTrackOverride
import com.albevo.wave_iptv.VideoPlayerActivity
import com.albevo.wavetvplayer.R

/**
 * Dialog click listener whose type picks the action. Only type 3 has a body: it applies the audio
 * track chosen in the player's track list. For it, owner is the VideoPlayerActivity, primary the
 * ExoPlayer, secondary the AudioTrackSelector and extra the TrackOptionAdapter that filled the
 * list. Any other type ignores the click.
 */
class SettingsDialogClickListenerUnbuiltKinds(
    val type: Int,
    val owner: Any?,
    val primary: Any?,
    val secondary: Any?,
    val extra: Any?
) : DialogInterface.OnClickListener {

    @Suppress("UNCHECKED_CAST")
    override fun onClick(dialog: DialogInterface, which: Int) {
        when (type) {
            3 -> {
                val activity = owner as VideoPlayerActivity
                val player = primary as ExoPlayer
                val trackSelector = secondary as AudioTrackSelector
                val adapter = extra as TrackOptionAdapter
                // The click is dropped if the activity now holds a different player or track
                // selector, the player was released, the activity is leaving, or which is outside
                // the adapter's rows. The identity checks stop a dialog left open across a player
                // rebuild from acting on the new player.
                if (activity.player === player && activity.trackSelector === trackSelector && !player.isReleased &&
                    !activity.isFinishing && !activity.isDestroyed && which >= 0 && which < adapter.count
                ) {
                    val option = adapter.options[which] as TrackOption
                    val currentTracks = player.currentTracks
                    // Each option keeps the track group and index it was built from. The loop
                    // matches that group by identity against the player's current tracks. If the
                    // group is gone, or the index is past its length, resolved stays null and the
                    // error toast below is shown.
                    val iterator = currentTracks.groups.listIterator(0)
                    var resolved: TrackOption? = null
                    // Find the option's track group in the player's current tracks.
                    while (iterator.hasNext()) {
                        val group = iterator.next()
                        if (group.mediaTrackGroup !== option.trackGroup) {
                            continue
                        }
                        val trackIndex = option.trackIndex
                        if (trackIndex < group.length) {
                            resolved = TrackOption(group, trackIndex)
                            break
                        }
                    }
                    if (resolved != null) {
                        val exceedCapabilities = trackSelector.parameters.exceedRendererCapabilitiesIfNecessary
                        val alreadySelected = resolved.selected
                        val support = resolved.support
                        // The track is applied if its support is 4, or if it is 3 and the
                        // parameters allow exceeding renderer capabilities. A track that is
                        // already selected returns with no change and no toast. Any other support
                        // value, for example 2, falls through to the error toast.
                        if (alreadySelected || support == 4 || exceedCapabilities && support == 3) {
                            if (alreadySelected) {
                                return
                            }
                            val format = resolved.format
                            try {
                                activity.selectedAudioFormat = format
                                // A non-empty normalized language becomes the saved default under
                                // both preference keys, so later playback prefers it.
                                val language = VideoPlayerActivity.normalizeLanguage(format.language)
                                if (!TextUtils.isEmpty(language)) {
                                    PlayerSettings.savePlayerPreferences(activity, language, "pref_audio_default_language", "tv_audio_language")
                                }
                                activity.audioSelectionState.reset()
                                val selector = activity.trackSelector
                                val trackGroup = resolved.trackGroup
                                val trackIndex = resolved.trackIndex
                                // A support of 3 marks the override as forced.
                                val forced = resolved.support == 3
                                if (trackIndex >= 0 && trackIndex < trackGroup.length) {
                                    selector.audioOverride = AudioTrackOverride(trackGroup.getFormat(trackIndex), trackGroup, trackIndex, forced)
                                    selector.invalidate(null)
                                }
                                // The override of track type 1 is cleared from the parameters. The
                                // selector's own audioOverride, set just above, then carries the
                                // choice, and applyTrackPreferences adds the screen's preferences
                                // before the parameters are set.
                                val builder = activity.trackSelector.buildUponParameters().clearOverridesOfType(1)
                                activity.applyTrackPreferences(builder)
                                activity.trackSelector.setParameters(builder.build())
                                Toast.makeText(activity, activity.getString(R.string.toast_piste_audio_changee, adapter.getItem(which)), 0)
                                    .show()
                                // The choice is remembered under the series key when per-series
                                // memory is on and a key exists. Otherwise it is remembered under
                                // the content id if that id is positive. For example, with the
                                // option on, no series key and contentId 42, it is stored under
                                // "42"; with contentId 0 nothing is stored.
                                if (activity.rememberAudioPerSeries) {
                                    val seriesKey = activity.seriesKey
                                    if (seriesKey != null) {
                                        activity.rememberAudioTrack(format, seriesKey)
                                        return
                                    }
                                }
                                val contentId = activity.contentId
                                if (contentId > 0) {
                                    activity.rememberAudioTrack(format, contentId.toString())
                                }
                                return
                            } catch (e: Exception) {
                                Toast.makeText(activity, R.string.toast_erreur_lors_du_changement_de_piste_audio, 0).show()
                                return
                            }
                        }
                    }
                    Toast.makeText(activity, R.string.toast_erreur_lors_du_changement_de_piste_audio, 0).show()
                }
            }
        }
    }
}
