// Kinds of EpgViewRunnable that nothing in this tree builds and that cannot compile here (classes that exist nowhere / private library members / another version of the screen); set apart as they are, out of the build.
package app.epg3

import androidx.recyclerview.widget.RecyclerView
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.ProgramGuideGridView
import com.albevo.wavetvplayer.R
import app.content.DispatchTask
import app.remote.RemoteAction
import app.playback.RemoteKeyHandler
import app.dao.SessionUpdateHelper
import app.core.AppUtils
import kotlin.jvm.internal.Ref

/**
 * Posted step for the guide screen whose work depends on kind, which each constructor sets. The
 * fields are typed Any? and cast back in run to what that kind's constructor stored.
 */
class EpgViewRunnableUnbuiltKinds : Runnable {

    private val fragment: Any?
    private val kind: Int
    private val view: Any?
    private val extra: Any?
    private val id: Long
    private val position: Int

    /**
     * Kind 4 focuses a program in one channel row; extra is the channel grid and id the focus
     * request.
     */
    constructor(fragment: EpgFragment, id: Long, view: RecyclerView, position: Int, extra: ChannelTV) {
        this.fragment = fragment
        this.kind = 4
        this.view = view
        this.extra = extra
        this.id = id
        this.position = position
    }

    /**
     * Kind 2 focuses one entry of the sub-group list; id is the item id expected at position.
     */
    constructor(fragment: EpgFragment, view: RecyclerView, extra: RecyclerView.Adapter<*>, position: Int, id: Long) {
        this.fragment = fragment
        this.kind = 2
        this.view = view
        this.extra = extra
        this.id = id
        this.position = position
    }

    /**
     * Kind 1 checks whether an item of the current action row is visible in the program guide
     * grid.
     */
    constructor(view: ProgramGuideGridView<*>, fragment: EpgFragment, extra: EpgActionRow, id: Long, position: Int) {
        this.fragment = fragment
        this.kind = 1
        this.view = view
        this.extra = extra
        this.id = id
        this.position = position
    }

    /**
     * Kind 5 is a pending remote key press; position holds the key code and id its timestamp.
     */
    constructor(fragment: RemoteKeyHandler, position: Int, id: Long, view: EpgCallbacks, extra: RemoteAction) {
        this.fragment = fragment
        this.kind = 5
        this.view = view
        this.extra = extra
        this.id = id
        this.position = position
    }

    override fun run() {
        when (kind) {
            0 -> {
                val epgFragment = fragment as EpgFragment
                val channelId = view as Long?
                val programIndex = extra as Int?
                epgFragment.focusChannelWithRetry(channelId, id, programIndex, position + 1)
            }
            5 -> {
                val component = fragment as RemoteKeyHandler
                val view = view as EpgCallbacks
                val action = extra as RemoteAction
                // The step acts only if this press is still the pending one: both direction and
                // timestamp must match. Otherwise it returns with nothing done.
                if (component.pendingDirection == position && component.pendingTimestamp == id) {
                    val epgTvGuideFragment = view.fragment
                    val overlay = epgTvGuideFragment.remoteMappingOverlay
                    if (overlay != null && overlay.visible) {
                        // When the mapping overlay is visible, the press is marked as a fired long
                        // press and its key and time are recorded. Then the premium overlay is
                        // shown with the player-keys section title. Without an activity, the marks
                        // are still set but no overlay appears.
                        component.longPressFired = true
                        component.lastKeyCode = position
                        component.lastKeyTime = id
                        val appCompatActivity = epgTvGuideFragment.activity
                        if (appCompatActivity != null) {
                            AppUtils.showPremiumOverlay(
                                appCompatActivity,
                                epgTvGuideFragment.getString(R.string.remote_mapping_player_keys_section_title),
                                SessionUpdateHelper(epgTvGuideFragment, action, false, 21),
                            )
                        }
                    }
                }
                return
            }
            4 -> {
                val epgFragment = fragment as EpgFragment
                val recyclerView = view as RecyclerView
                val gridView = extra as ChannelTV
                val requestId = id
                // Only the current focus request proceeds; a step whose request id was replaced
                // does nothing.
                if (epgFragment.isCurrentFocusRequest(requestId)) {
                    if (!recyclerView.hasFocus()) {
                        recyclerView.requestFocus()
                    }
                    val viewHolder = recyclerView.findViewHolderForAdapterPosition(position)
                    val rootView = viewHolder?.itemView
                    val programRow = rootView?.findViewById<RecyclerView>(R.id.row)
                    if (programRow != null) {
                        val targetIndex = Ref.IntRef()
                        // The row's last focused program index is preferred; without one, the
                        // program at the current time on the grid is used. A negative index in a
                        // row that has items falls back to 0, so -1 with 5 items gives 0.
                        val cachedTarget = epgFragment.getLastFocusedProgramIndex(position)
                        targetIndex.element =
                            cachedTarget
                                ?: gridView
                                    .getProgramIndexAt(position, System.currentTimeMillis())

                        if (targetIndex.element < 0 && (programRow.adapter?.itemCount ?: 0) > 0) {
                            targetIndex.element = 0
                        }
                        if (targetIndex.element >= 0) {
                            val didFocus = epgFragment.focusProgramInRow(
                                programRow,
                                targetIndex.element,
                                rootView,
                            )
                            // If focus failed, the grid window is shifted to now and TaskRunnable2
                            // retries after 150 ms. The retry carries the same request id and the
                            // target index in an IntRef.
                            if (!didFocus) {
                                gridView.shiftWindow(System.currentTimeMillis())
                                // Retry once the row has had time to lay out its items.
                                programRow.postDelayed(
                                    TaskRunnable2(epgFragment, requestId, recyclerView, programRow, targetIndex, rootView, 3),
                                    150L,
                                )
                                return
                            }
                            return
                        }
                    }
                    // With no program row, or no usable index in an empty row, the channel row
                    // itself takes focus, or else the list does.
                    if (rootView != null) {
                        rootView.requestFocus()
                    } else {
                        recyclerView.requestFocus()
                    }
                }
            }
            2 -> {
                val bindingComponent = fragment as EpgFragment
                val groupListBinder = view as RecyclerView
                val subGroupsAdapter = extra as RecyclerView.Adapter<*>

                // Focus moves only while the group panel is open and ready and the list still
                // shows this adapter. The position must also be in range and still hold the same
                // item id, so a list that changed meanwhile gets no focus.
                if (bindingComponent.isGroupPanelOpen && bindingComponent.isGroupPanelReady(false) && groupListBinder.adapter === subGroupsAdapter) {
                    if (position in 0 until subGroupsAdapter.itemCount &&
                        subGroupsAdapter.getItemId(position) == id
                    ) {
                        val viewHolder = groupListBinder.findViewHolderForAdapterPosition(position)
                        viewHolder?.itemView?.requestFocus()
                    }
                }
            }
            1 -> {
                val programGuideGridView = view as ProgramGuideGridView<*>
                val epgTvGuideFragment = fragment as EpgFragment
                val scheme = extra as EpgActionRow
                // The step runs only while the fragment is attached, in EPG view mode, and with
                // the same action row, matched both by instance and by id, still current.
                if (epgTvGuideFragment.isAdded &&
                    epgTvGuideFragment.currentViewMode == ViewMode.EPG &&
                    epgTvGuideFragment.currentActionRow === scheme &&
                    epgTvGuideFragment.currentActionRowId == id
                ) {
                    val checkVisibility = ItemVisibilityCheck(programGuideGridView, position, epgTvGuideFragment)

                    // If the item is not visible yet, a DispatchTask wrapping the same check is
                    // posted on the grid.
                    if (!(checkVisibility.invoke() as Boolean)) {
                        programGuideGridView.post(
                            DispatchTask(checkVisibility, programGuideGridView, epgTvGuideFragment, scheme, id),
                        )
                    }
                }
            }
        }
    }
}
