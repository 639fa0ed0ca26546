// Kinds of EpgFragmentRunnable that nothing in this tree builds and that cannot compile here (classes that exist nowhere / private library members / another version of the screen); set apart as they are, out of the build.
package app.epg3

import android.content.Intent
import android.os.SystemClock
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.ProgramGuideFragment
import com.albevo.wave_iptv.MyApplication
import app.core.AppInitializer
import app.core.EpgTimezone
import com.albevo.wavetvplayer.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.playback.PlaybackSession

class EpgFragmentRunnableUnbuiltKinds(@JvmField val fragment: EpgFragment, @JvmField val channel: Int) : Runnable {
    override fun run() {
        val fragment = fragment
        when (channel) {
            0 -> EpgFragment.applyPendingUpdate(fragment)
            2 -> {
                if (fragment.isAdded && !fragment.isDetached && !fragment.isTearingDown && fragment.channelGrid != null) {
                    fragment.highlightCurrentChannel(false)
                }
            }
            3 -> {
                val owner = fragment.viewLifecycleOwnerLiveData.value
                // A queued cloud pull is applied only once the view lifecycle is at least RESUMED
                // and no group load or reload is running; otherwise it stays queued for a later
                // run.
                if (owner != null && !fragment.isViewDestroyed && !fragment.isLoadingGroups && !fragment.isReloading &&
                    fragment.isAdded && owner.lifecycle.currentState.compareTo(Lifecycle.State.RESUMED) >= 0
                ) {
                    val pending = fragment.pendingCloudPull
                    if (pending != null) {
                        val userId = pending.userId
                        if (fragment.sessionManager.activeUserId != userId) {
                            // The signed-in user changed since the pull was queued.
                            fragment.pendingCloudPull = null
                            fragment.reloadFromCloud()
                        } else {
                            val context = fragment.context
                            if (context != null) {
                                val applicationContext = context.applicationContext
                                if (applicationContext != null) {
                                    // The intent is handed straight to the receiver's onReceive
                                    // rather than sent out, so only this receiver sees it.
                                    val intent = Intent("com.albevo.wave_iptv.ACTION_GROUP_VISIBILITY_CHANGED")
                                        .putExtra("cloud_pull_applied", true)
                                        .putExtra("cloud_pull_generation", pending.generation)
                                        .putExtra("cloud_pull_user_id", userId)
                                    val playlistIds = pending.affectedPlaylistIds
                                    if (playlistIds != null) {
                                        intent.putExtra("cloud_pull_playlist_ids", playlistIds.toLongArray())
                                    }
                                    val groupPlaylistIds = pending.groupPlaylistIds
                                    if (groupPlaylistIds != null) {
                                        intent.putExtra("cloud_pull_group_playlist_ids", groupPlaylistIds.toLongArray())
                                    }
                                    val receiver = fragment.groupOrderChangedReceiver
                                    // The pull is cleared only when a receiver exists to take it,
                                    // so without one it remains queued.
                                    if (receiver != null) {
                                        fragment.pendingCloudPull = null
                                        receiver.onReceive(applicationContext, intent)
                                    }
                                }
                            }
                        }
                    }
                }
            }
            7 -> {
                if (fragment.isAdded && fragment.view != null) {
                    val dialog = fragment.activeDialog
                    if (dialog != null && dialog.isShowing) {
                        // While a dialog is showing the check is postponed 30 s, and with no
                        // signed-in user (-1) it is retried after 60 s.
                        fragment.scheduleCloudCheck(30000L)
                    } else {
                        val userId = fragment.sessionManager.activeUserId
                        if (userId == -1L) {
                            fragment.scheduleCloudCheck(60000L)
                        } else {
                            val lifecycleScope = kotlin.collections.unsigned.a_2.e(fragment)
                            lifecycleScope.launch(Dispatchers.IO) {
                                fragment.checkCloudChanges(userId)
                            }
                        }
                    }
                }
            }
            9 -> {
                // While the user scrolls only the scroll time is updated; otherwise programmes
                // refresh unless refreshJob is still active. Case 18 does the same.
                if (fragment.isUserScrolling()) {
                    fragment.lastScrollTime = SystemClock.uptimeMillis()
                } else if (!EpgFragment.isJobActive(fragment.refreshJob)) {
                    fragment.refreshPrograms(true)
                }
            }
            10 -> {
                val programGuideAdapter = fragment.guideAdapter
                if (programGuideAdapter != null) {
                    programGuideAdapter.submit(emptyList(), emptyMap())
                }
                if (fragment.currentGroupName == fragment.getString(R.string.favoris)) {
                    fragment.setUiState(ErrorState(fragment.getString(R.string.text_vous_navez_aucune_chaine_en_favori)))
                } else {
                    fragment.setUiState(ErrorState(fragment.getString(R.string.programguide_error_fetching_content)))
                }
            }
            18 -> {
                if (fragment.isUserScrolling()) {
                    fragment.lastScrollTime = SystemClock.uptimeMillis()
                } else if (!EpgFragment.isJobActive(fragment.refreshJob)) {
                    fragment.refreshPrograms(true)
                }
            }
            19 -> {
                if (fragment.isGuidePending) {
                    fragment.refreshGuide()
                } else {
                    val currentChannelId = fragment.currentChannelId
                    if (currentChannelId != null) {
                        val currentProgram = fragment.currentProgram
                        if (currentProgram != null) {
                            val channelId = fragment.channelIdOf(currentProgram)
                            // This only acts when the current programme belongs to the current
                            // channel, as judged by sameChannel.
                            if (channelId != null && EpgFragment.sameChannel(currentChannelId, channelId)) {
                                val program = fragment.programAt(System.currentTimeMillis(), currentChannelId)
                                if (program != null) {
                                    val shown = fragment.currentProgram
                                    // Only refresh when a different programme is now airing.
                                    if (shown == null || shown.id != program.id) {
                                        fragment.pendingProgram = program
                                        val pgRefreshCurrentProgramsRunnable = fragment.programRefreshRunnable
                                        if (pgRefreshCurrentProgramsRunnable != null) {
                                            // The queued refresh runnable is cancelled and dropped
                                            // before the new programme is shown, so it does not
                                            // run after this update.
                                            fragment.programRefreshHandler.removeCallbacks(pgRefreshCurrentProgramsRunnable)
                                        }
                                        fragment.programRefreshRunnable = null
                                        fragment.showProgramInfo(program, fragment.currentChannel)
                                    }
                                }
                            }
                        }
                    }
                }
            }
            21 -> {
                val overlay = fragment.playerOverlay
                var session: PlaybackSession? = null
                if (overlay != null) {
                    session = overlay.session as PlaybackSession?
                }
                // Playback resumes only if resumeOnReturn is set and the overlay holds a session
                // canResume accepts; otherwise the player closes.
                if (fragment.resumeOnReturn && session != null && fragment.canResume(session)) {
                    fragment.resumePlayback()
                } else {
                    fragment.closePlayer(false)
                }
            }
            22 -> {
                fragment.pendingFocusRestore = true
                fragment.focusTarget = null
                fragment.scrollToChannel(fragment.channelSelection.index)
            }
            23 -> fragment.updateSearch()
            24 -> {
                val hasFocus = fragment.hasFocusInGuide()
                val noColumn = fragment.focusedRow != null && fragment.focusedColumn == -1
                if (!hasFocus && noColumn) {
                    fragment.focusGuide()
                }
            }
        }
    }
}
