// Kinds of MenuButtonRefocusAction that nothing in this tree builds and that cannot compile here (classes that exist nowhere / another version of the screen); set apart as they are, out of the build.
package app.epg3

import android.content.Intent
import android.view.View
import app.core.PlayerSettings
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.PlaylistManagementActivity
import com.albevo.wave_iptv.SettingsActivity
import java.lang.ref.WeakReference

/**
 * Runs one of three menu actions chosen by actionIndex on fragment, with menuButton as the view
 * the action came from and the view whose id is saved for focus to return to.
 */
class MenuButtonRefocusActionUnbuiltKinds(
    private val actionIndex: Int,
    private val menuButton: View,
    private val fragment: EpgFragment
) : () -> Unit {
    override fun invoke() {
        // An actionIndex other than 0, 1 or 2 does nothing.
        when (actionIndex) {
            0 -> {
                // Index 0 records the button as the menu anchor and copies the focused section
                // into both returnSection and restoredSection before saving the button's id and
                // opening playlist management.
                fragment.menuAnchorView = menuButton
                val section = fragment.focusedSection
                fragment.returnSection = section
                fragment.restoredSection = section
                fragment.saveFocusedViewId(menuButton.id)
                fragment.markNavigation("playlist-management")
                fragment.startActivity(Intent(fragment.requireContext(), PlaylistManagementActivity::class.java))
            }

            1 -> {
                // Index 1 drops any pending focus target before moving focus to the button itself.
                fragment.pendingFocusTarget = null
                menuButton.requestFocus()
            }

            2 -> {
                fragment.markNavigation("menu-settings")

                // Préparer les données de reprise de lecture AVANT de naviguer vers SettingsActivity
                if (!fragment.isPlaybackActive()) {
                    // With no active playback every resume field is cleared, so the settings
                    // screen gets no values left from an earlier visit.
                    fragment.resumePlaybackInSettings = false
                    fragment.settingsPlaybackUrl = null
                    fragment.settingsPlaybackSchedule = null
                    fragment.settingsPlaybackTitle = null
                    fragment.settingsPlayerRef = null
                } else {
                    // Priorité 1 : URL des programmes connus
                    var channelUrl: String? = sequenceOf(fragment.currentSchedule, fragment.selectedSchedule, fragment.lastSchedule)
                        .mapNotNull { schedule -> schedule?.videoUrl }
                        .firstOrNull()

                    // mapNotNull skips null schedules and null URLs but keeps an empty string, so
                    // a schedule whose videoUrl is "" still falls through to the channel-id lookup
                    // here.
                    if (channelUrl.isNullOrEmpty()) {
                        // Priorité 2 : retrouver l'URL depuis l'ID du canal
                        val channelId = fragment.currentChannelId
                        // A null id gives no URL, an id that is not a channel reference is used as
                        // the URL itself, and a reference is resolved to the stream URL of the
                        // first stored channel whose id, epgId or id extracted from its stream URL
                        // matches the extracted id.
                        channelUrl = when {
                            channelId == null -> null
                            !EpgFragment.isChannelReference(channelId) -> channelId
                            else -> {
                                val buildId = EpgFragment.extractChannelId(channelId)
                                if (buildId != null) {
                                    val channel = fragment.channelStore.channels.firstOrNull { item ->
                                        val entry = item as ChannelEntry
                                        val streamUrl = entry.streamUrl
                                        entry.id == buildId || entry.epgId == buildId ||
                                            (!streamUrl.isNullOrBlank() && EpgFragment.extractChannelId(streamUrl) == buildId)
                                    }
                                    (channel as ChannelEntry?)?.streamUrl
                                } else {
                                    null
                                }
                            }
                        }
                    }

                    // A blank URL such as "  " passes the empty check above but clears the resume
                    // fields here, as when nothing is playing.
                    if (!channelUrl.isNullOrBlank()) {
                        val schedule = fragment.currentSchedule ?: fragment.selectedSchedule ?: fragment.lastSchedule
                        // The title comes from the first non-null schedule; only when that gives
                        // null is PlaybackSession.currentTitle read, and any exception from it
                        // gives a null title.
                        val title = fragment.scheduleTitle(schedule) ?: try {
                            PlaybackSession.currentTitle
                        } catch (e: Exception) {
                            null
                        }

                        val context = fragment.context
                        // Without an attached context nothing is written, so the resume fields
                        // keep whatever values they held before.
                        if (context != null) {
                            val appState = PlayerSettings.getInstance(context)
                            val player = fragment.player
                            // The player is held only through a WeakReference.
                            fragment.settingsPlayerRef = if (player != null) WeakReference(player) else null
                            // Audio passthrough and the TV framerate mode are read from
                            // PlayerSettings at this moment.
                            fragment.settingsAudioPassthrough = appState.isAudioPassthroughEnabled()
                            fragment.settingsFramerateMode = appState.getTvFramerateMode()
                            fragment.resumePlaybackInSettings = true
                            fragment.settingsPlaybackUrl = channelUrl
                            fragment.settingsPlaybackSchedule = schedule
                            fragment.settingsPlaybackTitle = title
                        }
                    } else {
                        fragment.resumePlaybackInSettings = false
                        fragment.settingsPlaybackUrl = null
                        fragment.settingsPlaybackSchedule = null
                        fragment.settingsPlaybackTitle = null
                        fragment.settingsPlayerRef = null
                    }
                }

                // Runs after the resume fields are settled and before the activity starts.
                fragment.prepareSettingsNavigation()
                fragment.saveFocusedViewId(menuButton.id)
                val viewId = menuButton.id
                // -1 is View.NO_ID; saveFocusedViewId above gets the id either way, but only a
                // real id replaces lastMenuFocusId.
                if (viewId != -1) {
                    fragment.lastMenuFocusId = viewId
                }
                fragment.startActivity(Intent(fragment.requireContext(), SettingsActivity::class.java))
            }
        }
    }
}
