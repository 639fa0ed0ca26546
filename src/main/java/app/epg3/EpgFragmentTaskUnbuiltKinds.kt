// Kinds of EpgFragmentTask that nothing in this tree builds and that cannot compile here (classes that exist nowhere / private library members / another version of the screen); set apart as they are, out of the build.
package app.epg3

import android.os.Looper
import app.playback.PlayerOverlayViews
import app.recording.PlaybackState
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.ProgramGuideFragment

/**
 * Runnable whose run() performs one fragment operation chosen by action; an action with no branch
 * below does nothing, and every branch reads the same fragment.
 */
class EpgFragmentTaskUnbuiltKinds(@JvmField val fragment: EpgFragment, @JvmField val action: Int) : Runnable {
    override fun run() {
        when (action) {
            // Pending state is applied only while EpgFragment.isInBackground() is false; otherwise
            // this run does nothing.
            2 -> if (!EpgFragment.isInBackground()) fragment.applyPendingState()
            5 -> fragment.updateProgramDetails()
            7 -> {
                val epg = fragment
                // Re-applies whatever category is currently selected in categoryState.
                epg.applyCategory(epg.categoryState.selected)
            }
            11 -> {
                val epg = fragment
                // The tick schedules its successor only after updating the timeline and time
                // indicator, and only while the fragment is added and not detached, so the cycle
                // is not renewed from here once the fragment leaves.
                if (epg.isAdded && !epg.isDetached) {
                    epg.updateTimeline()
                    ProgramGuideFragment.updateTimeIndicatorNow(epg)
                    epg.scheduleNextTick()
                }
            }
            13 -> {
                val epg = fragment
                // The holder is cast to PlayerOverlayViews, so with no overlay bindOverlay
                // receives null.
                epg.bindOverlay(epg.playerOverlay?.overlayHolder as PlayerOverlayViews?, true)
            }
            14 -> fragment.closePreview()
            15 -> {
                val epg = fragment
                val overlay = epg.playerOverlay
                // Nothing happens unless the overlay exists, is visible and has a non-null holder.
                if (overlay != null && overlay.visible) {
                    val ctrl = overlay.overlayHolder as PlayerOverlayViews?
                    if (ctrl != null) {
                        // && binds tighter than ||, so any positive overlayHoldUntil blocks on its
                        // own; otherwise blocking needs both a CHECKING, SAVING or STOPPING state
                        // and focus on the record button. Example: overlayHoldUntil 0, state
                        // SAVING, record button focused gives blocked.
                        val blocked = epg.overlayHoldUntil > 0 ||
                            (epg.recordingState == PlaybackState.CHECKING ||
                                epg.recordingState == PlaybackState.SAVING ||
                                epg.recordingState == PlaybackState.STOPPING) &&
                            ctrl.recordButton?.hasFocus() == true
                        if (blocked) {
                            epg.restartHideTimer(true)
                        } else if (epg.isSeeking || ctrl.programProgress?.hasFocus() == true || ctrl.exoProgress?.hasFocus() == true) {
                            epg.restartHideTimer(true)
                        } else {
                            epg.hideOverlay(true)
                        }
                    }
                }
            }
            16 -> fragment.requestUpdate(0)
            18 -> {
                val epg = fragment
                // Pending channels are shown only while the guide is visible; otherwise this run
                // does nothing.
                if (epg.isGuideVisible) {
                    epg.showChannels(epg.pendingChannels, null)
                }
            }
            19 -> fragment.updateFavorites()
            20 -> {
                val epg = fragment
                val ctrl = epg.playerOverlay?.overlayHolder as PlayerOverlayViews?
                if (ctrl?.programProgress?.hasFocus() != true && ctrl?.exoProgress?.hasFocus() != true) {
                    EpgFragment.autoHideOverlay(epg)
                }
            }
            21 -> {
                val epg = fragment
                // A refresh runs only when the fragment is attached, not paused, not loading and
                // its channel loader is idle; otherwise the pending flags stay as they are.
                if (epg.isAdded && !epg.isDetached && !epg.isPaused && !epg.isLoading && !epg.getChannelLoader().isRunning()) {
                    // Auto-refresh is switched off only if the user has not interacted yet.
                    if (!epg.hasUserInteracted) {
                        epg.setAutoRefresh(false)
                    }
                    epg.refreshPending = false
                    epg.refreshRequestedAt = 0L
                    epg.requestUpdate(0)
                }
            }
            24 -> fragment.updateEmptyState()
            25 -> {
                val epg = fragment
                // Copies and clears the pending map in one locked step, so updates added
                // afterwards form the next batch; an empty map is returned when nothing is
                // pending.
                val batch = synchronized(epg.pendingUpdatesLock) {
                    if (epg.pendingProgramUpdates.isEmpty()) emptyMap()
                    else LinkedHashMap(epg.pendingProgramUpdates).also { epg.pendingProgramUpdates.clear() }
                }
                // The drained batch is discarded if the fragment is not added or the guide is
                // hidden.
                if (batch.isNotEmpty() && epg.isAdded && epg.isGuideVisible) {
                    val state = epg.guideState
                    synchronized(state.programsLock) {
                        // putAll replaces any existing entry for a channel in the batch.
                        state.programsByChannel.putAll(batch)
                    }
                    // Off the main looper, notification is posted through state.mainHandler. On the
                    // main looper, listeners are called from a snapshot taken under listenerLock,
                    // so the list can change during the loop.
                    if (Looper.myLooper() != Looper.getMainLooper()) {
                        state.mainHandler.post(GuideStateTask(state, 0))
                    } else {
                        val listeners = synchronized(state.listenerLock) {
                            state.listeners.toList()
                        }
                        // The loop runs outside listenerLock, over the copied list.
                        for (listener in listeners) {
                            listener.onRefresh()
                        }
                    }
                }
            }
            26 -> {
                val epg = fragment
                // Guide data is deferred first, then the event is logged.
                epg.deferGuideData()
                epg.logGuideEvent("epgDataDeferredForTvMyWave")
            }
            27 -> {
                val epg = fragment
                // A set returnTarget leads to a reload labelled with this reason; otherwise data
                // is fetched only if canRequestGuide() allows it.
                if (epg.returnTarget != null) {
                    epg.requestGuideReload("authoritativeReturnReuse")
                } else if (epg.canRequestGuide()) {
                    epg.fetchGuideData()
                }
            }
            28 -> {
                val epg = fragment
                // Same choice as action 27, differing only in the reload reason label.
                if (epg.returnTarget != null) {
                    epg.requestGuideReload("duplicateRequestThrottle")
                } else if (epg.canRequestGuide()) {
                    epg.fetchGuideData()
                }
            }
        }
    }
}
