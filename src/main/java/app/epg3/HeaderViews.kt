/*
 * Bundles nullable header filter views and buttons into one value object.
 */
package app.epg3

import android.view.View
import android.widget.Button

data class HeaderViews(
    val dayFilter: View?,
    val timeFilter: View?,
    val toggleViewModeButton: Button?,
    val switchPlaylistButton: Button?,
    val jumpToLiveButton: Button?,
    val fullscreenButton: Button?
)
