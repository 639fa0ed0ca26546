/*
 * Backs three different RecyclerView lists with one adapter, picked once by the constructor and
 * stored in variant: content cards with playlist names, sports broadcast channels, and an EPG
 * channel assignment picker. Each override branches on variant, and each branch casts the holder
 * and the items it receives to the types that branch expects. Callers replace the whole list
 * through setPlaylistNames, setItemsAndSelection or setDedupedItems, which copy data into the
 * shared items list and then notify the full data set. Stable ids come from getItemId, and for
 * cards the attached RecyclerView is kept so that notifications and string lookups can use it.
 */
package app.dispatch

import android.annotation.SuppressLint
import android.support.v4.media.e_2
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.model.ChannelAssignment
import app.epg3.EpgChannelViewHolder
import app.epg3.MoreInfoCallbacks
import app.onboarding.callbacks.ViewClickListener
import app.ratings.RatingsFetcher
import app.callbacks.LazySupplier
import app.sports.BroadcastViewHolder
import app.sports.FocusRequester
import app.sports.SportsBroadcast
import app.sports.SportsEventClickHandler
import app.ui.KeyEventRouter
import app.core.AppUtils
import app.core.FontApplier
import app.core.TopCropTransformation
import app.views.ViewLookup
import com.bumptech.glide.Glide
import com.albevo.wave_iptv.FilmEntity
import com.albevo.wave_iptv.SerieEntity
import com.albevo.wavetvplayer.R
import java.util.Locale
import app.sports.FocusTask
import com.bumptech.glide.request.RequestOptions
/**
 * Adapter serving three lists, chosen by [variant]:
 * 0 - more-info content cards with their playlist names,
 * 1 - sports broadcast channels,
 * 2 - channels of the EPG channel assignment picker.
 */
class MixedListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Playlist id to display name for the card variant; only the card constructor creates it, so
     * the other variants leave it null.
     */
    var nameMap: MutableMap<Long, String>? = null
    /**
     * Holds the click-side MoreInfoCallbacks of the card variant, cast back in onBindViewHolder
     * and handed to the card's ClickHandler.
     */
    var glide: Any? = null
    /**
     * Holds the key-side MoreInfoCallbacks of the card variant, cast back in onBindViewHolder and
     * handed to the card's KeyListener.
     */
    var vwFactory: Any? = null
    /**
     * Shared row list for every variant; each constructor assigns a fresh ArrayList, and the
     * setters clear and refill it in place rather than swapping it.
     */
    lateinit var items: MutableList<Any?>
    /**
     * Channel ids checked in the picker variant; a channel in either this set or linkedIds is
     * shown as checked and activated.
     */
    var selectedIds: Set<Any?> = HashSet()
    var linkedIds: Set<Any?> = HashSet()
    /**
     * Guide id that a selected picker channel is compared with when choosing between "will
     * replace" and "selected".
     */
    var selectedTvgName = ""
    /**
     * Set only while the card variant is attached; used to post deferred notifications and to
     * reach a Context for the default playlist text.
     */
    var recyclerView: RecyclerView? = null
    var variant = 0
        private set
    internal var sportsHandler: SportsEventClickHandler? = null
    var focusRequester: FocusRequester? = null
    var focusTask: FocusTask? = null
    var lazySupplier: LazySupplier? = null
    var pickerCallback: e_2? = null

    /** Content cards; the playlist names start empty. */
    constructor(
        clickHandler: MoreInfoCallbacks,
        renderer: MoreInfoCallbacks,
    ) {
        variant = 0
        items = ArrayList()
        nameMap = LinkedHashMap()
        glide = clickHandler
        vwFactory = renderer
        // Stable ids let RecyclerView keep holders across the full-set notifications the setters
        // send; the ids come from getItemId.
        setHasStableIds(true)
    }

    /** Sports broadcast channels. */
    internal constructor(
        sportsHandler: SportsEventClickHandler,
        focusTask: FocusTask,
        lazySupplier: LazySupplier,
        focusRequester: FocusRequester,
    ) {
        variant = 1
        this.sportsHandler = sportsHandler
        this.focusTask = focusTask
        this.lazySupplier = lazySupplier
        this.focusRequester = focusRequester
        items = ArrayList()
        setHasStableIds(true)
    }

    /** EPG channel assignment picker; nothing is selected or linked at first. */
    constructor(pickerCallback: e_2) {
        variant = 2
        items = ArrayList()
        this.pickerCallback = pickerCallback
        setHasStableIds(true)
    }

    /**
     * A null map counts as empty; if the stored names already equal the new ones, nothing is
     * cleared or redrawn.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun setPlaylistNames(meta: MutableMap<Long, String>?) {
        val src = nameMap
        val target = meta ?: LinkedHashMap()
        if (src == target) return
        // The stored map is emptied and refilled rather than replaced, so nameMap keeps its
        // identity.
        src!!.clear()
        if (meta != null) {
            src.putAll(meta)
        }
        val view = recyclerView
        // Notifying while RecyclerView computes layout or has pending adapter updates can throw,
        // so in that case the refresh is posted to run after the current pass.
        if (view != null && (view.isComputingLayout() || view.hasPendingAdapterUpdates())) {
            view.post { this.notifyDataSetChanged() }
        } else {
            this.notifyDataSetChanged()
        }
    }

    /**
     * Replaces the picker rows and both id sets together, then redraws everything; a null list
     * leaves the adapter empty.
     */
    fun setItemsAndSelection(
        items: ArrayList<Any?>?,
        selectedIds: LinkedHashSet<Any?>,
        linkedIds: HashSet<Any?>,
        selectedTvgName: String,
    ) {
        this.items!!.clear()
        if (items != null) {
            this.items!!.addAll(items)
        }
        // The sets are copied, so later changes to the caller's sets do not reach rows bound after
        // this call.
        this.selectedIds = HashSet(selectedIds)
        this.linkedIds = HashSet(linkedIds)
        this.selectedTvgName = selectedTvgName
        this.notifyDataSetChanged()
    }

    /**
     * Cleans and deduplicates sports rows, keeping the incoming order of what survives, and
     * redraws only if the result differs from the current list.
     */
    fun setDedupedItems(rows: List<SportsBroadcast>) {
        val working: MutableList<SportsBroadcast> = ArrayList(rows)
        // Drops names that are too short or look like JSON fragments.
        working.removeIf { item: SportsBroadcast ->
            val nm = item.channelName.trim()
            // A trimmed name such as "A" is dropped for length, as are names like "{x" or "a\":b".
            nm.length < 2 ||
                nm.startsWith("{") ||
                nm.startsWith("[") ||
                nm.endsWith("}") ||
                nm.endsWith("]") ||
                nm.contains("\":")
        }

        // Keeps the first row for each channel name and country.
        val ukeys = HashSet<String>()
        val fresh = ArrayList<SportsBroadcast>()
        for (row in working) {
            val nm = row.channelName.trim()
            val ctry = row.countryName?.trim()?.lowercase(Locale.ROOT).orEmpty()
            // The key is the lowercased trimmed name plus the lowercased trimmed country, so
            // "Arena 1" with "UK" and "arena 1 " with " uk" both give "arena 1:uk" and only the
            // first is kept.
            if (ukeys.add(nm.lowercase(Locale.ROOT) + ":" + ctry)) {
                fresh.add(row)
            }
        }
        // List equality compares elements in order, so an unchanged result skips the notification.
        if (items == fresh) return

        items!!.clear()
        items!!.addAll(fresh)
        notifyDataSetChanged()
    }

    /**
     * Derives a stable id per row from its content, which keeps ids steady when the list is
     * rebuilt with equal rows.
     */
    override fun getItemId(i: Int): Long {
        when (this.variant) {
            0 -> {
                if (i !in items!!.indices) return RecyclerView.NO_ID
                val item = items!![i]
                // A film with endTime 5, startTime 3 and type 1 gives the fingerprint
                // "film:5:3:1", whose String hash becomes the id.
                val fp =
                    when (item) {
                        is FilmEntity ->
                            "film:${item.endTime}:${item.startTime}:${item.type}"
                        is SerieEntity ->
                            "serie:${item.serieId}:${item.episodeNumber}:${item.providerId}"
                        else ->
                            item.hashCode().toString()
                    }
                return fp.hashCode().toLong()
            }
            1 -> {
                val bc = items!![i] as SportsBroadcast
                // The id is the hash of the name and country, unlike the dedup key, which trims
                // and lowercases both.
                val uid = (bc.channelName + ":" + (bc.countryName ?: "")).hashCode().toLong()
                // A hash that happens to equal NO_ID (-1) is moved to Long.MAX_VALUE so the row
                // still has a usable id.
                return if (uid == RecyclerView.NO_ID) Long.MAX_VALUE else uid
            }
            else -> return if (i in items!!.indices) (items!![i] as ChannelAssignment).channelId.toLong() else RecyclerView.NO_ID
        }
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        when (this.variant) {
            0 -> {
                super.onAttachedToRecyclerView(recyclerView)
                // Only the card variant remembers its RecyclerView, which setPlaylistNames and the
                // default playlist text rely on.
                this.recyclerView = recyclerView
            }
            else -> super.onAttachedToRecyclerView(recyclerView)
        }
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
    ) {
        when (this.variant) {
            0 -> {
                val mwch = holder as MyWaveCardHolder
                val currentItem = items!![position]

                // The id used to look up nameMap: endTime for films, episodeNumber for series, 0
                // otherwise.
                val currentItemPlaylistId =
                    when (currentItem) {
                        is FilmEntity -> currentItem.endTime
                        is SerieEntity -> currentItem.episodeNumber
                        else -> 0L
                    }

                // A missing or empty name with id 7 falls back to text_playlist_default formatted
                // with 7; with id 0 or below, or no attached view, the label stays empty and is
                // hidden below.
                val name = nameMap!![currentItemPlaylistId]
                var wiredPlaylistName =
                    if (TextUtils.isEmpty(name)) {
                        if (currentItemPlaylistId > 0) {
                            recyclerView?.context?.getString(
                                R.string.text_playlist_default,
                                currentItemPlaylistId,
                            ) ?: ""
                        } else {
                            ""
                        }
                    } else {
                        name
                    }
                val posterActionHandler = glide as MoreInfoCallbacks?
                val selector = vwFactory as MoreInfoCallbacks?
                val lastPosition = position == items!!.size - 1
                val ratingTextView = mwch.ratingView
                val poster = mwch.posterView

                val content: String
                val posterUrl: String?
                when (currentItem) {
                    is FilmEntity -> {
                        content = currentItem.title ?: ""
                        posterUrl = currentItem.posterUrl
                    }
                    is SerieEntity -> {
                        // For series the title text shows backdropUrl when that is non-empty, and
                        // the title only otherwise.
                        content = if (TextUtils.isEmpty(currentItem.backdropUrl)) (currentItem.title ?: "") else currentItem.backdropUrl
                        posterUrl = currentItem.language
                    }
                    else -> {
                        content = ""
                        posterUrl = null
                    }
                }
                // The rating text is the host of whatever parseRating returns for the chosen
                // source; when this is null or empty the whole rating row is hidden.
                val ratingObj = RatingsFetcher.parseRating(posterUrl)
                val rating = ratingObj?.host
                mwch.titleView.text = content
                mwch.itemView.contentDescription = content

                if (TextUtils.isEmpty(wiredPlaylistName)) {
                    mwch.playlistView.visibility = View.GONE
                    // Text and visibility are both reset in each branch because recycled holders
                    // keep whatever the previous row set.
                    mwch.playlistView.text = ""
                } else {
                    mwch.playlistView.visibility = View.VISIBLE
                    mwch.playlistView.text = wiredPlaylistName
                }

                if (TextUtils.isEmpty(rating)) {
                    mwch.ratingRow.visibility = View.GONE
                    ratingTextView.text = ""
                } else {
                    mwch.ratingRow.visibility = View.VISIBLE
                    ratingTextView.text = rating
                }
                // Always hidden here, so no card shows the unavailable marker after binding.
                mwch.unavailableView.visibility = View.GONE

                // The variable is reused here as the image source, releaseDate for films and
                // posterUrl for series, not the playlist name.
                wiredPlaylistName =
                    when (currentItem) {
                        is FilmEntity -> currentItem.releaseDate
                        is SerieEntity -> currentItem.posterUrl
                        else -> null
                    }

                val poster_frame: ImageView? = poster

                var options: RequestOptions =
                    RequestOptions()
                        .placeholder(R.drawable.default_image)
                        .fallback(R.drawable.default_image)
                        .error(R.drawable.default_image)

                // Placeholder, fallback and error all use default_image, so a null source, which
                // Glide treats as the fallback case, still shows an image.
                options = options.transform(TopCropTransformation())

                Glide.with(mwch.itemView)
                    .load(wiredPlaylistName)
                    .apply(options)
                    .into(poster_frame!!)

                // Click, focus and key listeners are set again on every bind so they capture this
                // row's item and whether it is last.
                mwch.itemView.setOnClickListener(
                    ClickHandler(
                        posterActionHandler,
                        currentItem,
                        1,
                    ),
                )
                mwch.itemView.onFocusChangeListener =
                    FocusChangeListener(mwch, 1)
                mwch.itemView.setOnKeyListener(KeyListener(1, selector, lastPosition))
                // Paired with resetScale in onViewRecycled.
                mwch.focusScaler.refresh()
            }
            1 -> {
                // Sports holders come from onCreateViewHolder with this adapter as their first
                // argument; their callback serves both the click and the key handling.
                val broadcastVh = holder as BroadcastViewHolder
                val broadcast = items!![position] as SportsBroadcast

                val font = AppUtils.getTextFontId(broadcastVh.itemView.context)
                // The text font is looked up from the context and applied to the whole row on
                // every bind.
                FontApplier.applyFontToView(font, broadcastVh.itemView)

                broadcastVh.channel.text = broadcast.channelName
                // A null or blank country hides the country line instead of leaving an empty gap.
                val countryLabel =
                    broadcast.countryName
                        ?.takeIf { it.isNotBlank() }
                broadcastVh.country.text = countryLabel ?: ""
                broadcastVh.country.visibility =
                    if (countryLabel == null) View.GONE else View.VISIBLE

                broadcastVh.itemView.setOnClickListener(
                    ClickHandler(
                        broadcastVh.callback,
                        broadcast,
                        13,
                    ),
                )
                broadcastVh.itemView.setOnKeyListener(
                    KeyEventRouter(
                        broadcastVh,
                        broadcastVh.callback,
                        2,
                    ),
                )
            }
            else -> {
                val epgChannelVh = holder as EpgChannelViewHolder
                val channel = items!![position] as ChannelAssignment
                val context = epgChannelVh.itemView.context
                // Both checks use channelId, the same value getItemId returns for this variant.
                val alreadyLinked = linkedIds.contains(channel.channelId)
                val alreadySelected = selectedIds.contains(channel.channelId)
                val activated = alreadyLinked || alreadySelected
                epgChannelVh.channelName.text = channel.name
                // A channel with no guide id shows the "no EPG" string in place of the guide id
                // inside the details text.
                val description =
                    if (TextUtils.isEmpty(channel.tvgId)) {
                        context.getString(R.string.epg_channel_assignment_picker_no_epg)
                    } else {
                        channel.tvgId
                    }
                // The two-part text is used only when the custom and original names are both non-empty
                // and differ.
                epgChannelVh.channelDetails.text =
                    if (!TextUtils.isEmpty(channel.customName) &&
                        !TextUtils.isEmpty(channel.originalName) &&
                        !TextUtils.equals(channel.customName, channel.originalName)
                    ) {
                        context.getString(
                            R.string.epg_channel_assignment_picker_original_and_tvg_format,
                            channel.originalName,
                            description,
                        )
                    } else {
                        // Example: custom "News" and original "News HD" get the original-and-tvg
                        // format with "News HD"; equal names or an empty name get the tvg-only
                        // format.
                        context.getString(R.string.epg_channel_assignment_picker_tvg_format, description)
                    }
                epgChannelVh.checkBox.isChecked = activated

                // Order matters: linked wins over selected. An unselected channel shows nothing. A
                // selected one reads "will replace" when it has mappings or its guide id is
                // non-empty and differs from selectedTvgName.
                epgChannelVh.channelStatus.text =
                    when {
                        alreadyLinked -> context.getString(R.string.epg_channel_assignment_picker_already_linked)
                        !alreadySelected -> ""
                        // Example: a selected channel with mappingCount 0 and tvgId "a" reads
                        // "selected" when selectedTvgName is "a", and "will replace" when it is
                        // "b".
                        channel.mappingCount > 0 ||
                            (!TextUtils.isEmpty(channel.tvgId) &&
                                !TextUtils.equals(channel.tvgId, selectedTvgName)) -> context.getString(R.string.epg_channel_assignment_picker_will_replace)
                        else -> context.getString(R.string.epg_channel_assignment_picker_selected)
                    }

                epgChannelVh.itemView.isActivated = activated
                epgChannelVh.itemView.isSelected = activated
                // Alpha is reset to full on every bind so a recycled row does not keep an earlier
                // value.
                epgChannelVh.itemView.alpha = 1f
                // The listener gets this adapter, the linked flag and the channel, so a click can
                // respond according to the row's linked state.
                epgChannelVh.itemView.setOnClickListener(
                    ViewClickListener(
                        this,
                        alreadyLinked,
                        channel,
                    ),
                )
                epgChannelVh.itemView.setOnKeyListener(
                    KeyEventRouter(this, epgChannelVh, 10),
                )
            }
        }
    }

    /**
     * Builds one holder type per variant; viewType is not read, because a single adapter instance
     * only ever serves one variant.
     */
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): RecyclerView.ViewHolder {
        when (this.variant) {
            0 -> {
                val inflate =
                    androidx.media3.exoplayer.hls.InflateAndConcat.inflate(
                        parent,
                        R.layout.item_more_info_content_card,
                        parent,
                        false,
                    )
                return MyWaveCardHolder(inflate)
            }
            1 -> {
                val inflate =
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_tv_my_wave_sports_broadcast, parent, false)

                // Looks up the channel text view in the inflated row before the holder is built;
                // the result is not kept.
                ViewLookup.requireChildView<View>(inflate, R.id.tvSportsBroadcastChannel)

                return BroadcastViewHolder(this, inflate)
            }
            else -> {
                val inflate =
                    androidx.media3.exoplayer.hls.InflateAndConcat.inflate(
                        parent,
                        R.layout.item_epg_assignment_picker_channel,
                        parent,
                        false,
                    )
                // Looks up the channel name view in the inflated row before the holder is built,
                // as the sports branch does.
                ViewLookup.requireChildView<View>(inflate, R.id.tvEpgPickerChannelName)
                return EpgChannelViewHolder(inflate)
            }
        }
    }

    override fun getItemCount(): Int {
        // Uses the same list for every variant, so the count always matches what the setters last
        // stored.
        return this.items!!.size
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        when (this.variant) {
            0 -> {
                // Clears the stored view only when it is the one being detached, so detaching from
                // some other RecyclerView does not drop the current reference.
                if (this.recyclerView === recyclerView) {
                    this.recyclerView = null
                }
                super.onDetachedFromRecyclerView(recyclerView)
            }
            else -> super.onDetachedFromRecyclerView(recyclerView)
        }
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        when (this.variant) {
            0 -> {
                val vholder = holder as MyWaveCardHolder
                // Undoes the focus scaling applied by refresh during binding, so a reused card
                // does not start out enlarged.
                vholder.focusScaler.resetScale()
                super.onViewRecycled(vholder)
            }
            else -> super.onViewRecycled(holder)
        }
    }
}
