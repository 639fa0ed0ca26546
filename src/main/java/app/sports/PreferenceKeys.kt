package app.sports

import androidx.recyclerview.widget.RecyclerView

/**
 * A sports list row that moves the selection up or down by itself (KeyEventRouter kind 3 hands
 * it the D-pad Up/Down keys), with the list helpers that scroll to and focus a row.
 */
interface PreferenceKeys {
    /** Moves the selection by [delta] rows; true when the key was handled. */
    fun moveSelection(delta: Int): Boolean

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
