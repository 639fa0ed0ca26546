package app.views

import android.view.View

/** Checks that an inflated layout holds a view its holder needs. */
object ViewLookup {
    /** Returns the child with [id] under [root]; a layout without it throws, naming the id. */
    @JvmStatic
    fun <T : View> requireChildView(root: View, id: Int): T {
        return root.findViewById<T>(id)
            ?: throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(id))
    }
}
