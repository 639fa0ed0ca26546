package app.ui2

/**
 * Entry in the EPG options action list.
 */
data class EpgOptionsActionItem(
    val stableId: Long,
    val iconResId: Int,
    val iconTintResId: Int,
    val label: CharSequence
)
