package app.content

import films.adapter.ActionItem

/**
 * Told when an action item is clicked.
 */
fun interface ActionItemListener {
    fun onActionClicked(item: ActionItem)
}
