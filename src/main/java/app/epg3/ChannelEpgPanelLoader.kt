/*
 * Loads one channel and its program list off the main thread, then fills the EPG side panel with
 * them or shows the fragment's fallback panel instead. load() runs ChannelProgramsLoader on
 * Dispatchers.IO and drops the result if the fragment no longer treats this request as current. In
 * date mode it swaps the data into the fragment's existing program adapter. Otherwise it builds
 * new program and day adapters, stores them on the fragment, binds them to the panel views and
 * scrolls to the live program. Any path that shows no panel ends in showFallbackPanel, except the
 * early returns for a stale request or a missing overlay holder.
 */
package app.epg3

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.callbacks.DelayedFocusTask
import app.playback.PlaybackParams
import app.guide.ProgramListViews
import app.ui.KeyEventRouter
import com.bumptech.glide.Glide
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.utils.recyclerview.StickyFocusLinearLayoutManager
import com.albevo.wavetvplayer.R
import java.time.LocalDate
import java.time.ZoneId
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Loads channel data + program guide and populates the EPG panel UI.
 */
class ChannelEpgPanelLoader(
    val fragment: EpgFragment,
    val timeMillis: Long,
    val channelInfo: PlaybackParams,
    val dateMode: Boolean,
    val date: LocalDate?,
    val context: Context,
    val settings: org.threeten.bp.LocalDate
) {
    /**
     * Runs the data load on IO and then touches views in the caller's context, so the caller must
     * already be on the main thread.
     */
    suspend fun load() {
        // Copies the property into a local so the null checks below can smart-cast it.
        val date = date
        val data = withContext(Dispatchers.IO, ChannelProgramsLoader(fragment, channelInfo, context, settings))
        // A newer request may have replaced this one during the load; in that case the result is
        // dropped without touching the panel.
        if (!fragment.isCurrentChannelRequest(timeMillis, channelInfo)) return
        // With no overlay holder there is nothing to draw into, so this returns without showing
        // even the fallback.
        val h = fragment.overlayState?.overlayHolder ?: return
        // data pairs the channel with its programs; a null channel shows the fallback panel
        // instead.
        val channel = data.first ?: run {
            fragment.showFallbackPanel(h, channelInfo); return
        }
        val programs = data.second

        var panelShown = false
        // Date mode with an existing adapter only swaps the data in place. If the fragment is not
        // active, panelShown stays false and the fallback is shown below.
        if (dateMode && fragment.programAdapter != null) {
            val reuse = fragment.programAdapter
            panelShown = if (EpgFragment.isActive() && reuse != null) {
                reuse.date = date
                // For any day other than today, or no day at all, liveIndex is reset to -1; for
                // today the adapter keeps its current index.
                if (date == null || !date.equals(LocalDate.now(ZoneId.systemDefault()))) {
                    reuse.liveIndex = -1
                }
                reuse.submitPrograms(programs, channel, PlayerOverlayActionRunnable(fragment, h, 4))
                true
            } else false
        } else if (EpgFragment.isActive()) {
            val context = fragment.context
            if (context != null) {
                // Stops the outgoing adapter's refresh timer so it does not keep running after the
                // adapter is replaced.
                fragment.programAdapter?.stopRefreshTimer()
                val adapter = ProgramListAdapter(context, date, channel)
                // Click and long click each get their own handler instance, built from the same
                // channel data.
                adapter.onProgramClickListener = ChannelActionHandler(fragment, channelInfo, channel)
                adapter.onProgramLongClickListener = ChannelActionHandler(fragment, channelInfo, channel)
                adapter.submitPrograms(programs, channel, null)
                fragment.programAdapter = adapter

                val dayListener = EpgPlayerListener(fragment, channelInfo)
                val dateAdapter = DaySelectorAdapter(context, date, dayListener)
                dateAdapter.setSelectedDate(date)
                fragment.dayAdapter = dateAdapter

                // Builds the day strip from channel.number past days (clamped at 0), then today,
                // then seven future days. For example, number 3 gives today-3 through today+7,
                // which is eleven dates and matches the chno + 8 capacity.
                val today = EpgFragment.todayCalendarDate(context)
                val todayLocal = LocalDate.of(today.year, today.month, today.day)
                val chno = channel.number.coerceAtLeast(0)
                val dates = ArrayList<LocalDate>(chno + 8)
                var k = chno
                while (k > 0) { dates.add(todayLocal.minusDays(k.toLong())); k-- }
                dates.add(todayLocal)
                for (i in 1..7) {
                    dates.add(todayLocal.plusDays(i.toLong()))
                }

                val dateLayoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)

                val epgLayoutManager = StickyFocusLinearLayoutManager().apply {
                    setOrientation(1)
                    setFocusOffsetRatio(0.38f)
                    keepFocusSticky = true
                    smoothFocusScroll = false
                }

                // Index of the live program, or null when there is none.
                val nowProgram: Int? = run {
                    // Recomputes the live row from the current list and stores it on the adapter
                    // when it has changed. For an empty or null list, the stored index is used as
                    // is. A negative index becomes null.
                    val currentSchedules = adapter.currentList
                    if (currentSchedules != null && currentSchedules.isNotEmpty()) {
                        val liveIndex = adapter.findLiveIndex(currentSchedules)
                        if (liveIndex != adapter.liveIndex) {
                            adapter.liveIndex = liveIndex
                        }
                        adapter.liveIndex
                    } else {
                        adapter.liveIndex
                    }
                }.takeIf { it >= 0 }
                // With no live program, the list starts at its first row.
                val initialPosition = nowProgram ?: 0

                val viewHelper = fragment.viewHelper
                // The clock text is taken once, at the time this load runs.
                val titleText = fragment.formatClock(Date())
                val keyHandler = KeyEventRouter(fragment, channelInfo, 14)
                val binding = ProgramListViews.find(h.programListLayout)
                panelShown = if (binding != null) {
                    val dateList = binding.dayList
                    val programList = binding.list
                    if (programList != null) {
                        viewHelper.resetPanel(binding)
                        viewHelper.setText(binding.channelName, channelInfo.channelName)
                        viewHelper.setText(binding.clock, titleText)
                        val logo = binding.logo
                        if (logo != null) {
                            val logoUrl = channelInfo.channelLogo
                            // A blank or missing URL clears any pending Glide request on the view
                            // before setting the default icon, so a late load for an earlier
                            // channel cannot replace it.
                            if (logoUrl != null && logoUrl.isNotBlank()) {
                                Glide.with(logo).load(logoUrl)
                                    .placeholder(R.drawable.ic_channels)
                                    .error(R.drawable.ic_channels)
                                    .into(logo)
                            } else {
                                Glide.with(logo).clear(logo)
                                logo.setImageResource(R.drawable.ic_channels)
                            }
                        }
                        if (dateList != null) {
                            if (dateList.layoutManager !== dateLayoutManager) {
                                dateList.layoutManager = dateLayoutManager
                            }
                            if (dateList.adapter !== dateAdapter) {
                                dateList.adapter = dateAdapter
                            }
                            // Animations are turned off and the day strip cannot take focus, which
                            // leaves key focus with the program list.
                            dateList.itemAnimator = null
                            dateList.isFocusable = false
                            dateList.isFocusableInTouchMode = false
                            viewHelper.setVisible(dateList, true)
                        } else {
                            viewHelper.setVisible(dateList, false)
                        }
                        if (programList.layoutManager !== epgLayoutManager) {
                            programList.layoutManager = epgLayoutManager
                        }
                        if (programList.adapter !== adapter) {
                            programList.adapter = adapter
                        }
                        programList.setOnKeyListener(keyHandler)
                        // Cancels any running fade on the list and forces full opacity, so a list
                        // dimmed by an earlier animation shows at once.
                        programList.animate().cancel()
                        programList.alpha = 1.0f
                        viewHelper.setVisible(programList, true)
                        viewHelper.setVisible(binding.emptyText, false)
                        viewHelper.setVisible(binding.progress, false)
                        viewHelper.attach(binding)
                        val itemCount = programList.adapter?.itemCount ?: 0
                        // Clamps the start row into the list. For example, initialPosition 12 with
                        // 10 items scrolls to row 9. An empty list gives -1, which skips both the
                        // scroll and the delayed focus.
                        val livePosition = if (itemCount <= 0) {
                            -1
                        } else {
                            val position = if (initialPosition < 0) 0 else minOf(initialPosition, itemCount - 1)
                            epgLayoutManager.scrollToPositionSticky(programList, position)
                            position
                        }
                        viewHelper.focusWithin(binding.root, programList)
                        if (livePosition >= 0) {
                            // Posting with zero delay runs the focus task on a later pass of the
                            // main queue, after this method has finished its view changes.
                            programList.postDelayed(DelayedFocusTask(viewHelper, programList, livePosition, 0, 13), 0L)
                        }
                        true
                    } else false
                } else false
                // The fragment is given the result whether or not the panel was shown.
                fragment.panelVisibility().update(panelShown)

                // The day strip is filled only once the panel is actually shown.
                if (panelShown) {
                    dateAdapter.submitDays(dates, DeferredTask(fragment, h, date, 0))
                }
            }
        }
        // Reached from every failed path above: an inactive fragment, a missing context, a missing
        // binding or a missing program list.
        if (!panelShown) { fragment.showFallbackPanel(h, channelInfo) }
    }
}
