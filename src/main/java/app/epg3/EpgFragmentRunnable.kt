package app.epg3

import android.content.Intent
import android.os.SystemClock
import android.view.View
import android.widget.TextView

import androidx.lifecycle.Lifecycle

import com.albevo.wave_iptv.EpgFragment
import com.albevo.wavetvplayer.R

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import app.core.AppInitializer
import app.core.EpgTimezone
import com.albevo.wave_iptv.ProgramGuideFragment
import com.albevo.wave_iptv.MyApplication

/**
 * channel selects the action; any value not matched below, including negatives, refreshes
 * recordings.
 */
class EpgFragmentRunnable(@JvmField val fragment: EpgFragment, @JvmField val channel: Int) : Runnable {
    override fun run() {
        val fragment = fragment
        when (channel) {
            1 -> {
                // Posted runnables may run after the fragment is removed, so the lists are updated
                // only while it is added and not detached.
                if (fragment.isAdded && !fragment.isDetached) {
                    fragment.refreshChannelList()
                    fragment.updateHeader()
                    fragment.refreshFocus()
                }
            }
            4 -> fragment.showOverlay(true)
            5 -> fragment.updateClock()
            6 -> {
                val activity = fragment.activity
                if (activity != null) {
                    // EpgFragmentTask 22 is run on the UI thread; nothing happens if the fragment
                    // has no activity.
                    activity.runOnUiThread(EpgFragmentTask(fragment, 22))
                }
            }
            8 -> fragment.reloadGuide(true)
            11 -> {
                val guideView = fragment.guideView()
                if (guideView != null) {
                    guideView.invalidate()
                }
            }
            12 -> {
                val activity = fragment.activity
                val currentFocus = if (activity != null) activity.currentFocus else null
                // Focus is moved to the guide only when nothing has focus or the focused view is
                // not shown.
                if (currentFocus == null || !currentFocus.isShown) {
                    fragment.focusGuide()
                }
            }
            14 -> fragment.refreshOverlay(fragment.currentOverlayViews())
            15 -> {
                val overlay = fragment.playerOverlay
                if (overlay != null && overlay.visible) {
                    fragment.focusControl(R.id.btnSettings)
                }
            }
            16 -> fragment.reloadChannels()
            17 -> {
                fragment.refreshGuide()
                fragment.logCheckpoint("groupRendered")
            }
            26 -> {
                fragment.clearSelection()
                fragment.focusGuide()
            }
            27 -> fragment.applyPanelBgAlpha()
            20 -> {
                // The current day, time of day and date are saved so that case 25 can restore
                // them; case 25 clears them again afterwards.
                fragment.savedDayIndex = fragment.selectedDayIndex
                fragment.savedTimeOfDay = fragment.partOfDayIndex
                fragment.savedDate = fragment.selectedDate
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
                    // If this clock source throws, the time is rebuilt from the system clock
                    // shifted by the configured offset in minutes; an offset of 30 adds 1,800,000
                    // ms.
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
                // A day or time change stops following the current time and reloads programmes for
                // the selected date.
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
                // Case 25 passes false for the same viewMode key.
                com.google.android.recaptcha.internal.a_2.r(GuideSettings.get(fragment.requireContext()).prefs, "viewMode", true)
                fragment.isSwitchingMode = false
                fragment.lastGuideDate = fragment.selectedDate
                fragment.lastTimeOfDay = fragment.computeTimeOfDay()
                val currentDate = org.threeten.bp.LocalDate.now()
                val programView = fragment.view
                if (programView != null) {
                    val dayFilterView = programView.findViewById<View>(R.id.programguide_day_filter)
                    if (dayFilterView != null) {
                        // Both filters are dimmed to half opacity and made inert; if one held
                        // focus, focus moves to the playlist view so it does not stay on a
                        // disabled control.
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
                // The guide is reloaded only when the selected date differs from currentDate;
                // otherwise loading is switched off here.
                if (fragment.selectedDate != currentDate) {
                    fragment.loadGuide(-1L, currentDate)
                } else {
                    fragment.setLoading(false)
                }
            }
            25 -> {
                fragment.updateHeader()
                fragment.updateModeButton()
                com.google.android.recaptcha.internal.a_2.r(GuideSettings.get(fragment.requireContext()).prefs, "viewMode", false)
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
                if (savedTimeOfDay != null) {
                    fragment.partOfDayIndex = savedTimeOfDay
                    fragment.updateTimeOfDayLabel(savedTimeOfDay)
                }
                fragment.setDayFiltersEnabled(true)
                fragment.followsNow = true
                fragment.onDateChanged(fragment.selectedDate)
                // Saved values are cleared once applied so the next case 20 records fresh ones.
                fragment.savedDayIndex = null
                fragment.savedTimeOfDay = null
                fragment.savedDate = null
                fragment.restoreGuidePosition()
                ProgramGuideFragment.updateTimeIndicatorNow(fragment)
            }
            13 -> {
                val overlay = fragment.playerOverlay
                // The audio offset button gets focus only when the overlay is active and audio
                // settings are available; otherwise the player controls are shown.
                if (overlay != null && overlay.visible && fragment.audioSettings.isAvailable(fragment.context)) {
                    fragment.focusControl(R.id.btnAudioOffset)
                } else {
                    fragment.showPlayerControls(true)
                }
            }
            28 -> {
                // The deferred refresh runs only with no touch, no pending loads and no scrolling;
                // otherwise deferredRefresh keeps its value for a later try.
                if (!fragment.isTouchActive && fragment.pendingLoads == 0 && !fragment.isUserScrolling()) {
                    fragment.deferredRefresh = false
                    fragment.runDeferredRefresh()
                }
            }
            else -> fragment.refreshRecordings()
        }
    }
}
