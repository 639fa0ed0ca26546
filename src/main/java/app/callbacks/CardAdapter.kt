/*
 * Binds a list of TvMyWaveItem entries to card views in a RecyclerView. Each card shows a title,
 * subtitle, meta text, progress bar, a status badge tinted by status, a duration badge for
 * successful recordings, and a backdrop and channel logo loaded with Glide. updateItems replaces
 * category, selection, layout flag and items together, and skips the update when all four are
 * unchanged; otherwise it triggers a full rebind. Each bind attaches fresh click, long-click,
 * focus and key listeners built from the constructor's handler objects and the holder.
 * onViewRecycled undoes that binding.
 */
package app.callbacks

import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import app.color.ColorMath
import app.dispatch.ClickHandler
import app.theme2.ThemeHelper
import app.theme2.ThemeUtils
import com.bumptech.glide.Glide
import com.albevo.wavetvplayer.R
import com.bumptech.glide.request.RequestOptions
import app.core.AppUtils

/**
 * Handler objects are only stored here. onBindViewHolder passes clickHandler, longClickHandler,
 * actions, keyHandler and navigationHandler into each card's listeners.
 */
class CardAdapter(
    val actions: DispatchingFunction3,
    val clickHandler: TvMyWaveActions,
    val longClickHandler: FragmentActionHandler,
    val keyHandler: FragmentSupplier,
    val selectionHandler: FragmentSupplier,
    val dpadHandler: FragmentSupplier,
    val navigationHandler: FragmentSupplier,
    val dismissHandler: FragmentActionHandler,
    val tabSwitcher: ValueMapper,
) : RecyclerView.Adapter<MyWaveCardViewHolder>() {
    /**
     * category, selectedPosition and compact hold the last values given to updateItems, which
     * compares against them to detect a change.
     */
    var category: ChannelTab = ChannelTab.FAVORITES
    /**
     * Stays -1 until updateItems supplies a position. Each bind passes the value unchanged to the
     * card's focus listener.
     */
    var selectedPosition: Int = -1
    /**
     * Owned by the adapter: updateItems copies the caller's elements in, so later changes to the
     * caller's list do not show up until the next updateItems.
     */
    val items = ArrayList<TvMyWaveItem>()
    var compact: Boolean = false
    init {
        // With stable ids, RecyclerView can match existing views to items by id after
        // notifyDataSetChanged, rather than treating every row as new.
        setHasStableIds(true)
    }

    fun updateItems(
        category: ChannelTab,
        selectedPosition: Int,
        items: List<TvMyWaveItem>,
        compact: Boolean,
    ) {
        val sameRange = this.category == category
        val sameSelection = this.selectedPosition == selectedPosition
        val sameLayout = this.compact == compact
        // List equality compares size and elements in order with equals. For example, [a, b]
        // equals a new list [a, b] but not [b, a].
        val sameItems = this.items == items
        // When nothing changed, the call returns without a rebind, which would otherwise reload
        // images and replace every listener.
        if (sameRange && sameSelection && sameLayout && sameItems) return
        this.category = category
        this.selectedPosition = selectedPosition
        this.compact = compact
        this.items.clear()
        this.items.addAll(items)
        // No diff is computed, so every visible card is rebound.
        notifyDataSetChanged()
    }



    override
    fun getItemId(position: Int): Long {
        val item = items.getOrNull(position)
        // The id is the hashCode of stableId widened to Long, so a hashCode of -5 gives -5L. An
        // out-of-range position or a null stableId gives NO_ID.
        return item?.stableId?.hashCode()?.toLong() ?: RecyclerView.NO_ID
    }

    override fun getItemCount(): Int = items.size


    override fun onBindViewHolder(holder: MyWaveCardViewHolder, position: Int) {
        val item = items[position]
        // The selection is read at bind time. A later change of selectedPosition alone still
        // rebinds through notifyDataSetChanged, so listeners get the new value.
        val index = selectedPosition

        // Listeners read the current item through boundItem. onViewRecycled sets it back to null.
        holder.boundItem = item
        // Text size is applied on every bind because holders are reused.
        AppUtils.applyTextSize(AppUtils.getTextSizeId(holder.itemView.context), holder.itemView)

        val badgeKind = item.badgeKind
        val badgeLabel = item.badgeText
        val progressPercent = item.progressPercent
        val channelLogoUrl = item.channelLogoUrl
        val progressTimeLabel = item.cardMeta
        val programIconUrl = item.detailProgramIconUrl
        val title = item.cardTitle


        holder.itemView.contentDescription = title
        holder.titleText.text = title
        holder.subtitleText.text = item.cardSubtitle.orEmpty()
        // The subtitle is hidden when it is null or blank. Meta text follows the same rule below.
        holder.subtitleText.isVisible = !item.cardSubtitle.isNullOrBlank()
        holder.metaText.text = progressTimeLabel.orEmpty()
        holder.metaText.visibility = if (progressTimeLabel.isNullOrBlank()) {
            View.GONE
        } else {
            View.VISIBLE
        }

        // The progress label is always cleared and hidden.
        holder.progressLabel.text = ""
        holder.progressLabel.visibility = View.GONE
        if (progressPercent != null) {
            holder.progressBar.visibility = View.VISIBLE
            // The percentage is clamped: 130 shows as 100 and -5 as 0.
            holder.progressBar.progress = progressPercent.coerceIn(0, 100)
        } else {
            holder.progressBar.visibility = View.GONE
            // The value is reset to 0 so a reused holder does not keep an old value while the bar
            // is hidden.
            holder.progressBar.progress = 0
        }

        // A badge is shown only for a label that is non-null and not blank.
        if (badgeLabel != null && !badgeLabel.isBlank()) {
            holder.badgeText.visibility = View.VISIBLE
            holder.badgeText.text = badgeLabel
            val tint = ThemeHelper.resolveColorResource(
                // tint by position of the status in its enum
                when (badgeKind.ordinal) {
                    0 -> R.color.glass_bg
                    1, 2 -> R.color.colorAccent
                    4 -> R.color.secondary
                    else -> R.color.colorError
                },
                holder.itemView.context
            )
            holder.badgeText.backgroundTintList = ColorStateList.valueOf(tint)
            // The text colour is picked from the primary text colour against a background made by
            // combining the tint with a fully opaque (alpha 255) copy of waveColorPrimaryDark.
            holder.badgeText.setTextColor(
                ThemeUtils.pickReadableColor(
                    ThemeHelper.resolveColorAttr(R.attr.waveColorTextPrimary, holder.itemView.context),
                    intArrayOf(ColorMath.compositeColors(
                        tint,
                        ColorMath.setAlphaComponent(
                            ThemeHelper.resolveColorAttr(R.attr.waveColorPrimaryDark, holder.itemView.context),
                            255
                        )
                    ))
                )
            )
        } else {
            holder.badgeText.visibility = View.GONE
        }


        // A duration is computed only for items whose status is SUCCESS. All other items get no
        // duration badge.
        val durationLabel = if (badgeKind == CardStatus.SUCCESS) {
            val ctx = holder.itemView.context
            val durationMs = item.recordedDurationMillis

            when {
                // A missing, zero or negative duration gives no label.
                durationMs == null || durationMs <= 0L -> null
                else -> {
                    // Whole minutes are truncated, with at least 1. For example, 5,400,000 ms is
                    // 90 minutes, giving 1 h 30 min and the hours-and-minutes text. 7,200,000 ms
                    // is 2 h 0 min, giving the hours-only text. 30,000 ms gives 0 minutes, raised
                    // to 1, and the minutes-only text "1".
                    val totalMinutes = (durationMs / 60_000L).coerceAtLeast(1L)
                    val hours = totalMinutes / 60L
                    val minutes = totalMinutes % 60L
                    when {
                        hours > 0L && minutes > 0L ->
                            ctx.getString(
                                R.string.tv_my_wave_recording_duration_hours_minutes,
                                hours.toString(),
                                minutes.toString()
                            )

                        hours > 0L ->
                            ctx.getString(
                                R.string.tv_my_wave_recording_duration_hours_only,
                                hours.toString()
                            )

                        else ->
                            ctx.getString(
                                R.string.tv_my_wave_recording_duration_minutes_only,
                                totalMinutes.toString()
                            )
                    }
                }
            }
        } else {
            null
        }

        // The duration badge uses the fixed glass_bg tint. Its text colour is picked the same way
        // as the status badge's.
        if (!durationLabel.isNullOrBlank()) {
            holder.durationBadge.visibility = View.VISIBLE
            holder.durationBadge.text = durationLabel
            holder.durationBadge.backgroundTintList = ColorStateList.valueOf(
                ThemeHelper.resolveColorResource(
                    R.color.glass_bg,
                    holder.itemView.context
                )
            )
            holder.durationBadge.setTextColor(
                ThemeUtils.pickReadableColor(
                    ThemeHelper.resolveColorAttr(R.attr.waveColorTextPrimary, holder.itemView.context),
                    intArrayOf(ColorMath.compositeColors(
                        ThemeHelper.resolveColorResource(R.color.glass_bg, holder.itemView.context),
                        ColorMath.setAlphaComponent(
                            ThemeHelper.resolveColorAttr(R.attr.waveColorPrimaryDark, holder.itemView.context),
                            255
                        )
                    ))
                )
            )
        } else {
            holder.durationBadge.visibility = View.GONE
        }


        val isWideBackdrop = programIconUrl?.isNotBlank() == true
        val backdropRequestOptions = if (isWideBackdrop) {
            RequestOptions()
                .placeholder(R.drawable.tv_my_wave_card_backdrop_placeholder)
                .error(R.drawable.tv_my_wave_card_backdrop_placeholder)
                .centerCrop()
        } else {
            RequestOptions()
                .placeholder(R.drawable.tv_my_wave_card_backdrop_placeholder)
                .error(R.drawable.tv_my_wave_card_backdrop_placeholder)
                .centerCrop()
        }

        // Glide loads into the backdrop view on every bind, which replaces any request still
        // attached to a reused holder.
        Glide.with(holder.itemView)
            .load(programIconUrl)
            .apply(backdropRequestOptions)
            .into(holder.backdropImage)


        // Action items for creating a recording, and items without a logo URL, hide the logo.
        if (item.kind == BadgeType.ACTION_CREATE_RECORDING || channelLogoUrl.isNullOrBlank()) {
            holder.channelLogo.visibility = View.GONE
        } else {
            holder.channelLogo.visibility = View.VISIBLE
            Glide.with(holder.itemView)
                .load(channelLogoUrl)
                .apply(
                    RequestOptions()
                        .placeholder(R.drawable.programguide_icon_placeholder)
                        .error(R.drawable.programguide_icon_placeholder)
                        .fitCenter()
                )
                .into(holder.channelLogo)
        }

        // Listeners are rebuilt on each bind, so they capture this holder and, for the focus
        // listener, the selection and item as of this bind.
        holder.itemView.setOnClickListener(ClickHandler(holder, clickHandler, 3))
        holder.itemView.setOnLongClickListener( LongClickDispatcher(holder, longClickHandler,0 ))
        holder.itemView.setOnFocusChangeListener(ItemFocusListener  ( holder, index,
            actions,item ))
        holder.itemView.setOnKeyListener(KeyNavListener(0,holder,
            holder.adapter, keyHandler, navigationHandler))

    }



    /**
     * The card is inflated without attaching it, since RecyclerView attaches it itself. The holder
     * keeps a reference to this adapter, which the key listener reads back as holder.adapter.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyWaveCardViewHolder {
        val cardView = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_tv_my_wave_card, parent, false)

        return MyWaveCardViewHolder( this,cardView)
    }


    override fun onViewRecycled(holder: MyWaveCardViewHolder) {
        // The item, both images and all four listeners are cleared before the view goes back to
        // the pool. This keeps a pooled view from acting on its old item.
        holder.boundItem = null

        MyWaveCardViewHolder.clearGlideImage(holder.backdropImage)
        MyWaveCardViewHolder.clearGlideImage(holder.channelLogo)

        holder.itemView.setOnClickListener(null)
        holder.itemView.setOnLongClickListener(null)
        holder.itemView.setOnFocusChangeListener(null)
        holder.itemView.setOnKeyListener(null)
        super.onViewRecycled(holder)
    }

}
