package app.epg3

import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import androidx.recyclerview.widget.RecyclerView
import app.playback.MultiTileController
import app.playback.PlaybackParams
import app.playback.PlayerHolder
import com.albevo.wave_iptv.ChaineTVEntity
import com.albevo.wavetvplayer.R
import kotlin.jvm.internal.Ref

/**
 * Serves two roles chosen by kind: 0 casts f, s, t to holder, row callback and channel; any other
 * kind casts them to controller, tile callback and player holder, and a mismatch throws.
 */
class FavoriteLongClickListener(
    val f: Any?,
    val s: Any?,
    val t: Any?,
    val kind: Int,
) : View.OnLongClickListener {

    override fun onLongClick(view: View): Boolean {
        return when (kind) {
            else -> with(f as MultiTileController) {
                val binder = s as EpgFragmentCallbacks?
                val holder = t as PlayerHolder
                // Returns false when inactive or without a callback, leaving the event unconsumed.
                if (active && binder != null) {
                    binder.fragment.onTileLongClick(holder.index)
                    true
                } else {
                    false
                }
            }
        }
    }
}
