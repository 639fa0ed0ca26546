package app.callbacks

import androidx.recyclerview.widget.RecyclerView

/**
 * All defaults mean nothing is focused, with the position at NO_POSITION (-1).
 */
data class FocusSnapshot(
    val area: EnumState = EnumState.NONE,
    val topTabId: TopTab? = null,
    val sectionId: ChannelTab? = null,
    val stableId: String? = null,
    val itemPosition: Int = RecyclerView.NO_POSITION
)
