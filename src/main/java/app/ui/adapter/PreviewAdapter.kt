/*
 * Drives one RecyclerView through four different row kinds, choosing the kind from which nullable
 * fields the constructors have set. Every override tests those fields in the same fixed order
 * (previewFocusListener, itemClick, context, then the channel-selection fallback), except
 * getItemCount, which tests context first. The holder type built in onCreateViewHolder must match
 * the cast in onBindViewHolder for the same mode. Custom-group mode keeps one selected id and
 * refreshes only the rows it touches. Channel-selection mode tags each holder with a counter and a
 * key, so an asynchronous group-name load can be matched to the bind that started it, and
 * onViewRecycled resets both.
 */
package app.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.callbacks2.ForwardingCallback
import app.clicks.ActionClickListener
import app.core.StringUtils
import app.dispatch.MultiTypeAdapter
import app.epg3.CardViewHolder
import app.epg3.ChannelPickConsumer
import app.epg3.GroupSubtitleConsumer
import app.epg3.MediaViewHolder
import app.epg3.SearchResultAdapter
import app.dispatch.ClickHandler
import app.dispatch.FocusChangeListener
import app.namerules.ChannelListItem
import app.theme2.ThemeHelper
import app.ui.ActionQueueHolder
import ui.DialogUtils
import com.bumptech.glide.Glide
import com.albevo.wave_iptv.BaseActivity
import com.albevo.wave_iptv.ChaineTVEntity
import com.albevo.wave_iptv.EPGEntity
import com.albevo.wave_iptv.EPGGuideActivity
import com.albevo.wavetvplayer.R
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Arrays
import java.util.Calendar
import java.util.Date
import java.util.HashMap
import java.util.Locale

/**
 * Adapter for custom-group previews,
 * EPG channel rows with their programs, and channel selection lists.
 *
 * The constructor signature determines which mode is active:
 * - (Function1, Function2) → custom-group preview
 * - (Context, List, HashMap, ForwardingCallback) → channel/EPG grid
 * - (SearchResultAdapter, BaseActivity, ArrayList, ChannelPickConsumer) → channel selection list
 * - (item click, focus requester, focus requester) → name-rule preview
 */
class PreviewAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder> {

    // --- custom-group preview mode ---
    var itemClick: ((CustomGroupPreviewItem) -> Any?)? = null
    private var itemLongClick: ((CustomGroupPreviewItem, View) -> Any?)? = null
    /**
     * Id of the highlighted custom-group row, or null for none; only setSelectedItemId and
     * setItems change it.
     */
    private var selectedItemId: Long? = null
    /**
     * Backing list for custom-group mode; setItems replaces its contents and notifies, while
     * direct edits do not notify.
     */
    @JvmField val items = mutableListOf<CustomGroupPreviewItem>()

    // --- channel/EPG grid mode ---
    var context: Context? = null
    /**
     * Channel rows for grid mode; it is read with !!, so it must be set whenever context is
     * non-null.
     */
    private var data: List<ChaineTVEntity>? = null
    /**
     * Programs keyed by tvgId; binding rewrites durationMinutes and flags on these same entries.
     */
    private var epgData: HashMap<String, List<EPGEntity>>? = null
    /**
     * Forwarded to each row's nested program adapter rather than used by this adapter directly.
     */
    private var clickListener: ForwardingCallback? = null

    // --- channel selection mode ---
    private var searchAdapter: SearchResultAdapter? = null
    /**
     * Used only as the inflation context for channel-selection rows.
     */
    private var baseActivity: BaseActivity? = null
    private var genericItems: ArrayList<ChaineTVEntity>? = null
    var genericItemClickListener: ChannelPickConsumer? = null

    // --- name-rule preview mode ---
    var previewFocusListener: ((ChannelListItem) -> Unit)? = null
    var onExcludeToggle: (() -> Unit)? = null
    var onSelected: (() -> Unit)? = null
    /**
     * Backing list for name-rule mode; its item ids also feed getItemId.
     */
    @JvmField val nameRuleItems = mutableListOf<ChannelListItem>()

    // Four distinct constructors — one per UI mode.
    constructor(
        itemClick: (CustomGroupPreviewItem) -> Any?,
        itemLongClick: (CustomGroupPreviewItem, View) -> Any?
    ) {
        this.itemClick = itemClick
        this.itemLongClick = itemLongClick
    }

    /**
     * Sets context, which is what every override tests to pick grid mode.
     */
    constructor(
        context: Context,
        data: List<ChaineTVEntity>,
        epgMap: HashMap<String, List<EPGEntity>>,
        listener: ForwardingCallback
    ) {
        this.clickListener = listener
        this.context = context
        this.data = data
        this.epgData = epgMap
    }

    /**
     * Sets none of previewFocusListener, itemClick or context, so every override falls through to
     * its last branch.
     */
    constructor(
        searchAdapter: SearchResultAdapter,
        activity: BaseActivity,
        items: ArrayList<ChaineTVEntity>,
        clickListener: ChannelPickConsumer
    ) {
        this.searchAdapter = searchAdapter
        this.baseActivity = activity
        this.genericItems = items
        this.genericItemClickListener = clickListener
    }

    /**
     * Stable ids are turned on only here, since only this mode's getItemId returns per-item ids.
     */
    constructor(
        onItemClick: (ChannelListItem) -> Unit,
        onExcludeToggle: () -> Unit,
        onSelected: () -> Unit
    ) {
        this.previewFocusListener = onItemClick
        this.onExcludeToggle = onExcludeToggle
        this.onSelected = onSelected
        setHasStableIds(true)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Route to the correct bind logic based on which mode the adapter was constructed for.
        when {
            previewFocusListener != null -> {
                // The cast holds only because onCreateViewHolder built a NameRuleViewHolder under
                // the same condition.
                val viewHolder = holder as NameRuleViewHolder
                val item = nameRuleItems[position]
                val adapter = viewHolder.adapter

                viewHolder.originalView.text = item.originalName

                val previewName = item.previewName
                viewHolder.previewView.text = previewName
                // A blank preview name hides the line instead of showing an empty row.
                viewHolder.previewView.isVisible = previewName.isNotBlank()

                viewHolder.currentView.text = viewHolder.itemView.context
                    .getString(R.string.name_rules_preview_current_format, item.currentFormat)
                viewHolder.resultView.text = viewHolder.itemView.context
                    .getString(R.string.name_rules_preview_result_format, item.resultFormat)

                // The checks run in priority order: an item that is both excluded and empty shows
                // the excluded text, and a changed item with no flag gets 0, which means no
                // status.
                val statusRes = when {
                    item.excluded -> R.string.name_rules_status_excluded
                    item.empty -> R.string.name_rules_status_empty
                    item.duplicate -> R.string.name_rules_status_duplicate
                    !item.changed -> R.string.name_rules_status_unchanged
                    else -> 0
                }
                viewHolder.statusView.isVisible = statusRes != 0
                if (statusRes != 0) {
                    viewHolder.statusView.setText(statusRes)
                }
                // The colour checks run in a different order from the text checks, so an excluded
                // empty item shows the excluded text in the danger colour.
                val statusColor = when {
                    item.empty -> R.color.Settings_button_danger
                    item.duplicate -> R.color.Settings_accent_color
                    item.excluded -> R.color.text_secondary
                    else -> R.color.custom_group_success_green
                }
                viewHolder.statusView.setTextColor(
                    ThemeHelper.resolveColorResource(statusColor, viewHolder.itemView.context)
                )
                // Only changed rows offer an action, whose label toggles between restore and
                // exclude.
                viewHolder.actionView.isVisible = item.changed
                if (item.changed) {
                    viewHolder.actionView.setText(
                        if (item.excluded) R.string.name_rules_action_restore else R.string.name_rules_action_exclude
                    )
                }
                // Excluded rows are dimmed the most (0.58), and unchanged rows less (0.8).
                viewHolder.itemView.alpha = when {
                    item.excluded -> 0.58f
                    !item.changed -> 0.8f
                    else -> 1f
                }
                // Passing null clears any listener a recycled holder kept from an earlier changed
                // item.
                viewHolder.itemView.setOnClickListener(if (item.changed) ClickHandler(adapter, item, 23) else null)
                viewHolder.itemView.setOnKeyListener(ActionQueueHolder(adapter, 7))
                viewHolder.itemView.onFocusChangeListener = FocusChangeListener(viewHolder, 11)
            }
            itemClick != null -> {
                val viewHolder = holder as CustomGroupViewHolder
                val item = items[position]
                val itemId = item.id
                val color = item.color
                // The row is marked selected when its id equals selectedItemId; a null selection
                // matches no row.
                val isSelected = selectedItemId == itemId

                // Colour 0 means no swatch; INVISIBLE rather than GONE keeps the swatch's space so
                // rows stay aligned.
                if (color == 0) {
                    viewHolder.colorView.visibility = View.INVISIBLE
                } else {
                    viewHolder.colorView.visibility = View.VISIBLE
                    viewHolder.colorView.setBackgroundColor(color)
                }

                viewHolder.nameView.text = item.name
                viewHolder.metaView.text = item.meta
                viewHolder.chevron.visibility = View.VISIBLE
                viewHolder.itemView.isSelected = isSelected
                viewHolder.checkView.visibility = if (isSelected) View.VISIBLE else View.GONE

                // Keeps the text views selected when the rebound row already holds focus.
                if (viewHolder.itemView.hasFocus()) {
                    viewHolder.nameView.isSelected = true
                    viewHolder.metaView.isSelected = true
                }

                // The lambda captures the item bound here, so a click reports that item even if
                // the list changes before a rebind.
                viewHolder.itemView.setOnClickListener {
                    itemClick?.invoke(item)
                }
                viewHolder.itemView.setOnLongClickListener {
                    // The row view is passed so the callback can anchor its menu to it.
                    itemLongClick?.invoke(item, viewHolder.itemView)
                    // Returning true consumes the long press so no normal click fires after it.
                    true
                }
            }

            context != null -> {
                val viewHolder = holder as CardViewHolder
                // Each row position maps to one channel in data.
                val tvData = data!![position]
                viewHolder.titleView.text = tvData.displayName

                val appContext = context!!.applicationContext
                val logoUrl = StringUtils.getChannelLogoUrl(appContext, tvData)
                Glide.with(context!!).load(logoUrl).into(viewHolder.iconView)

                viewHolder.itemView.setOnClickListener(ActionClickListener(this, tvData, 7))

                val tvgId = tvData.tvgId
                // A channel with no entry under its tvgId gets an empty list, which triggers the
                // placeholder below.
                var details: List<EPGEntity> = epgData!!.getOrDefault(tvgId, ArrayList())
                if (details.isEmpty()) {
                    // The placeholder spans from now to 60 minutes later, for example 10:00 to
                    // 11:00, and uses the same pattern as the parser below, so it goes through the
                    // same duration and offset maths.
                    val placeholder = EPGEntity()
                    placeholder.programName = context!!.getString(R.string.epg_info_unavailable)
                    val isoFmt = SimpleDateFormat("yyyyMMddHHmmss Z", Locale.getDefault())
                    placeholder.startTime = isoFmt.format(Date())
                    val cal = Calendar.getInstance()
                    cal.add(Calendar.MINUTE, 60)
                    placeholder.endTime = SimpleDateFormat(
                        "yyyyMMddHHmmss Z", Locale.getDefault()
                    ).format(cal.time)
                    placeholder.favorite = true
                    details = Arrays.asList(placeholder)
                }

                // The static timelineStart is the reference point; while it is null, durations and
                // offsets are not computed and keep their old values.
                if (EPGGuideActivity.timelineStart != null) {
                    for (program in details) {
                        try {
                            val sdf = SimpleDateFormat("yyyyMMddHHmmss Z", Locale.getDefault())
                            val programStart = sdf.parse(program.startTime)
                            val programEnd = sdf.parse(program.endTime)

                            // The start is clipped to the timeline start. With the timeline at
                            // 10:00, a 9:30–10:45 program lasts 45 minutes and a 10:30–11:00 one
                            // lasts 30.
                            val rawDuration = programEnd.time - maxOf(
                                EPGGuideActivity.timelineStart.time,
                                programStart.time
                            )
                            // Integer division drops leftover seconds, so 90 seconds becomes 1
                            // minute.
                            program.durationMinutes = (rawDuration / 60000).toInt()

                            // A program that starts before the timeline gets offset 0; otherwise
                            // it gets its start offset in minutes, for example 30 for a 10:30
                            // start against 10:00.
                            if (programStart.before(EPGGuideActivity.timelineStart)) {
                                program.flags = 0
                            } else {
                                val offsetMs = programStart.time - EPGGuideActivity.timelineStart.time
                                program.flags = (offsetMs / 60000).toInt()
                            }
                        } catch (e: ParseException) {
                            // A program whose times fail to parse keeps its previous values, and
                            // the loop carries on with the next one.
                            e.printStackTrace()
                        }
                    }
                }

                val publicListener = clickListener
                // A new nested adapter is built on every bind and receives the context, this row's
                // programs and the shared listener.
                val nestedAdapter = MultiTypeAdapter().apply {
                    object2 = context
                    objects = details
                    object3 = publicListener
                }

                // Orientation 0 is LinearLayoutManager.HORIZONTAL, so programs scroll sideways
                // within the channel row.
                viewHolder.nestedList.layoutManager =
                    LinearLayoutManager(viewHolder.itemView.context, 0, false)
                viewHolder.nestedList.adapter = nestedAdapter
            }

            else -> {
                val viewHolder = holder as MediaViewHolder
                val adapter = searchAdapter!!
                val item = genericItems!![position]

                // Each bind bumps itemId and records this key. Both values go to the group-name
                // callbacks. onViewRecycled bumps itemId again and clears the key, so the pair
                // identifies a single bind.
                val compoundKey = "${item.playlistId}:${item.sourceId}:${item.id}"
                val newTimestamp = viewHolder.itemId + 1L
                viewHolder.itemId = newTimestamp
                viewHolder.itemKey = compoundKey

                viewHolder.title.text = item.displayName

                val lastSeen = item.lastSeen
                // The group name is loaded only for items with a positive lastSeen; all others
                // hide the subtitle row.
                if (lastSeen != null && lastSeen > 0L) {
                    val disposables = adapter.disposables
                    // The load runs on the RxJava io scheduler and is delivered on the main
                    // thread. The first consumer handles success and the second handles error, and
                    // both carry the key and counter from this bind.
                    val groupNameLoader = androidx.media3.datasource.DispatchingCallable(this, item, 13)
                    val source = io.reactivex.Single.fromCallable(groupNameLoader).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    val mainThread = io.reactivex.android.schedulers.AndroidSchedulers.mainThread()
                    val observer = io.reactivex.internal.observers.ConsumerSingleObserver(
                        GroupSubtitleConsumer(viewHolder, compoundKey, newTimestamp, 0),
                        GroupSubtitleConsumer(viewHolder, compoundKey, newTimestamp, 1)
                    )
                    // A NullPointerException from subscribe passes through unchanged, while any
                    // other Throwable is wrapped and rethrown.
                    try {
                        source.observeOn(mainThread).subscribe(observer)
                    } catch (e: NullPointerException) {
                        throw e
                    } catch (e: Throwable) {
                        throw kotlin.collections.unsigned.CommonHelpers.subscriptionFailure(e, "subscribeActual failed", e)
                    }
                    // Adding the observer to the shared disposables lets the owner cancel loads
                    // that are still pending.
                    disposables.add(observer)
                } else {
                    viewHolder.subtitle.visibility = View.GONE
                }

                val thumbUrl = StringUtils.getChannelLogoUrl(adapter.appContext, item)
                // An empty URL, or a thumbnail view that is no longer alive, falls back to the
                // default TV icon.
                if (thumbUrl.isNotEmpty()) {
                    if (SearchResultAdapter.isViewAlive(viewHolder.thumbnail)) {
                        Glide.with(viewHolder.thumbnail)
                            .load(thumbUrl)
                            .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                            .centerCrop()
                            .into(viewHolder.thumbnail)
                    } else {
                        viewHolder.thumbnail.setImageResource(R.drawable.ic_tv)
                    }
                } else {
                    viewHolder.thumbnail.setImageResource(R.drawable.ic_tv)
                }

                // The timeshift icon follows the item's isVisible flag.
                viewHolder.icon.visibility = if (item.isVisible) View.VISIBLE else View.GONE
                viewHolder.itemView.setOnClickListener(ActionClickListener(this, item, 23))
            }
        }
    }

    override fun getItemCount(): Int {
        // Grid mode counts the channel list.
        if (context != null) return data!!.size
        // Each branch returns the size of the list that the matching bind branch indexes.
        return when {
            previewFocusListener != null -> nameRuleItems.size
            itemClick != null -> items.size
            else -> genericItems!!.size
        }
    }

    /**
     * viewType is ignored; the mode alone picks the layout and holder type.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when {
            previewFocusListener != null -> {
                val itemView = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_name_rule_preview, parent, false)
                // Inner class — holder needs access to the outer adapter
                NameRuleViewHolder(this, itemView)
            }
            itemClick != null -> {
                val itemView = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_custom_group_preview, parent, false)
                CustomGroupViewHolder(itemView)
            }
            context != null -> {
                // Inflates with the stored context rather than the parent's.
                val itemView = LayoutInflater.from(context!!)
                    .inflate(R.layout.item_channel_program, parent, false)
                val holder = CardViewHolder(itemView)
                // The holder's views are assigned here after construction, and the bind step
                // relies on them being set.
                holder.titleView = itemView.findViewById(R.id.tvChannelName)
                holder.iconView = itemView.findViewById(R.id.ivChannelLogo)
                holder.nestedList = itemView.findViewById(R.id.rvPrograms)
                holder
            }
            else -> {
                val itemView = LayoutInflater.from(baseActivity!!)
                    .inflate(R.layout.item_channel_selection, parent, false)
                // Panel styling is applied once per created view, not on each bind.
                DialogUtils.stylePanels(itemView, R.id.channelName)
                val holder = MediaViewHolder(itemView)
                holder.thumbnail = itemView.findViewById(R.id.channelLogo)
                holder.title = itemView.findViewById(R.id.channelName)
                holder.subtitle = itemView.findViewById(R.id.channelGroup)
                holder.icon = itemView.findViewById(R.id.timeshiftIcon)
                holder
            }
        }
    }

    override fun getItemId(position: Int): Long {
        return when {
            // Only name-rule preview mode supplies its own stable ids.
            previewFocusListener != null -> nameRuleItems[position].id.hashCode().toLong()
            // The other modes return super's value, RecyclerView.NO_ID, and leave stable ids off.
            itemClick != null -> super.getItemId(position)
            context != null -> super.getItemId(position)
            else -> super.getItemId(position)
        }
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        // Only channel selection mode releases thumbnails — defer to super on all other paths.
        when {
            previewFocusListener != null -> super.onViewRecycled(holder)
            itemClick != null -> super.onViewRecycled(holder)
            context != null -> super.onViewRecycled(holder)
            else -> {
                val vh = holder as MediaViewHolder
                // Bumping itemId and clearing the key makes the recycled holder match no
                // earlier bind.
                vh.itemId += 1L
                vh.itemKey = null
                val thumb = vh.thumbnail
                // A thumbnail whose view is no longer alive is not passed to Glide to be cleared.
                if (SearchResultAdapter.isViewAlive(thumb)) {
                    Glide.with(thumb).clear(thumb)
                }
                super.onViewRecycled(vh)
            }
        }
    }

    /**
     * Does nothing when the id is unchanged. Otherwise it refreshes only the old row and the new
     * row; for example, moving from id 5 at index 0 to id 8 at index 3 notifies positions 0 and 3,
     * and ids not in items are skipped.
     */
    fun setSelectedItemId(id: Long?) {
        if (selectedItemId == id) return
        val previousId = selectedItemId
        selectedItemId = id
        previousId?.let { old ->
            indexOfId(old)?.let { pos -> notifyItemChanged(pos) }
        }
        id?.let { newId ->
            indexOfId(newId)?.let { pos -> notifyItemChanged(pos) }
        }
    }

    /**
     * Replaces all custom-group rows, then redraws the whole list with notifyDataSetChanged.
     */
    fun setItems(newItems: List<CustomGroupPreviewItem>) {
        val previousSelectedId = selectedItemId
        items.clear()
        items.addAll(newItems)

        // A selection that no longer exists moves to the first new item, or to null if the list is
        // empty; a null selection stays null.
        previousSelectedId?.let { currentId ->
            val stillExists = newItems.any { it.id == currentId }
            if (!stillExists) {
                selectedItemId = newItems.firstOrNull()?.id
            }
        }

        notifyDataSetChanged()
    }

    /**
     * Scans in order and returns the first matching position, or null when no item has that id.
     */
    fun indexOfId(id: Long): Int? =
        items.indexOfFirst { it.id == id }.takeIf { it != -1 }
}
