package app.epg3

import android.view.View
import app.playback.MultiTileController
import app.playback.PlayerHolder

/**
 * Serves two roles chosen by kind: 0 casts f, s, t to holder, row callback and channel (set apart in
 * FavoriteLongClickListenerUnbuiltKinds); any other kind casts them to controller, tile callback and
 * player holder, and a mismatch throws.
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
