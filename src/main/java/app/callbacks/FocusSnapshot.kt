/*
 * Records one focus target, and its defaults describe no target: kind NONE, a null tab, section
 * and id, and RecyclerView.NO_POSITION.
 */
package app.callbacks

import androidx.recyclerview.widget.RecyclerView
import mywave.FocusTargetKind
import app.callbacks.LibrarySection

data class FocusSnapshot(
    val kind: FocusTargetKind = FocusTargetKind.NONE,
    val topTab: LibrarySection? = null,
    val section: ChannelTab? = null,
    val stableId: String? = null,
    val position: Int = RecyclerView.NO_POSITION
)
