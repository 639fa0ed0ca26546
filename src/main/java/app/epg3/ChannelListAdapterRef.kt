/*
 * Adapts the fragment's guideState channel list to a vertical list of ChannelRowHolder items, one
 * per channel. Each holder has a horizontal program grid whose adapter getOrCreateRow builds on
 * demand and keeps in rows at the channel's position. Every grid shares one RecycledViewPool.
 * Display settings (two-line names, numbering, logo-only mode, row height, scale) are read once at
 * construction and passed to every bind. The refresh methods walk the attached child views and
 * rebind them in place, while syncRowCount and refreshRows keep rows the same length as the
 * channel list. focusChannels reloads chosen rows and hands ScrollFocusRunnable a time inside the
 * previously focused programme, to run before the grid's next draw.
 */
package app.epg3

import account.PremiumManager
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.core.DeviceUiUtils
import app.core.StringUtils
import app.callbacks.AttachStateListener
import app.sports.FocusTask
import androidx.core.view.OneShotPreDrawListener
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.ProgramGuideFragment
import com.albevo.wave_iptv.ProgramGuideItemView
import com.albevo.wave_iptv.ProgramGuideRowGridView
import com.albevo.wavetvplayer.R
import kotlin.jvm.internal.Ref

/**
 * Outer adapter with one item per channel. Each channel's program grid gets its own
 * ProgramGuideAdapter, created lazily and cached in rows by position.
 */
class ChannelListAdapterRef(
    val context: Context,
    val fragment: ProgramGuideFragment<*>,
    val fallbackFragment: ProgramGuideFragment<*>?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), GuideRowAdapterCallbacks {
    companion object {
        /**
         * Zero. It is the fallback scroll offset, the lower clamp in focusChannels, and the lowest
         * position that buildChannelLabel numbers.
         */
        const val DEFAULT_OFFSET = 0
    }

    /**
     * Set in onAttachedToRecyclerView and cleared on detach only when it is the same instance.
     * While it is null, the refresh and focus methods return early, except refreshVisibleRows,
     * which falls back to notifyDataSetChanged.
     */
    var recyclerView: RecyclerView? = null
    val programData = fragment.guideState
    /**
     * Indexed by adapter position; a null slot means no grid adapter has been built for that
     * position yet. syncRowCount keeps its size equal to the channel count, and getOrCreateRow
     * pads it if it lags.
     */
    val rows = mutableListOf<ProgramGuideAdapter?>()
    /**
     * Set on every row's grid in onCreateViewHolder, so item views released by one row can be
     * reused by another. The cap is keyed by the row layout id used as a view type.
     */
    val viewPool = RecyclerView.RecycledViewPool().apply {
        setMaxRecycledViews(
            R.layout.programguide_item_row,
            context.resources.getInteger(R.integer.programguide_max_recycled_view_pool_table_item)
        )
    }
    /**
     * Row height in pixels, scaled by DeviceUiUtils with factor 1.0. It is applied to the holder
     * after every bind or unbind.
     */
    val rowHeight = DeviceUiUtils.scalePixels(
        context,
        context.resources.getDimensionPixelSize(R.dimen.programguide_program_row_height_with_empty_space),
        1.0f
    )
    /**
     * The display preferences below are read once here, so a later change only shows in a newly
     * created adapter.
     */
    val prefs = context.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE)
    val twoLineChannelNames = prefs.getBoolean("epg_channel_name_two_lines", false)
    val showChannelNumbers = prefs.getBoolean("epg_show_channel_numbers", true)
    /**
     * Logo-only mode is honoured only on large screens with premium active. A premium check that
     * throws counts as inactive.
     */
    val channelLogoOnly = if (!StringUtils.isLargeScreen(context)) {
        false
    } else {
        val premiumActive = try {
            PremiumManager.getInstance(context).isPremiumActive()
        } catch (e: Exception) {
            false
        }

        // Without premium, the stored flag is also written back as false, asynchronously through
        // apply(), as well as being ignored here.
        if (!premiumActive) {
            context.applicationContext.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE)
                .edit()
                .putBoolean("epg_list_channel_logo_only", false)
                .apply()
            false
        } else {
            prefs.getBoolean("epg_list_channel_logo_only", false)
        }
    }
    /**
     * Read from StringUtils.getTextScale and passed unchanged to every bind and unbind.
     */
    val pixelsPerMinute = StringUtils.getTextScale(context)

    /**
     * Stable ids come from getItemId, and rows is sized to the channel count before any bind can
     * happen.
     */
    init {
        setHasStableIds(true)
        syncRowCount()
    }

    override fun onShow() = Unit

    /**
     * Hiding the guide rebinds items through refreshRows; onShow and onRefresh do nothing.
     */
    override fun onHide() {
        refreshRows()
    }

    override fun onRefresh() = Unit

    /**
     * Returns null for positions outside the channel list. Otherwise it pads rows with nulls up to
     * itemCount, then returns the cached adapter or builds one for this position. Clicks go to
     * fallbackFragment when it is present, else to fragment. Example: with 5 channels and rows of
     * size 3, position 4 first adds two nulls, then fills slot 4.
     */
    fun getOrCreateRow(position: Int): ProgramGuideAdapter? {
        if (position !in 0 until itemCount) return null
        if (rows.size < itemCount) {
            repeat(itemCount - rows.size) { rows.add(null) }
        }
        return rows[position] ?: ProgramGuideAdapter(
            context.resources,
            fragment,
            position,
            clickListener = fallbackFragment ?: fragment
        ).also {
            rows[position] = it
        }
    }

    override fun getItemCount(): Int = programData.channels.size

    /**
     * The id is the hash of channelId widened to Long, and a missing channel yields NO_ID. The
     * cast throws for any channel that is not a SimpleChannel.
     */
    override fun getItemId(position: Int): Long {
        val channel = programData.getChannel(position) ?: return RecyclerView.NO_ID
        return (channel as SimpleChannel).channelId.hashCode().toLong()
    }

    /**
     * There is a single view type, the row layout id, which onCreateViewHolder inflates directly.
     */
    override fun getItemViewType(position: Int): Int = R.layout.programguide_item_row

    /**
     * A size mismatch triggers a full resync. Otherwise every created row reloads its programmes
     * and every item is rebound, so that a row shows its position's channel now (another group's
     * with the same count) and not the one its holder was bound to.
     */
    fun refreshRows() {
        val size = programData.channels.size
        if (rows.size != size) {
            syncRowCount()
            return
        }
        // Only slots that already hold an adapter get onHide; empty slots are filled later, when
        // their position is bound.
        val bound = rows.filterNotNull()
        bound.forEach(ProgramGuideAdapter::onHide)
        if (size > 0) notifyItemRangeChanged(0, size)
    }

    /**
     * Fully rebinds only the attached holders whose position lies in start..end inclusive; an
     * invalid range (start < 0 or end < start) or a missing RecyclerView does nothing. Positions
     * with no channel are cleared, and positions with no obtainable adapter are skipped. Example:
     * start 3, end 5 rebinds the on-screen holders at 3, 4 and 5 and leaves the others alone.
     */
    fun refreshVisibleRange(start: Int, end: Int) {
        val recycler = recyclerView ?: return
        if (start < 0 || end < start) return

        for (index in 0 until recycler.childCount) {
            val child = recycler.getChildAt(index) ?: continue
            val holder = recycler.getChildViewHolder(child) as? ChannelRowHolder ?: continue
            // Holders that are being removed or not yet laid out report NO_POSITION and are
            // skipped.
            val row = holder.bindingAdapterPosition
            if (row == RecyclerView.NO_POSITION || row !in start..end) continue
            val channel = programData.getChannel(row)
            if (channel == null) {
                holder.unbind(twoLineChannelNames, channelLogoOnly, pixelsPerMinute)
                holder.setRowHeight(rowHeight)
                continue
            }
            val rowAdapter = getOrCreateRow(row) ?: continue
            val channelLabel = buildChannelLabel(channel, row, showChannelNumbers)
            holder.bind(
                channel,
                rowAdapter,
                fragment,
                twoLineChannelNames,
                channelLogoOnly,
                channelLabel,
                pixelsPerMinute
            )
            holder.setRowHeight(rowHeight)
        }
    }

    /**
     * Works like refreshVisibleRange, but over every attached holder. Instead of calling bind, it
     * rebinds only the channel header and tells that row's grid adapter its data changed. It falls
     * back to a full notifyDataSetChanged when there is no RecyclerView or no holder was
     * refreshed, as before the first layout.
     */
    fun refreshVisibleRows() {
        val recycler = recyclerView ?: run {
            notifyDataSetChanged()
            return
        }
        var refreshedVisibleRows = false
        for (index in 0 until recycler.childCount) {
            val child = recycler.getChildAt(index) ?: continue
            val holder = recycler.getChildViewHolder(child) as? ChannelRowHolder ?: continue
            val row = holder.bindingAdapterPosition
            if (row == RecyclerView.NO_POSITION) continue
            val channel = programData.getChannel(row)
            if (channel == null) {
                holder.unbind(twoLineChannelNames, channelLogoOnly, pixelsPerMinute)
                holder.setRowHeight(rowHeight)
                refreshedVisibleRows = true
                continue
            }
            val rowAdapter = getOrCreateRow(row) ?: continue
            val channelLabel = buildChannelLabel(channel, row, showChannelNumbers)
            holder.bindChannel(channel, twoLineChannelNames, channelLogoOnly, channelLabel, pixelsPerMinute)
            rowAdapter.notifyDataSetChanged()
            holder.setRowHeight(rowHeight)
            refreshedVisibleRows = true
        }
        if (!refreshedVisibleRows) {
            notifyDataSetChanged()
        }
    }

    /**
     * A lighter pass that notifies no adapter. It rebinds the header of each attached row, then
     * sets each on-screen program item's schedule directly from the row adapter's repository for
     * that item position and channel. Rows without a created adapter, or whose grid has no
     * RecyclerView, get only the header update.
     */
    fun updateVisibleSchedules() {
        val recycler = recyclerView ?: return
        for (index in 0 until recycler.childCount) {
            val child = recycler.getChildAt(index) ?: continue
            val holder = recycler.getChildViewHolder(child) as? ChannelRowHolder ?: continue
            val row = holder.bindingAdapterPosition
            if (row == RecyclerView.NO_POSITION) continue
            val channel = programData.getChannel(row) ?: continue
            holder.bindChannel(
                channel,
                twoLineChannelNames,
                channelLogoOnly,
                buildChannelLabel(channel, row, showChannelNumbers),
                pixelsPerMinute
            )

            // getOrNull tolerates rows being shorter than the channel list, and a null slot is
            // skipped the same way.
            val rowAdapter = rows.getOrNull(row) ?: continue
            val timelineRecycler = rowAdapter.recyclerView ?: continue
            for (timelineIndex in 0 until timelineRecycler.childCount) {
                val timelineChild = timelineRecycler.getChildAt(timelineIndex) ?: continue
                val timelineHolder = timelineRecycler.getChildViewHolder(
                    timelineChild
                ) as? ProgramGuideViewHolder ?: continue
                val timelinePosition = timelineHolder.bindingAdapterPosition
                if (timelinePosition == RecyclerView.NO_POSITION) continue
                val schedule = rowAdapter.guideRepository.getProgramOrPlaceholder(
                    timelinePosition,
                    rowAdapter.channelId
                )
                timelineHolder.guideItemView?.schedule = schedule
            }
        }
    }

    /**
     * Handles each id that is in the channel list and has a row adapter. With no callback the row
     * just gets onHide. With a callback it runs any pending detach task, computes a time to
     * restore, reloads the row, and registers a pre-draw ScrollFocusRunnable with a FocusTask for
     * cleanup. Then, if the row's holder is on screen and still shows that channel, its grid
     * scrolls to the header offset. An empty collection returns at once.
     */
    fun focusChannels(channelIds: Collection<String>, callback: (() -> Boolean)?) {
        if (channelIds.isEmpty()) return
        // Captured once, before any row reloads, so every focused row scrolls to the same offset.
        val timelineScroll = fragment.timeRowView?.currentScrollOffset ?: DEFAULT_OFFSET
        channelIds.forEach { channelId ->
            val channelIndex = programData.getChannelPosition(channelId) ?: return@forEach
            val rowAdapter = rows.getOrNull(channelIndex) ?: return@forEach
            if (callback == null) rowAdapter.onHide() else {
                // Runs the FocusTask left by an earlier call for this row, if any, before a new
                // one replaces it.
                rowAdapter.detachCallback?.invoke()
                val timelineRecycler = rowAdapter.recyclerView
                val focusedItem = timelineRecycler?.findFocus() as? ProgramGuideItemView<*>
                val focusedSchedule = focusedItem?.schedule
                // Maps the visible center of the focused item to a time inside its schedule.
                val restoredStartMillis = if (timelineRecycler == null || focusedItem == null || focusedSchedule == null) {
                    null
                } else {
                    // Example: recycler width 1000 with no padding, and the focused item spans
                    // -100..300 (width 400). visibleStart is 0 and the visible end is 300, so the
                    // centre is 150 - (-100) = 250, within 0..399. For a 60-minute programme the
                    // restored time is start + 60 × 250 / 400 = start + 37.5 minutes.
                    val visibleStart = maxOf(timelineRecycler.paddingLeft, focusedItem.left)
                    val clampedCenter = ((maxOf(
                        visibleStart,
                        minOf(timelineRecycler.width - timelineRecycler.paddingRight, focusedItem.right)
                    ) + visibleStart) / 2 -
                        focusedItem.left).coerceIn(DEFAULT_OFFSET, (focusedItem.width - 1).coerceAtLeast(DEFAULT_OFFSET))
                    focusedSchedule.startsAtMillis +
                        (focusedSchedule.endsAtMillis - focusedSchedule.startsAtMillis) * clampedCenter /
                        focusedItem.width.coerceAtLeast(1)
                }
                val preserveFocusAfterLayout =
                    timelineRecycler?.getPreserveFocusAfterLayout()
                // Focus preservation is switched off while the row reloads. The prior value goes
                // to FocusTask.
                if (restoredStartMillis != null && timelineRecycler != null) {
                    timelineRecycler.setPreserveFocusAfterLayout(false)
                }
                // The time above is taken from the current layout before this reload runs.
                rowAdapter.onHide()
                if (timelineRecycler != null && restoredStartMillis != null) {
                    val channelId = rowAdapter.channelId
                    // These holders let FocusTask and the attach listener reach listeners that do
                    // not exist yet when FocusTask is built. They are filled in just below.
                    val attachment = Ref.ObjectRef<OneShotPreDrawListener?>()
                    val attachListener = Ref.ObjectRef<View.OnAttachStateChangeListener?>()
                    val detach = FocusTask(
                        view = timelineRecycler,
                        state = preserveFocusAfterLayout,
                        adapter = attachment,
                        ref = attachListener,
                        extra = rowAdapter
                    )
                    val listener = AttachStateListener(detach, 4)
                    attachListener.element = listener
                    // Stored on the row so the next focusChannels call for it can run it first.
                    rowAdapter.detachCallback = detach
                    timelineRecycler.addOnAttachStateChangeListener(listener)
                    // ScrollFocusRunnable runs once, before the grid's next draw, with the channel
                    // id, the callback and the time to restore.
                    attachment.element = OneShotPreDrawListener.add(
                        timelineRecycler,
                        ScrollFocusRunnable(
                            timelineRecycler,
                            detach,
                            timelineRecycler,
                            rowAdapter,
                            channelId,
                            callback,
                            restoredStartMillis
                        )
                    )
                }
            }
            // The scroll applies only if the holder at this position is attached and still bound
            // to the same channel id, so a recycled holder showing another channel is left alone.
            val channelRow = recyclerView?.findViewHolderForAdapterPosition(channelIndex) as? ChannelRowHolder
            if (channelRow == null || channelRow.channelId != channelId) return@forEach
            val timelineRecycler = channelRow.rowGrid
            if (timelineRecycler.adapter == null) return@forEach
            // While a layout is pending, the scroll is posted as IntArgUiActionTask to run later;
            // otherwise it is applied at once.
            if (timelineRecycler.isLayoutPending()) {
                timelineRecycler.post(
                    IntArgUiActionTask(
                        channelRow,
                        timelineScroll,
                        channelId,
                        12
                    )
                )
            } else {
                timelineRecycler.scrollToTimeOffset(timelineScroll)
            }
        }
    }


    /**
     * Returns the bare name when it is null or empty, when numbering is off, or when the position
     * is negative. Otherwise it formats the name with the 1-based position through
     * epg_channel_numbered_name, so position 0 and "News" are formatted with 1 and "News". The
     * number follows the list position, not any field of the channel.
     */
    fun buildChannelLabel(channel: GuideChannelItem?, position: Int, showChannelNumbers: Boolean): String? {
        val name = (channel as SimpleChannel?)?.name?.toString()
        return if (name.isNullOrEmpty() || !showChannelNumbers || position < DEFAULT_OFFSET) name else context.getString(
            R.string.epg_channel_numbered_name,
            position + 1,
            name
        )
    }

    /**
     * Pads rows with nulls or trims its tail so the size equals the channel count, keeping the
     * cached adapters at positions that remain, then rebinds everything. Example: with 8 slots and
     * 5 channels, slots 5 to 7 are dropped.
     */
    fun syncRowCount() {
        val count = programData.channels.size
        if (rows.size < count) {
            repeat(count - rows.size) { rows += null }
        } else if (rows.size > count) {
            rows.subList(count, rows.size).clear()
        }
        notifyDataSetChanged()
    }

    /**
     * Remembers the RecyclerView for the refresh methods and marks playing rows right away.
     */
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
        bindEpgFragment()
    }

    /**
     * Acts only when fragment is a PlaceholderMarker. For each attached holder it sets playing
     * from EpgFragment.isChannelPlaying, then refreshes the background.
     */
    fun bindEpgFragment() {
        val recycler = recyclerView ?: return
        val epgFragment = fragment as? app.epg3.PlaceholderMarker ?: return
        for (index in 0 until recycler.childCount) {
            val child = recycler.getChildAt(index) ?: continue
            val holder = recycler.getChildViewHolder(child) as? ChannelRowHolder ?: continue
            holder.playing = (epgFragment as EpgFragment).isChannelPlaying(holder.channelId)
            holder.updateBackground()
        }
    }


    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        if (this.recyclerView === recyclerView) this.recyclerView = null
    }

    /**
     * Every row grid gets the shared viewPool before ChannelRowHolder wraps the inflated view.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        LayoutInflater.from(parent.context)
            .inflate(viewType, parent, false)
            .also { it.findViewById<ProgramGuideRowGridView>(R.id.row)?.setRecycledViewPool(viewPool) }
            .let(::ChannelRowHolder)

    /**
     * Clears the holder when the position has no channel or no row adapter; otherwise it binds the
     * channel, the grid adapter and the label. Every path ends with setRowHeight, so all rows keep
     * the same height.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val channelRow = holder as ChannelRowHolder
        val channel = programData.getChannel(position)
        if (channel == null) {
            channelRow.unbind(twoLineChannelNames, channelLogoOnly, pixelsPerMinute)
            channelRow.setRowHeight(rowHeight)
            return
        }
        val rowAdapter = getOrCreateRow(position)
        if (rowAdapter == null) {
            channelRow.unbind(twoLineChannelNames, channelLogoOnly, pixelsPerMinute)
            channelRow.setRowHeight(rowHeight)
            return
        }
        val channelLabel = buildChannelLabel(channel, position, showChannelNumbers)
        channelRow.bind(
            channel,
            rowAdapter,
            fragment,
            twoLineChannelNames,
            channelLabel.let { channelLogoOnly },
            channelLabel,
            pixelsPerMinute
        )
        channelRow.setRowHeight(rowHeight)
    }
}
