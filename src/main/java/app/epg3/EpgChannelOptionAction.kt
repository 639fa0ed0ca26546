/*
 * Describes one channel option entry: icon, tint, label, visibility and click handler.
 */
package app.epg3

internal data class EpgChannelOptionAction(
        val stableId: Long,
        val iconResId: Int,
        val iconTintResId: Int,
        val label: CharSequence,
        val isVisible: Boolean,
        val onClick: () -> Any?
)
