package app.sports

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * A row of the event dialog's channel list (SportsGroupAdapter's header and match rows) that
 * moves the selection up or down by itself (KeyEventRouter kind 3 hands it the D-pad Up/Down
 * keys), with the list helpers that scroll to and focus a row.
 */
abstract class PreferenceKeys(private val groupAdapter: SportsGroupAdapter, itemView: View) : RecyclerView.ViewHolder(itemView) {
    /**
     * Moves the selection by [delta] rows; true when the key was handled. At either end of the
     * list, or while the row is not bound, false leaves the key to the default focus search.
     */
    fun moveSelection(delta: Int): Boolean {
        val list = itemView.parent as? RecyclerView ?: return false
        val target = bindingAdapterPosition + delta
        if (bindingAdapterPosition == RecyclerView.NO_POSITION || target !in 0 until groupAdapter.itemCount) return false
        focusPosition(list, target)
        return true
    }

    companion object {
        @JvmStatic
        fun scrollTo(recycler: RecyclerView, position: Int) {
            recycler.scrollToPosition(position)
        }

        /**
         * Focuses the row at [position]. A row that is not laid out yet is scrolled into view
         * first and focused on the next pass.
         */
        @JvmStatic
        fun focusPosition(recycler: RecyclerView, position: Int) {
            if (position < 0) return
            val holder = recycler.findViewHolderForAdapterPosition(position)
            if (holder != null) {
                holder.itemView.requestFocus()
                return
            }
            recycler.scrollToPosition(position)
            recycler.post { recycler.findViewHolderForAdapterPosition(position)?.itemView?.requestFocus() }
        }
    }
}
