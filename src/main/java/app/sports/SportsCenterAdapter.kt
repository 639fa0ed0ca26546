/*
 * Shows sports rows in a RecyclerView: event rows, followed entries and follow-search results,
 * with list changes diffed in the background by an AsyncListDiffer. Every read of rows goes
 * through the differ's current list, so counts, view types, binding and lookups all see the list
 * it last dispatched. A row's class, plus the expanded flag for events, picks the view type; that
 * type picks the layout and holder, and binding then fills the holder and attaches click,
 * long-click and D-pad listeners that take the adapter. Recycling an event holder clears its event
 * and artwork. Stable ids come from the same cache key that indexOfId matches.
 */
package app.sports

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.leanback.widget.GeneralHelpers
import androidx.recyclerview.widget.AdapterListUpdateCallback
import androidx.recyclerview.widget.AsyncDifferConfig
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.RecyclerView
import app.callbacks.DispatchingFunction0
import app.callbacks.KeyNavListener
import app.callbacks.LongClickDispatcher
import app.core.AppUtils
import app.core.TimeFormatUtils
import app.dispatch.ClickHandler
import app.error.ExceptionThrowers
import app.ui.SwitchingFocusListener
import com.albevo.wavetvplayer.R
import java.util.Date
import java.util.Locale
import kotlin.jvm.internal.Ref

class SportsCenterAdapter(
    val primaryHandler: SportsActionHandler,
    val secondaryHandler: SportsActionHandler,
    val onEventClick: SportsFragmentCallback,
    val onFollowClick: SportsFragmentCallback,
    val onMoreClick: SportsFragmentCallback,
    val onFollowChange: SportsFragmentAction,
    val onExpandToggle: SportsFragmentAction,
    val onReload: SportsFragmentAction
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Read on every getItemViewType call, so changing it alters only rows that are bound or
     * created afterward; rows already on screen keep their layout until the adapter is notified.
     */
    var expanded: Boolean = false
    var lastKey: String? = null
    var ready: Boolean = false

    /**
     * The returned list is replaced, not edited, when the differ dispatches a new one, so callers
     * should not hold on to it across updates.
     */
    @Suppress("UNCHECKED_CAST")
    val items: List<ListRow>
        get() = differ.currentList

    val differ: AsyncListDiffer<ListRow>

    init {
        val listCallback = AdapterListUpdateCallback(this)
        // DIFF_CALLBACK decides which rows are the same item, so updates animate instead of
        // rebinding everything. The config's diff executor is a two-thread pool shared by every
        // adapter instance.
        differ = AsyncListDiffer(listCallback, AsyncDifferConfig.Builder(DIFF_CALLBACK).build())
        // Set only once the differ exists, because items and every adapter callback read through
        // it.
        ready = true
        setHasStableIds(true)
    }

    override fun getItemCount(): Int = items.size

    /**
     * Stable ids come from the row's cache key, which is the same key indexOfId compares, so an id
     * and a lookup describe the same row.
     */
    override fun getItemId(position: Int): Long =
        GeneralHelpers.toCacheKey(items[position]).hashCode().toLong()

    /**
     * The view type must agree with the holder cast in onBindViewHolder: event rows get 1 or 3,
     * follow and search rows share 2.
     */
    override fun getItemViewType(position: Int): Int {
        val item = items[position]
        return when (item) {
            is EventRow -> if (expanded) 3 else 1
            is SearchResultRow,
            is FollowRowItem -> 2
            else -> {
                // The 0 only satisfies the return type after the unmatched-row branch.
                ExceptionThrowers.throwNoWhenBranchMatched()
                0
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)

        return when (viewType) {
            // Types 1 and 3 share SportsEventViewHolder and differ only in layout. Any other type,
            // in practice 2, gets the follow layout.
            1, 3 -> {
                val layoutRes =
                    if (viewType == 3) R.layout.item_tv_my_wave_sports_event_expanded else R.layout.item_tv_my_wave_sports_event
                val view = inflater.inflate(layoutRes, parent, false)
                SportsEventViewHolder(this, view)
            }

            else -> {
                val view = inflater.inflate(R.layout.item_tv_my_wave_sports_follow, parent, false)
                SportsFollowViewHolder(this, view)
            }
        }
    }

    /**
     * Each branch casts the holder to the class that onCreateViewHolder made for the row's view
     * type. Listeners are set again on every bind, so a reused view never keeps the previous row's
     * handlers.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        when (item) {
            is EventRow -> {
                val viewHolder = holder as SportsEventViewHolder
                val event = item.event
                val adapter = viewHolder.adapter
                viewHolder.event = event
                val description = event.broadcastText
                val followed = event.isRemembered
                viewHolder.titleView.text = event.title
                val subtitleView = viewHolder.metaView
                subtitleView.text = event.metaText
                val timeBinding = viewHolder.timeBinding
                // A layout may lack either view. The time and subtitle logic below runs only when
                // a time view exists, while a missing date view is skipped.
                val dateView = timeBinding.dateView as TextView?
                val timeView = timeBinding.timeView as TextView?
                if (timeView != null) {
                    val context = (timeBinding.root as View).context
                    val startMillis = event.startUtcMillis
                    var meta: String? = event.metaText
                    val sportLabel = SportLocalizer.localizeSportName(context, event.sport)
                    // Combine the event meta with the sport label when both are present
                    if (meta != null && !meta.isBlank()) {
                        if (!sportLabel.isBlank()) {
                            meta = context.getString(R.string.sports_center_event_meta_format, meta, sportLabel)
                        }
                    } else {
                        meta = sportLabel
                    }
                    subtitleView.text = meta
                    // A start of zero or less counts as unknown, so both fields are cleared rather
                    // than showing the epoch.
                    if (startMillis <= 0L) {
                        timeView.text = ""
                        dateView?.text = ""
                    } else {
                        val date = Date(startMillis)
                        val pattern = TimeFormatUtils.timePattern(context)
                        timeView.text = TimeFormatUtils.formatter(pattern, Locale.getDefault()).format(date)
                        // Time uses the context's time pattern in the default locale, while the
                        // date uses the app's date format helper.
                        dateView?.text = AppUtils.createDateFormat(2, context).format(date)
                    }
                }
                viewHolder.broadcastsView.text = description ?: ""
                viewHolder.broadcastsView.visibility =
                    if (description != null && !description.isBlank()) View.VISIBLE else View.GONE
                viewHolder.actionView.text =
                    if (followed) viewHolder.itemView.context.getString(R.string.sports_center_action_followed) else ""
                viewHolder.actionView.visibility = if (followed) View.VISIBLE else View.GONE
                viewHolder.liveBadgeView.visibility = if (event.isLive) View.VISIBLE else View.GONE
                // Alpha is reset on each bind so a value left on a reused view does not carry over
                // to this row.
                viewHolder.itemView.alpha = 1.0f
                SportsDataParser.bindSportsArtwork(
                    viewHolder.artworkLayout,
                    viewHolder.thumbView,
                    viewHolder.teamLogosLayout,
                    viewHolder.homeLogoView,
                    viewHolder.awayLogoView,
                    event.thumbUrl,
                    event.artworkUrls,
                    event.homeTeamLogoUrls,
                    event.awayTeamLogoUrls,
                    R.drawable.programguide_icon_placeholder
                )
                // Event rows pass the holder to their listeners, while follow and search rows pass
                // the follow or result object itself.
                viewHolder.itemView.setOnClickListener(ClickHandler(adapter, viewHolder, 10))
                viewHolder.itemView.setOnLongClickListener(LongClickDispatcher(adapter, viewHolder, 2))
                setupDpadListeners(adapter, viewHolder.itemView, DispatchingFunction0(viewHolder, 2))
            }

            is FollowRowItem -> {
                val viewHolder = holder as SportsFollowViewHolder
                val follow = item.follow
                viewHolder.name.text = follow.displayName
                viewHolder.meta.text =
                    viewHolder.buildSubtitle(follow.providerType, follow.sport, follow.leagueName, follow.countryName)
                val followCheck = viewHolder.checkBox
                // A follow row is always already followed, so the hidden checkbox is checked and
                // the action always offers removal.
                followCheck.isChecked = true
                followCheck.visibility = View.GONE
                viewHolder.action.text =
                    viewHolder.itemView.context.getString(R.string.sports_center_action_remove_follow)
                viewHolder.loadBadge(follow.badgeUrl)
                viewHolder.itemView.alpha = 1.0f
                val adapter = viewHolder.adapter
                viewHolder.itemView.setOnClickListener(ClickHandler(adapter, follow, 12))
                viewHolder.itemView.setOnLongClickListener(LongClickDispatcher(adapter, follow, 4))
                setupDpadListeners(adapter, viewHolder.itemView, AdapterPositionProvider(viewHolder, 1))
            }

            is SearchResultRow -> {
                val viewHolder = holder as SportsFollowViewHolder
                val result = item.result
                val adapter = viewHolder.adapter
                viewHolder.name.text = result.displayName
                viewHolder.meta.text =
                    viewHolder.buildSubtitle(result.providerType, result.sport, result.leagueName, result.countryName)
                val followCheck = viewHolder.checkBox
                val isFollowed = result.alreadyFollowed
                // The hidden checkbox mirrors alreadyFollowed, and the action text offers removal
                // or adding to match.
                followCheck.isChecked = isFollowed
                followCheck.visibility = View.GONE
                val itemView = viewHolder.itemView
                viewHolder.action.text = if (isFollowed) {
                    itemView.context.getString(R.string.sports_center_action_remove_follow)
                } else {
                    itemView.context.getString(R.string.sports_center_action_add_follow)
                }
                viewHolder.loadBadge(result.badgeUrl)
                viewHolder.itemView.alpha = 1.0f
                viewHolder.itemView.setOnClickListener(ClickHandler(adapter, result, 11))
                viewHolder.itemView.setOnLongClickListener(LongClickDispatcher(adapter, result, 3))
                setupDpadListeners(adapter, viewHolder.itemView, AdapterPositionProvider(viewHolder, 0))
            }

            else -> ExceptionThrowers.throwNoWhenBranchMatched()
        }
    }

    /**
     * Clearing the event and resetting artwork to the placeholder keeps the old row's images from
     * showing while new ones load.
     */
    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        if (holder is SportsEventViewHolder) {
            holder.event = null
            SportsDataParser.resetArtwork(
                holder.artworkLayout,
                holder.thumbView,
                holder.teamLogosLayout,
                holder.homeLogoView,
                holder.awayLogoView,
                R.drawable.programguide_icon_placeholder,
                16
            )
        }
        super.onViewRecycled(holder)
    }

    fun indexOfId(id: String): Int {
        // Returns -1 when no row has the key. With duplicate keys, the first match wins.
        return items.indexOfFirst { GeneralHelpers.toCacheKey(it) == id }
    }

    companion object {
        @JvmField
        val DIFF_CALLBACK = ItemDiffCallback<ListRow>(0)

        @JvmStatic
        fun setupDpadListeners(adapter: SportsCenterAdapter, view: View, onClick: Function0<*>) {
            // Each bind creates a fresh flag that only this view's focus listener and key listener
            // share, so focus state never leaks between rows.
            val wasFocused = Ref.BooleanRef()
            view.onFocusChangeListener = SwitchingFocusListener(adapter, wasFocused, 1)
            view.setOnKeyListener(KeyNavListener(adapter, onClick, view, wasFocused))
        }
    }
}
