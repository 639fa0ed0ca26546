package app.sports

import android.view.View
import android.widget.TextView

/**
 * One collapsible section of the sports settings dialog: the header row the user clicks, the rows
 * shown while the section is expanded, and the action that moves focus into those rows.
 */
class Section(
    @JvmField val header: TextView,
    @JvmField val rows: List<View>,
    @JvmField val action: () -> Any?,
) {
    /** Whether the rows are shown; the fragment's toggle and header code read and write it. */
    @JvmField
    var expanded: Boolean = false

    /** Whether this is the dialog's current section; only the window section starts selected. */
    @JvmField
    var selected: Boolean = false

    /** Runs [action] and reports whether focus moved into the section's rows. */
    fun focusContent(): Boolean = action() as Boolean
}
