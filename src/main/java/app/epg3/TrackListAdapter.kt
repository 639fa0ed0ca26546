/*
 * Backs a track-selection dialog list where row 0 turns tracks off and each later row maps to a
 * track at position minus one. Rows are built in code as a horizontal layout holding a label and a
 * check icon. Binding fills a row and attaches a SubtitleClickListener that gets the same player,
 * dialog, selectedIndex array and recycler. selectedIndex is a one-element array holding the
 * chosen adapter position, and the check icon shows only on the row whose position equals it.
 */
package app.epg3

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.util.TypedValue
import androidx.media3.exoplayer.ExoPlayer
import androidx.recyclerview.widget.RecyclerView
import app.callbacks2.SubtitleClickListener
import app.playback.PlayerOverlayViews
import app.playback.TrackOption
import ui.DialogUtils
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wavetvplayer.R
import kotlin.jvm.internal.Ref
import app.core.AppUtils
import app.core.NavigatorAppearance

class TrackListAdapter(
    val owner: EpgFragment,
    val tracks: List<TrackOption>,
    val labels: ArrayList<String>,
    val selectedIndex: IntArray,
    val player: ExoPlayer,
    val audioMap: BooleanArray,
    val dialog: Dialog,
    val context: Context,
    val trackGroups: Ref.ObjectRef<Any?>,
    val recycler: RecyclerView,
    val program: PlayerOverlayViews
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * One extra row for the off entry: with 3 tracks there are 4 rows, and positions 1 to 3 map to
     * tracks 0 to 2.
     */
    override fun getItemCount(): Int = tracks.size + 1

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ): Unit {
        val itemView = holder.itemView
        // Binding skips any row that is not the layout built in onCreateViewHolder, with a
        // TextView first and an ImageView second.
        if (itemView !is LinearLayout) return
        val tvName = itemView.getChildAt(0) as? TextView ?: return
        val icon = itemView.getChildAt(1) as? ImageView ?: return
        // Row 0 is the "off" entry; track rows follow it
        if (position == 0) {
            tvName.setText(R.string.dialog_subtitles_off)
            itemView.alpha = 1f
        } else {
            val idx = position - 1
            // getOrNull keeps a short tracks or labels list from throwing: a missing label shows
            // empty text, and a missing or unsupported track is dimmed to half alpha.
            val t = tracks.getOrNull(idx)
            tvName.text = labels.getOrNull(idx) ?: ""
            itemView.alpha = if (t?.isSupported() != true) 0.5f else 1f
        }
        icon.visibility = if (position == selectedIndex[0]) View.VISIBLE else View.INVISIBLE
        // The listener is replaced on every bind, so it always carries the row's current position.
        itemView.setOnClickListener(
            SubtitleClickListener(
                owner,
                player,
                audioMap,
                dialog,
                position,
                tracks,
                context,
                selectedIndex,
                trackGroups,
                recycler,
                program
            )
        )
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val itemView = LinearLayout(parent.context).apply {
            gravity = Gravity.CENTER_VERTICAL
            // Blocking descendant focus and making both children non-focusable keeps focus and
            // clicks on the row itself.
            descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
        }
        val textView = TextView(parent.context).apply {
            setTextColor(Color.WHITE)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
            isFocusable = false
            isFocusableInTouchMode = false
            AppUtils.applyScaledTextSize(
                this,
                AppUtils.getTextSizeId(parent.context),
                3
            )
            NavigatorAppearance.applyTextStyleFont(this)
        }
        val icon = ImageView(parent.context).apply {
            setImageResource(R.drawable.ic_check)
            val focusColor = NavigatorAppearance.getFocusColor(context)
            // The check is tinted with the focus colour's RGB at alpha 238 of 255.
            setColorFilter(Color.argb(238, Color.red(focusColor), Color.green(focusColor), Color.blue(focusColor)))
            alpha = 0.85f
            isFocusable = false
            isFocusableInTouchMode = false
        }
        // Width 0 with weight 1 lets the label fill the space left by the icon; -2 is WRAP_CONTENT
        // height.
        itemView.addView(textView, LinearLayout.LayoutParams(0, -2, 1f))
        // The check icon is a fixed 48 dp square, converted to pixels by the fragment.
        itemView.addView(icon, LinearLayout.LayoutParams(owner.dpToPx(48), owner.dpToPx(48)))
        DialogUtils.styleDialogRow(itemView)
        return PlaceholderViewHolder(itemView)
    }

    /**
     * Item ids equal adapter positions, so each row's id is its index.
     */
    override fun getItemId(position: Int): Long = position.toLong()
}
