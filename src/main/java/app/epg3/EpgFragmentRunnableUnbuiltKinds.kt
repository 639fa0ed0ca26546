// Kinds of EpgFragmentRunnable that nothing in this tree builds and that cannot compile here (classes that exist nowhere / private library members / another version of the screen); set apart as they are, out of the build.
// Kind 13 is posted only by app.onboarding.callbacks.DialogDismissHandler kind 1 and kind 28 only by
// app.epg3.DialogDismissListener kind 0; neither listener is constructed anywhere in the tree, so neither kind is reached.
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

/**
 * Runs one of several deferred actions on an EpgFragment, chosen by the integer channel in a
 * single when block. Channel values with no matching branch do nothing. Each branch reads and
 * writes the fragment's fields directly, so a branch works on the fragment's state at the moment
 * it runs, not when it was queued. For that reason several branches check again whether the
 * fragment is added, has a view, is scrolling or has a job running. Kinds 20 and 25 form a pair:
 * 20 saves the selected day, time of day and date, then jumps to the current day and time. Kind 25
 * restores those saved values and clears them.
 */
class EpgFragmentRunnableUnbuiltKinds(@JvmField val fragment: EpgFragment, @JvmField val channel: Int) : Runnable {
    override fun run() {
        val fragment = fragment
        when (channel) {
            // Kind 0 hands all of its work to the static applyPendingUpdate.
            0 -> EpgFragment.applyPendingUpdate(fragment)
            2 -> {
                // The fragment may have been detached or torn down since this action was queued,
                // and highlighting needs channelGrid to exist.
                if (fragment.isAdded && !fragment.isDetached && !fragment.isTearingDown && fragment.channelGrid != null) {
                    fragment.highlightCurrentChannel(false)
                }
            }
            3 -> {
                // The owner is null when the fragment has no view. If any check here fails,
                // pendingCloudPull stays set, so a later run of this kind can still apply it.
                val owner = fragment.viewLifecycleOwnerLiveData.value
                if (owner != null && !fragment.isViewDestroyed && !fragment.isLoadingGroups && !fragment.isReloading &&
                    fragment.isAdded && owner.lifecycle.currentState.compareTo(Lifecycle.State.RESUMED) >= 0
                ) {
                    val pending = fragment.pendingCloudPull
                    if (pending != null) {
                        val userId = pending.userId
                        if (fragment.sessionManager.activeUserId != userId) {
                            // The signed-in user changed since the pull was queued.
                            fragment.pendingCloudPull = null
                            // The queued pull is dropped and not delivered; a fresh cloud reload
                            // takes its place.
                            fragment.reloadFromCloud()
                        } else {
                            val context = fragment.context
                            if (context != null) {
                                val applicationContext = context.applicationContext
                                if (applicationContext != null) {
                                    // The intent is never broadcast: it is passed straight to
                                    // groupOrderChangedReceiver below. So only that receiver sees
                                    // the cloud pull's generation, user and playlist ids.
                                    val intent = Intent("com.albevo.wave_iptv.ACTION_GROUP_VISIBILITY_CHANGED")
                                        .putExtra("cloud_pull_applied", true)
                                        .putExtra("cloud_pull_generation", pending.generation)
                                        .putExtra("cloud_pull_user_id", userId)
                                    val playlistIds = pending.affectedPlaylistIds
                                    if (playlistIds != null) {
                                        // toLongArray turns the id collection into a long array
                                        // for the extra. A null collection leaves the extra out
                                        // entirely instead of sending an empty array.
                                        intent.putExtra("cloud_pull_playlist_ids", playlistIds.toLongArray())
                                    }
                                    val groupPlaylistIds = pending.groupPlaylistIds
                                    if (groupPlaylistIds != null) {
                                        intent.putExtra("cloud_pull_group_playlist_ids", groupPlaylistIds.toLongArray())
                                    }
                                    val receiver = fragment.groupOrderChangedReceiver
                                    if (receiver != null) {
                                        // The pull is used up only when a receiver exists; with no
                                        // receiver it stays pending. It is cleared before
                                        // onReceive, so it is not delivered twice even if
                                        // onReceive throws.
                                        fragment.pendingCloudPull = null
                                        receiver.onReceive(applicationContext, intent)
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // A showing dialog delays the cloud check by 30000 ms. A user id of -1 means no
            // signed-in user, and the check retries after 60000 ms. Otherwise checkCloudChanges
            // runs on the IO dispatcher for the captured userId.
            7 -> {
                if (fragment.isAdded && fragment.view != null) {
                    val dialog = fragment.activeDialog
                    if (dialog != null && dialog.isShowing) {
                        fragment.scheduleCloudCheck(30000L)
                    } else {
                        val userId = fragment.sessionManager.activeUserId
                        if (userId == -1L) {
                            fragment.scheduleCloudCheck(60000L)
                        } else {
                            val lifecycleScope = kotlin.collections.unsigned.CommonHelpers.viewLifecycleScope(fragment)
                            lifecycleScope.launch(Dispatchers.IO) {
                                fragment.checkCloudChanges(userId)
                            }
                        }
                    }
                }
            }
            // While the user scrolls, only the scroll time is recorded. Otherwise a refresh
            // starts, unless refreshJob is still active, so two refreshes never overlap.
            9 -> {
                if (fragment.isUserScrolling()) {
                    fragment.lastScrollTime = SystemClock.uptimeMillis()
                } else if (!EpgFragment.isJobActive(fragment.refreshJob)) {
                    fragment.refreshPrograms(true)
                }
            }
            // The adapter is emptied before the error state is shown. The message depends on
            // whether the current group's name equals the favourites string.
            10 -> {
                val programGuideAdapter = fragment.guideAdapter
                if (programGuideAdapter != null) {
                    programGuideAdapter.submit(emptyList(), emptyMap())
                }
                // The group is matched by its display string, so the check depends on the current
                // locale's text for R.string.favoris.
                if (fragment.currentGroupName == fragment.getString(R.string.favoris)) {
                    fragment.setUiState(ErrorState(fragment.getString(R.string.text_vous_navez_aucune_chaine_en_favori)))
                } else {
                    fragment.setUiState(ErrorState(fragment.getString(R.string.programguide_error_fetching_content)))
                }
            }
            // Kind 18 does exactly what kind 9 does.
            18 -> {
                if (fragment.isUserScrolling()) {
                    fragment.lastScrollTime = SystemClock.uptimeMillis()
                } else if (!EpgFragment.isJobActive(fragment.refreshJob)) {
                    fragment.refreshPrograms(true)
                }
            }
            // A pending guide takes priority over updating the current programme. If it is not
            // pending, the code finds the programme airing now, but only when the shown programme
            // belongs to the current channel.
            19 -> {
                if (fragment.isGuidePending) {
                    fragment.refreshGuide()
                } else {
                    val currentChannelId = fragment.currentChannelId
                    if (currentChannelId != null) {
                        val currentProgram = fragment.currentProgram
                        if (currentProgram != null) {
                            val channelId = fragment.channelIdOf(currentProgram)
                            if (channelId != null && EpgFragment.sameChannel(currentChannelId, channelId)) {
                                val program = fragment.programAt(System.currentTimeMillis(), currentChannelId)
                                if (program != null) {
                                    val shown = fragment.currentProgram
                                    // Only refresh when a different programme is now airing.
                                    if (shown == null || shown.id != program.id) {
                                        fragment.pendingProgram = program
                                        val pgRefreshCurrentProgramsRunnable = fragment.programRefreshRunnable
                                        if (pgRefreshCurrentProgramsRunnable != null) {
                                            // The queued refresh runnable is cancelled and
                                            // forgotten, so it cannot later replace the programme
                                            // shown next.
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
                    // With no overlay or no session, the check below fails and the player is
                    // closed.
                    session = overlay.session as PlaybackSession?
                }
                // Playback resumes only when resumeOnReturn is set and canResume accepts the
                // overlay's session. In every other case the player closes.
                if (fragment.resumeOnReturn && session != null && fragment.canResume(session)) {
                    fragment.resumePlayback()
                } else {
                    fragment.closePlayer(false)
                }
            }
            22 -> {
                // pendingFocusRestore is set and focusTarget cleared before scrolling, so the
                // restore that follows the scroll goes to the selected channel index.
                fragment.pendingFocusRestore = true
                fragment.focusTarget = null
                fragment.scrollToChannel(fragment.channelSelection.index)
            }
            23 -> fragment.updateSearch()
            24 -> {
                val hasFocus = fragment.hasFocusInGuide()
                // A focused row with column -1 means a row is set but no cell in it is focused.
                val noColumn = fragment.focusedRow != null && fragment.focusedColumn == -1
                // Focus returns to the guide only when the guide has lost focus and is in that
                // row-without-column state.
                if (!hasFocus && noColumn) {
                    fragment.focusGuide()
                }
            }
            20 -> {
                // These three saved values are what kind 25 restores. While savedDate is set, it
                // wins over lastGuideDate there.
                fragment.savedDayIndex = fragment.selectedDayIndex
                fragment.savedTimeOfDay = fragment.partOfDayIndex
                fragment.savedDate = fragment.selectedDate
                // Kind 25 computes a day index as daysBefore plus the day offset from today, so
                // daysBefore itself is today's index.
                val today = fragment.daysBefore
                val hour = org.threeten.bp.ZonedDateTime.ofInstant(org.threeten.bp.Instant.now(), fragment.getConfiguredZone()).hour
                // 0 = morning, 1 = afternoon, 2 = evening
                val timeOfDay = if (hour < 12) 0 else if (hour < 19) 1 else 2
                val dayChanged = fragment.selectedDayIndex != today
                val timeChanged = fragment.partOfDayIndex != timeOfDay
                if (dayChanged) {
                    fragment.selectedDayIndex = today
                    fragment.selectedDate = org.threeten.bp.LocalDate.now()
                    val dayFilter = fragment.view?.findViewById<View>(R.id.programguide_day_filter)
                    // If reading the system clock throws DateTimeException, the current millis are
                    // shifted by the effective offset minutes times 60000. For example, 60 minutes
                    // adds 3,600,000 ms. The result is then placed in the backend zone.
                    val now: org.threeten.bp.ZonedDateTime = try {
                        val clock = org.threeten.bp.Clock.systemDefaultZone()
                        org.threeten.bp.ZonedDateTime.ofInstant(clock.instant(), clock.zone)
                    } catch (e: org.threeten.bp.DateTimeException) {
                        val currentTimeMillis = System.currentTimeMillis()
                        val instant = org.threeten.bp.Instant.ofEpochMilli(EpgTimezone.getEffectiveOffsetMinutes(MyApplication.appContext()) * 60000L + currentTimeMillis)
                        val zone = AppInitializer.getBackend(MyApplication.appContext())
                        org.threeten.bp.ZonedDateTime.ofInstant(instant, zone)
                    }
                    val local = now.withZoneSameInstant(fragment.getConfiguredZone())
                    val dayLabel = if (fragment.showRelativeDayNames) {
                        fragment.getString(R.string.programguide_day_today)
                    } else {
                        // plusDays(0) leaves the date unchanged, so the label shows today's
                        // formatted date.
                        fragment.dayFormatter.format(local.plusDays(0))
                    }
                    if (dayFilter != null) {
                        val title: TextView? = dayFilter.findViewById(R.id.programguide_filter_title)
                        if (title != null) {
                            title.text = dayLabel
                        }
                    }
                }
                if (timeChanged) {
                    fragment.partOfDayIndex = timeOfDay
                    fragment.applyTimeOfDay()
                }
                // Any change of day or part of day turns off follow-now and reports the selected
                // date through onDateChanged.
                if (dayChanged || timeChanged) {
                    fragment.followsNow = false
                    fragment.setFollowNow(false)
                    fragment.onDateChanged(fragment.selectedDate)
                }
                fragment.setDayFiltersEnabled(false)
                fragment.setLoading(true)
                fragment.updateHeader()
                fragment.updateModeButton()
                ProgramGuideFragment.scrollToNow(fragment, false, 2)
                // viewMode is stored as true while this mode is active; kind 25 stores false.
                com.google.android.recaptcha.internal.MiscUtils.putBooleanAndApply(GuideSettings.get(fragment.requireContext()).prefs, "viewMode", true)
                fragment.isSwitchingMode = false
                fragment.lastGuideDate = fragment.selectedDate
                fragment.lastTimeOfDay = fragment.computeTimeOfDay()
                val currentDate = org.threeten.bp.LocalDate.now()
                val programView = fragment.view
                if (programView != null) {
                    // The day filter is dimmed to half opacity and can no longer be clicked or
                    // focused. If it held focus, focus moves to the playlist view so it does not
                    // stay on a disabled control.
                    val dayFilterView = programView.findViewById<View>(R.id.programguide_day_filter)
                    if (dayFilterView != null) {
                        dayFilterView.alpha = 0.5f
                        dayFilterView.isClickable = false
                        dayFilterView.isFocusable = false
                        if (dayFilterView.hasFocus()) {
                            val mPlaylistView = fragment.playlistView
                            if (mPlaylistView != null) {
                                mPlaylistView.requestFocus()
                            }
                        }
                    }
                }
                val programView2 = fragment.view
                if (programView2 != null) {
                    // The time-of-day filter is disabled the same way as the day filter above.
                    val timeFilterView = programView2.findViewById<View>(R.id.programguide_time_of_day_filter)
                    if (timeFilterView != null) {
                        timeFilterView.alpha = 0.5f
                        timeFilterView.isClickable = false
                        timeFilterView.isFocusable = false
                        if (timeFilterView.hasFocus()) {
                            val mPlaylistView2 = fragment.playlistView
                            if (mPlaylistView2 != null) {
                                mPlaylistView2.requestFocus()
                            }
                        }
                    }
                }
                fragment.updateDayLabel(currentDate)
                fragment.updateTimeOfDayLabel(fragment.partOfDayIndex)
                // The guide reloads for today only when the selected date is not today. Otherwise
                // loading, which was switched on earlier in this branch, is switched off here.
                if (fragment.selectedDate != currentDate) {
                    fragment.loadGuide(-1L, currentDate)
                } else {
                    fragment.setLoading(false)
                }
            }
            // Kind 25 undoes kind 20: it stores viewMode false, restores the saved day, time and
            // date, and turns the day filters back on.
            25 -> {
                fragment.updateHeader()
                fragment.updateModeButton()
                com.google.android.recaptcha.internal.MiscUtils.putBooleanAndApply(GuideSettings.get(fragment.requireContext()).prefs, "viewMode", false)
                fragment.isSwitchingMode = false
                // The date falls back from savedDate to lastGuideDate and then to org.threeten.bp.LocalDate.now(), the
                // value case 20 uses as currentDate.
                val date = fragment.savedDate ?: fragment.lastGuideDate ?: org.threeten.bp.LocalDate.now()
                fragment.setDate(date)
                fragment.selectedDate = date
                val savedDay = fragment.savedDayIndex
                // Without a saved index the day is daysBefore plus the count k returns in
                // org.threeten.bp.temporal.ChronoUnit.DAYS; a count of 2 with daysBefore 7 gives 9.
                fragment.selectedDayIndex = savedDay ?: (fragment.daysBefore + org.threeten.bp.LocalDate.now().until(date, org.threeten.bp.temporal.ChronoUnit.DAYS).toInt())
                fragment.updateDayLabel(date)
                val savedTimeOfDay = fragment.savedTimeOfDay
                // When no time of day was saved, partOfDayIndex keeps the value kind 20 set.
                if (savedTimeOfDay != null) {
                    fragment.partOfDayIndex = savedTimeOfDay
                    fragment.updateTimeOfDayLabel(savedTimeOfDay)
                }
                fragment.setDayFiltersEnabled(true)
                // followsNow is set to true here, while kind 20 sets it to false when the day or
                // time changed.
                fragment.followsNow = true
                fragment.onDateChanged(fragment.selectedDate)
                // Clearing the saved values makes a later kind 25 fall back to lastGuideDate and
                // to the computed day index.
                fragment.savedDayIndex = null
                fragment.savedTimeOfDay = null
                fragment.savedDate = null
                fragment.restoreGuidePosition()
                ProgramGuideFragment.updateTimeIndicatorNow(fragment)
            }
            // The focus moves to the audio offset button only when the overlay is visible and
            // audio settings are available for the context. Otherwise the player controls are
            // shown.
            13 -> {
                val overlay = fragment.playerOverlay
                if (overlay != null && overlay.visible && fragment.audioSettings.isAvailable(fragment.context)) {
                    fragment.focusControl(R.id.btnAudioOffset)
                } else {
                    fragment.showPlayerControls(true)
                }
            }
            28 -> {
                // The deferred refresh runs only when the guide is idle: no touch, no pending
                // loads and no scrolling. If any of these fails, deferredRefresh keeps its value,
                // so the refresh stays deferred.
                if (!fragment.isTouchActive && fragment.pendingLoads == 0 && !fragment.isUserScrolling()) {
                    fragment.deferredRefresh = false
                    fragment.runDeferredRefresh()
                }
            }
        }
    }
}
