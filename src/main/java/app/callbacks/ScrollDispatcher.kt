/*
 * One RecyclerView scroll listener whose `kind` picks a behavior, with `target` cast in each
 * branch to the host type that behavior needs. A target that does not match its kind throws
 * ClassCastException on the first callback of that branch. State changes mostly switch host
 * buttons or updates between idle and scrolling, and may unregister the listener or defer work.
 * Scroll deltas drive paging near a list's end, scrollbar geometry, synced scrolling of other
 * lists, and offsetting of highlight bounds. The no-argument constructor needs its ArrayList
 * assigned to `target` before scrolling, and kinds with no branch do nothing.
 */
package app.callbacks

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.dispatch2.SwitchRunnable
import app.core.ScrollEdgeEffect
import app.epg3.ChannelProgramBinder
import app.epg3.DispatchRunnable
import app.epg3.RecyclerScrollTracker
import app.epg3.AnimatedViewHolder
import app.expand.FocusHighlighter
import com.bumptech.glide.ListPreloader.PreloadModelProvider as ModelProvider
import com.bumptech.glide.ListPreloader.PreloadSizeProvider as SizeProvider
import app.grid.RowGridOverlay
import app.preload.ScrollForwarder
import app.ui.MyWaveSectionViewHolder
import app.ui2.ScrollAffordanceState
import androidx.leanback.app.BrowseSupportFragment
import androidx.leanback.app.BrowseMainFragmentAccess
import com.albevo.wave_iptv.ContentMoreInfoActivity
import com.albevo.wave_iptv.EpgChannelAssignmentListFragment
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.GlobalSearchActivity
import com.albevo.wave_iptv.ProgramGuideFragment
import com.albevo.wave_iptv.ProgramGuideGridView
import com.albevo.wave_iptv.ProgramGuideRowGridView
import com.albevo.wave_iptv.tvmywave.TvMyWaveFragment
import com.albevo.wavetvplayer.R
import kotlin.math.min

/**
 * Scroll listener (RecyclerView.OnScrollListener) that uses a `kind` Int
 * discriminator to select which scroll handling variant to run.
 */
class ScrollDispatcher(
    @JvmField var target: Any?,
    val kind: Int
) : RecyclerView.OnScrollListener() {

    /** Synchronized-scroll variant; the list of recyclers is assigned to [target] later. */
    constructor() : this(target = null, kind = 9)

    /** Wraps the given Glide request components in a [ScrollForwarder]. */
    constructor(
        requestManager: com.bumptech.glide.RequestManager,
        modelProvider: ModelProvider<*>,
        sizeProvider: SizeProvider<*>
    ) : this(
        target = ScrollForwarder(com.bumptech.glide.AppListPreloader(requestManager, modelProvider, sizeProvider)),
        kind = 19
    )

    /**
     * For kinds 0, 4, 5, 8 and 13, SCROLL_STATE_IDLE means show or refresh, and any other state,
     * dragging or settling, means hide or mark scrolling.
     */
    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        when (kind) {
            0 -> {
                // The cast runs before the state check, so a wrong target fails on any state
                // change, not only on idle.
                val host = target as TvMyWaveFragment
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    host.updateRowGridButton(true)
                } else {
                    host.hideFocusGrid()
                }
            }
            1 -> {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // One-shot: the listener removes itself at the first idle, so the main fragment
                    // is committed at most once per registration and not once the host is stopped.
                    recyclerView.removeOnScrollListener(this)
                    val host = target as BrowseSupportFragment
                    if (!BrowseMainFragmentAccess.isStopped(host)) BrowseMainFragmentAccess.commitMainFragment(host)
                }
            }
            2 -> {
                // Like kind 1, this branch runs once per registration: after removing itself at
                // the first idle it calls onScrollStopped and gets no further callbacks.
                val host = target as androidx.leanback.widget.GridLayoutManagerBase
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    host.q.removeOnScrollListener(this)
                    host.onScrollStopped()
                }
            }
            4 -> {
                val host = target as MyWaveSectionViewHolder
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    host.updateOpenButton(true)
                } else {
                    MyWaveSectionViewHolder.hideButton(host)
                }
            }
            5 -> {
                val host = target as ScrollAffordanceState
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Idle passes 2 and every other state passes 1, the same value that onScrolled
                    // passes for this kind on each scroll step.
                    host.scheduleUpdate(2)
                } else {
                    host.scheduleUpdate(1)
                }
            }
            6 -> {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // The SwitchRunnable is posted to the view's message queue rather than run
                    // inline, so its work happens after this callback returns.
                    recyclerView.post(SwitchRunnable(this, 22))
                }
            }
            7 -> {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    val host = target as ChannelProgramBinder
                    // Only idle triggers a refresh; dragging and settling are ignored.
                    host.postRefresh()
                }
            }
            8 -> {
                val host = target as ContentMoreInfoActivity
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    host.setScrollIdle(true)
                } else {
                    ContentMoreInfoActivity.markScrolling(host)
                }
            }
            11 -> {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    (target as EpgFragment).scheduleFocusRestore(0L)
                }
            }
            12 -> {
                val host = target as GlobalSearchActivity
                // Every state change first cancels any pending delayed runnable, so only an idle
                // that lasts 300 ms fires; for example, idle at 0 ms and a drag at 100 ms cancel
                // the first post, and an idle at 500 ms runs at 800 ms.
                val handler = host.mainHandler
                host.pendingRunnable?.let { handler.removeCallbacks(it) }
                host.pendingRunnable = null
                // When updates are suppressed, the pending runnable is still cleared but no new
                // one is posted.
                if (host.scrollUpdatesSuppressed) return
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    host.pendingRunnable = DispatchRunnable(this, 13)
                    handler.postDelayed(host.pendingRunnable!!, 300L)
                }
            }
            13 -> {
                val host = target as AnimatedViewHolder
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    host.updateActionButton(true)
                } else {
                    AnimatedViewHolder.hideActionButton(host)
                }
            }
            15 -> {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    (target as ProgramGuideGridView<*>).runPagingStep()
                }
            }
            // Kinds 16 and 17 react to every state change without checking newState, and
            // onScrolled calls the same methods on each scroll step.
            16 -> {
                (target as RecyclerScrollTracker).scheduleScan()
            }
            17 -> {
                (target as ScrollEdgeEffect).invalidateEdges()
            }
        }
    }

    /**
     * Kinds 0, 4, 8 and 13 treat a nonzero dx as scrolling and a zero dx, which a purely vertical
     * step also gives, as idle.
     */
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        when (kind) {
            0 -> {
                val host = target as TvMyWaveFragment
                if (dx != 0) {
                    host.hideFocusGrid()

                    // Paging runs only while the host is active, the current section exists and
                    // reports hasMore, and a last visible position is known.
                    if (host.isHostActive()) {
                        val data = host.currentSection() ?: return
                        if (!data.hasMore) return

                        val lm = host.contentLayoutManager.findLastVisibleItemPosition()
                        if (lm == RecyclerView.NO_POSITION) return

                        // Trigger load when near end (within 4 items)
                        if (lm >= data.items.size - 4) {
                            host.loadMoreSection(data.section)
                        }
                    }
                } else {
                    host.updateRowGridButton(true)
                }
            }
            3 -> {
                val host = target as androidx.recyclerview.widget.ScrollBarState
                // Offsets come from the recyclerView passed in, while the ranges come from
                // host.recyclerView.
                val offset = recyclerView.computeHorizontalScrollOffset()
                val vOffset = recyclerView.computeVerticalScrollOffset()
                val extent = host.minLength

                val verticalRange = host.recyclerView.computeVerticalScrollRange()
                val verticalExtent = host.height
                // A bar shows only when content is longer than the view and the view is at least
                // host.minLength long.
                host.needsVertical = verticalRange - verticalExtent > 0 && verticalExtent >= extent

                val horizontalRange = host.recyclerView.computeHorizontalScrollRange()
                val horizontalExtent = host.width
                host.needsHorizontal = horizontalRange - horizontalExtent > 0 && horizontalExtent >= extent

                if (!host.needsVertical && !host.needsHorizontal) {
                    // setState(0) is skipped when the state is already 0, so repeated scroll
                    // events do not reset it.
                    if (host.state != 0) host.setState(0)
                } else {
                    // Update vertical bar
                    if (host.needsVertical) {
                        val fullSize = verticalExtent.toFloat()
                        // The thumb center maps the viewport's midpoint into view space; with
                        // height 500 and range 2000, offset 0 gives (250 + 0) * 500 / 2000 = 62
                        // and the maximum offset of 1500 gives 437.
                        val position = (fullSize / 2.0f + vOffset) * fullSize / verticalRange
                        host.verticalThumbCenter = position.toInt()
                        // The length is height squared over range, capped at the height; with 500
                        // and 2000 that is 250000 / 2000 = 125.
                        host.verticalThumbLength = min(verticalExtent, (verticalExtent * verticalExtent) / verticalRange)
                    }
                    // Update horizontal bar
                    if (host.needsHorizontal) {
                        val fullSize = horizontalExtent.toFloat()
                        val position = (fullSize / 2.0f + offset) * fullSize / horizontalRange
                        host.horizontalThumbCenter = position.toInt()
                        host.horizontalThumbLength = min(horizontalExtent, (horizontalExtent * horizontalExtent) / horizontalRange)
                    }
                    val currentState = host.state
                    // Only states 0 and 1 are moved to 1; any other state the host holds is left
                    // unchanged.
                    if (currentState == 0 || currentState == 1) {
                        host.setState(1)
                    }
                }
            }
            4 -> {
                val host = target as MyWaveSectionViewHolder
                if (dx != 0) {
                    MyWaveSectionViewHolder.hideButton(host)
                } else {
                    host.updateOpenButton(true)
                }
            }
            5 -> {
                (target as ScrollAffordanceState).scheduleUpdate(1)
            }
            6 -> {
                if (dy > 0) {
                    (target as RowGridOverlay).loadMoreIfNeeded()
                }
            }
            8 -> {
                val host = target as ContentMoreInfoActivity
                if (dx != 0) {
                    ContentMoreInfoActivity.markScrolling(host)
                } else {
                    host.setScrollIdle(true)
                }
            }
            9 -> {
                // Synchronized scrolling — forward to all recyclers except source
                val recyclers = target as java.util.ArrayList<RecyclerView>
                // The `!==` identity check skips the source list, so a source scroll of dx = 30
                // calls scrollBy(30, 0) on every other list in the ArrayList.
                for (other in recyclers) {
                    if (other !== recyclerView) {
                        other.scrollBy(dx, dy)
                    }
                }
            }
            10 -> {
                val host = target as EpgChannelAssignmentListFragment
                val debouncer = host.searchDebouncer
                val channels = host.filteredChannels
                // No paging without a debouncer, with a query too short to search, or with an
                // empty filtered list (scheduleSearch itself skips when no more pages are ready).
                if (debouncer == null || !debouncer.isQueryLongEnough() || channels.isEmpty()) return
                val lm = host.channelList.layoutManager as? LinearLayoutManager ?: return
                // With 40 filtered channels, a search is scheduled once the last visible position
                // reaches 28.
                if (lm.findLastVisibleItemPosition() >= channels.size - 12) {
                    debouncer?.scheduleSearch()
                }
            }
            13 -> {
                val host = target as AnimatedViewHolder
                // Button visibility follows any horizontal movement, but paging below runs only on
                // rightward scrolling (dx > 0).
                if (dx != 0) {
                    AnimatedViewHolder.hideActionButton(host)
                } else {
                    host.updateActionButton(true)
                }
                if (dx > 0) {
                    val boundData = host.rowData ?: return
                    val state = boundData
                    // Paging is skipped while the row is loading or when it is not enabled.
                    if (state.loading || !state.enabled) return
                    val count = host.adapter.items.size
                    if (count > 0) {
                        val lm = host.layoutManager.findLastVisibleItemPosition()
                        // With 20 adapter items, a last visible position of 15 or more asks for
                        // the row's next items.
                        if (lm >= count - 5) {
                            val b2 = host.settings.mediaHost
                            val sectionId = state.section
                            when (b2.kind) {
                                // When the callback's kind is 22, nothing is loaded; otherwise target
                                // must be a GlobalSearchActivity.
                                22 -> { /* noop */ }
                                else -> {
                                    val b3 = b2.target as GlobalSearchActivity
                                    b3.loadCategoryItems(sectionId, null)
                                }
                            }
                        }
                    }
                }
            }
            14 -> {
                val host = target as ProgramGuideFragment<*>
                // Only horizontal movement is propagated; a purely vertical scroll leaves the
                // program rows untouched.
                if (dx != 0) {
                    // The timeline offset is read before updateTimeIndicatorNow runs, and rows
                    // awaiting layout receive this saved value.
                    var savedRowOffset = 0
                    val headerRow = host.timeRowView
                    if (headerRow != null) {
                        savedRowOffset = headerRow.getCurrentScrollOffset()
                    }
                    ProgramGuideFragment.updateTimeIndicatorNow(host)
                    // Each visible row of the grid is shifted by the same dx so that its programs
                    // stay aligned with the timeline.
                    val container = host.findGridView()
                    if (container != null) {
                        // Any exception thrown while walking the rows is caught and ignored, which
                        // also ends the walk for the remaining rows.
                        try {
                            val count = container.childCount
                            for (idx in 0 until count) {
                                val child = container.getChildAt(idx) ?: continue
                                val rv = child.findViewById<RecyclerView>(R.id.row) ?: continue
                                if (rv.adapter == null || rv.layoutManager == null) continue
                                // A row whose layout manager is not a LinearLayoutManager throws
                                // ClassCastException here, which the catch below swallows.
                                val lm = rv.layoutManager as LinearLayoutManager
                                val pos = lm.findFirstVisibleItemPosition()
                                val itemCount = rv.adapter?.itemCount ?: 0
                                // A ProgramGuideRowGridView with pending adapter updates or a
                                // requested layout gets the saved absolute offset instead of a
                                // relative dx shift.
                                if (rv is ProgramGuideRowGridView && (rv.hasPendingAdapterUpdates() || rv.isLayoutRequested())) {
                                    rv.applyScrollOffset(savedRowOffset)
                                } else {
                                    // Rows with no visible item or an empty adapter are not
                                    // scrolled.
                                    if (pos != RecyclerView.NO_POSITION && itemCount > 0) {
                                        rv.scrollBy(dx, 0)
                                    }
                                }
                            }
                        } catch (_: Exception) {
                        }
                    }
                }
            }
            16 -> {
                (target as RecyclerScrollTracker).scheduleScan()
            }
            17 -> {
                (target as ScrollEdgeEffect).invalidateEdges()
            }
            18 -> {
                val host = target as FocusHighlighter
                // Both bounds move opposite to the scroll, so a dx of 10 shifts them by -10 and
                // they stay over the content as it moves.
                val negDx = (-dx).toFloat()
                val negDy = (-dy).toFloat()
                host.previousBounds.offset(negDx, negDy)
                host.currentBounds.offset(negDx, negDy)
            }
            // The event is passed unchanged to the ScrollForwarder that wraps the Glide preloader
            // built by the three-argument constructor.
            19 -> {
                (target as ScrollForwarder).onScrolled(recyclerView, dx, dy)
            }
        }
    }
}
