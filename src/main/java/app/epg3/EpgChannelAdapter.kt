/*
 * Shows a list of channels as RecyclerView rows that are built in code. Each row has a logo icon,
 * a title and a quality subtitle that appears only when there is a quality to show.
 * onCreateViewHolder builds the row's views once and keeps them in a LabeledViewHolder.
 * onBindViewHolder fills them for the channel at each position, starts the Glide logo load and
 * attaches a ViewClickDispatcher. Every click listener gets the same fragment, selectedRef and
 * pageHandler, so all rows share one selected-view holder.
 */
package app.epg3

import android.graphics.Color
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.core.AppUtils
import app.core.NavigatorAppearance
import app.playback.PlaybackParams
import app.sports.ViewClickDispatcher
import ui.DialogUtils
import com.bumptech.glide.Glide
import com.albevo.wave_iptv.ChaineTVEntity
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wavetvplayer.R
import kotlin.jvm.internal.Ref

/**
 * selectedRef is a mutable holder, not a View, so every row's click listener reads and writes the
 * same slot.
 */
class EpgChannelAdapter(
    private val fragment: EpgFragment,
    private val channels: List<ChaineTVEntity>,
    private val selectedRef: Ref.ObjectRef<View?>,
    private val pageHandler: PlaybackParams
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int = channels.size

    /**
     * Mixes the source into the id so that equal channel ids from different sources stay apart:
     * sourceId 2 and id 5 give 2 * 31 + 5 = 67. A position outside the list returns NO_ID.
     */
    override fun getItemId(position: Int): Long {
        val channel = channels.getOrNull(position) ?: return RecyclerView.NO_ID
        return channel.sourceId * 31L + channel.id
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val context = parent.context
        val row = LinearLayout(context).apply {
            gravity = Gravity.CENTER_VERTICAL
            // The row keeps focus for itself so D-pad navigation lands on whole rows; the child
            // views below are also made non-focusable.
            descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
        }

        val icon = ImageView(context).apply {
            setImageResource(R.drawable.ic_channels)
            scaleType = ImageView.ScaleType.CENTER_INSIDE
            isFocusable = false
            isFocusableInTouchMode = false
        }

        val texts = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(fragment.dpToPx(16), 0, 0, 0)
            isFocusable = false
            isFocusableInTouchMode = false
        }

        val title = TextView(context).apply {
            setTextColor(Color.WHITE)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
            maxLines = 1
            isFocusable = false
            isFocusableInTouchMode = false
            // Runs after the fixed 16sp size, so any size it sets is the one that takes effect.
            AppUtils.applyScaledTextSize(this, AppUtils.getTextSizeId(context), 3)
            NavigatorAppearance.applyTextStyleFont(this)
        }
        val subtitle = TextView(context).apply {
            // Semi-transparent white keeps the subtitle dimmer than the title.
            setTextColor(0x99FFFFFF.toInt())
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
            maxLines = 1
            isFocusable = false
            isFocusableInTouchMode = false
            AppUtils.applyScaledTextSize(this, AppUtils.getTextSizeId(context), 4)
            NavigatorAppearance.applyTextStyleFont(this)
        }

        texts.addView(title)
        texts.addView(subtitle)

        row.addView(icon, LinearLayout.LayoutParams(fragment.dpToPx(48), fragment.dpToPx(48)))
        // Width 0 with weight 1 gives the text column all the space left after the 48dp icon.
        row.addView(texts, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))

        (row as View).let { DialogUtils.styleDialogRow(it) }

        return LabeledViewHolder(icon, title, subtitle, row)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemView = holder.itemView
        // A holder of another type, or a position past the end of the list, leaves the row
        // unchanged.
        val labeledHolder = holder as? LabeledViewHolder ?: return
        val channel = channels.getOrNull(position) ?: return

        // A blank display name falls back to name, then to the "unknown channel" string, so the
        // title is never empty.
        val displayName = channel.getDisplayName()?.takeIf { it.isNotBlank() }
            ?: channel.name?.takeIf { it.isNotBlank() }
            ?: fragment.getString(R.string.text_chaine_inconnue)
        labeledHolder.title.text = displayName

        // The first of these numbers found anywhere in the name sets the subtitle. For example,
        // "News 1080" gives the Full HD text, while "News 576" matches but maps to null.
        val quality = Regex("(1080|720|576|480)")
            .find(displayName.uppercase())
            ?.value
            ?.let {
                when (it) {
                    "1080" -> fragment.getString(R.string.text_qualite_full_hd)
                    "720" -> fragment.getString(R.string.text_qualite_hd)
                    else -> null
                }
            }
        labeledHolder.subtitle.text = quality.orEmpty()
        // With no quality string the subtitle is GONE, so the title alone fills the text column.
        labeledHolder.subtitle.visibility = if (quality.isNullOrBlank()) View.GONE else View.VISIBLE

        // The default icon is reset first because rows are recycled; otherwise a channel with no
        // logo URL would keep the previous channel's logo.
        labeledHolder.icon.setImageResource(R.drawable.ic_channels)
        fragment.channelLogoUrl(channel)?.takeIf { it.isNotBlank() }?.let { logoUrl ->
            Glide.with(itemView.context)
                .load(logoUrl)
                .placeholder(R.drawable.ic_channels)
                .error(R.drawable.ic_channels)
                .into(labeledHolder.icon)
        }

        // A new listener is set on every bind so that it captures the channel now shown at this
        // position.
        itemView.setOnClickListener(ViewClickDispatcher(fragment, selectedRef, pageHandler, channel))
    }
}
