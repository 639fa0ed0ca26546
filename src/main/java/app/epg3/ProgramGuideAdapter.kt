/*
 * Feeds one channel row's program cells to a RecyclerView from the ProgramGuide state of a
 * ProgramGuideFragment. onRefresh and onHide reread the channel at channelPosition and its program
 * count, and notifyCountChanged turns the old and new values into the narrowest notifications it
 * can. updateVisibleItems rebinds on-screen holders directly. itemCount is guarded by the
 * adapter's own lock, and binding and id lookup give up quietly when a position is out of range or
 * the repository throws. Recycled holders are stripped of listeners and indicator state.
 */
package app.epg3

import android.content.res.Resources
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import androidx.recyclerview.widget.RecyclerView
import app.recording.RecordingIndicatorState
import app.sports.FocusTask
import com.albevo.wave_iptv.ProgramGuideFragment
import com.albevo.wavetvplayer.R

/**
 * Adapter for program guide (EPG) items within a channel row.
 * 
 * This adapter displays programs for a specific channel.
 * It handles program item creation, binding, and updates, including recording indicator states.
 */
class ProgramGuideAdapter(
    res: Resources, 

    // Reference to the parent fragment for accessing guide state
    fragment: ProgramGuideFragment<*>,
    // Channel position this adapter displays programs for
    val channelPosition: Int,
    // Listener passed to each bound program item
    private val clickListener: ViewActionListener,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), GuideRowAdapterCallbacks {

    // Reference to RecyclerView for accessing visible items
    var recyclerView: RecyclerView? = null

    // Total number of programs to display for this channel
    private var itemCount = 0

    // Placeholder title for empty program slots (e.g., "No program")
    private val emptyTitle: String

    // Resolver for determining recording state indicators
    private val recordingStateResolver: KeyEventHandler = fragment

    // Channel ID for the currently loaded programs
    var channelId: String = ""

    // Callback invoked when detaching from RecyclerView
    var detachCallback: FocusTask? = null

    // Guide state repository providing program data
    val guideRepository: ProgramGuide

    /**
     * guideRepository is assigned before onRefresh, which reads it, and stable ids are enabled
     * before the first notification.
     */
    init {
        this.guideRepository = fragment.guideState
        this.emptyTitle = res.getString(R.string.programguide_title_no_program) as String
        this.setHasStableIds(true)
        this.onRefresh()
    }

    // GuideRowAdapterCallbacks interface implementation
    override fun onShow() {
    }
    
    /**
     * Runs the same refresh as onRefresh: it rereads the channel at channelPosition, updates
     * channelId and the count, and reports the difference. A missing channel returns early, and
     * errors are only printed.
     */
    override fun onHide() {
        try {
            val channel = guideRepository.getChannel(this.channelPosition) ?: return
            val oldId = this.channelId
            // itemCount is read and written under the adapter lock, as getItemCount, getItemId and
            // onBindViewHolder also do.
            val oldCount = synchronized(this) { itemCount }
            this.channelId = (channel as SimpleChannel).channelId
            val newCount = guideRepository.getProgramCount(this.channelId, true)
            synchronized(this) { itemCount = newCount }
            notifyCountChanged(oldCount, newCount, oldId, channelId)
        } catch (exception: Exception) {
            exception.printStackTrace()
        }
    }

    /**
     * With an unchanged channel id only the difference is reported: 3 to 5 gives rows 0 to 2
     * changed and 2 inserted at 3, and 5 to 3 gives rows 0 to 2 changed and 2 removed at 3. A new
     * channel id falls back to notifyDataSetChanged.
     */
    private fun notifyCountChanged(oldCount: Int, newCount: Int, oldId: String, newId: String) {
        if (oldId == newId) {
            if (oldCount == newCount) {
                // Equal counts of zero send no notification.
                if (newCount > 0) {
                    notifyItemRangeChanged(0, newCount)
                }
                return
            }
            if (oldCount < newCount) {
                if (oldCount > 0) {
                    notifyItemRangeChanged(0, oldCount)
                }
                notifyItemRangeInserted(oldCount, newCount - oldCount)
                return
            }
            if (newCount > 0) {
                notifyItemRangeChanged(0, newCount)
            }
            notifyItemRangeRemoved(newCount, oldCount - newCount)
            return
        }

        notifyDataSetChanged()
    }

    /**
     * This rebinds the attached children in place without notify calls, so no item animation runs.
     * While rv.isComputingLayout is true, it reposts itself and tries again later.
     */
    fun updateVisibleItems() {
        val state = guideRepository
        val rv = recyclerView
        if (rv != null) {
            if (rv.isComputingLayout) {
                // Defer the update to a posted runnable
                rv.post { this.updateVisibleItems() }
                return
            }
            
            for (i in 0 until rv.childCount) {
                val child = rv.getChildAt(i) ?: continue
                val vh = rv.getChildViewHolder(child) as? ProgramGuideViewHolder ?: continue
                
                val pos = vh.bindingAdapterPosition
                // Holders that are unbound or at or past itemCount are skipped, since they can lag
                // behind a count change.
                if (pos == RecyclerView.NO_POSITION || pos < 0 || pos >= this.itemCount) continue

                // Positions whose program cannot be loaded are skipped
                val program = runCatching {
                    state.getProgramOrPlaceholder(pos, this.channelId)
                }.getOrNull() ?: continue
                
                val channel = state.getChannel(this.channelPosition)
                val recordingState = recordingStateResolver.resolveFocusPolicy(channel, program)
                
                // Only schedule and recording state are set, so listeners attached in bind stay as
                // they were.
                vh.guideItemView?.schedule = program
                vh.guideItemView?.setRecordingState(recordingState)
            }
        }
    }

    override fun onRefresh() {
        try {
            val channel = guideRepository.getChannel(this.channelPosition)
            if (channel != null) {
                val oldId = this.channelId
                 val oldCount = synchronized(this) { itemCount }
                val newId = (channel as SimpleChannel).channelId
                val newCount = guideRepository.getProgramCount(newId, true)
                this.channelId = newId
                    synchronized(this) { itemCount = newCount }
                notifyCountChanged(oldCount, newCount, oldId, channelId)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    
    
    override fun getItemCount() = synchronized(this) { itemCount }

    /**
     * Uses the program id when it is 0 or more; otherwise it hashes channelId, start, end and
     * position with multiplier 31, so channelId hash 7, start 100, end 200 and position 2 give
     * 310839. Out-of-range positions and lookup errors give -1.
     */
    override fun getItemId(position: Int): Long {
        return try {
            synchronized(this) {
                if (position < 0 || position >= itemCount) return -1L
            }

            val program = guideRepository.getProgramOrPlaceholder(position, this.channelId)
            val uid = program.id
            
            if (uid >= 0) uid else {
                var hash = this.channelId.hashCode().toLong()
                hash = hash * 31 + program.startsAtMillis
                hash = hash * 31 + program.endsAtMillis
                hash = hash * 31 + position.toLong()
                hash
            }
        } catch (e: Exception) {
            -1L
        }
    }

    /**
     * Every item shares one layout, whose resource id doubles as the view type that
     * onCreateViewHolder inflates.
     */
    override fun getItemViewType(position: Int): Int {
        return R.layout.programguide_item_program_container
    }

    override fun onAttachedToRecyclerView(rv: RecyclerView) {
        super.onAttachedToRecyclerView(rv)
        this.recyclerView = rv
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val guideViewHolder = holder as ProgramGuideViewHolder
        try {
             synchronized(this) {
                 // Out-of-range positions leave the holder untouched, and lookup or bind errors
                 // are swallowed; the lock is held through bind.
                 if (position < 0 || position >= itemCount) return@synchronized
                 val program = guideRepository.getProgramOrPlaceholder(position, this.channelId)
                 guideViewHolder.bind(program, this.recordingStateResolver, this.emptyTitle, this.clickListener, this.channelId)
             }
        } catch (e: Exception) {}
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(viewType, parent, false)
        val vh = ProgramGuideViewHolder(view)
        // The outline follows the view background, and clipToOutline clips the cell to that shape.
        view.outlineProvider = ViewOutlineProvider.BACKGROUND
        view.clipToOutline = true
        return vh
    }

    override fun onDetachedFromRecyclerView(rv: RecyclerView) {
        // detachCallback runs before detaching, and the stored RecyclerView is cleared only when
        // it is the one being detached.
        this.detachCallback?.invoke()
        super.onDetachedFromRecyclerView(rv)
        if (this.recyclerView === rv) {
            this.recyclerView = null
        }
    }

    /**
     * Listeners, recording indicator, tag and schedule are reset so a reused holder carries
     * nothing from its previous program until bound again.
     */
    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        val guideViewHolder = holder as ProgramGuideViewHolder
        guideViewHolder.guideItemView?.setOnClickListener(null)
        guideViewHolder.guideItemView?.setOnLongClickListener(null)
        guideViewHolder.guideItemView?.setOnKeyListener(null)
        guideViewHolder.guideItemView?.let {
            it.setRecordingState(RecordingIndicatorState.NONE)
            it.recordingIndicator.visibility = View.GONE
            it.setTag(null)
            it.schedule = null
        }
    }
}
