/*
 * Bundles one content row's text views and action button with the CleanupStep that the row stands
 * for.
 */
package app.epg3

import android.widget.Button
import android.widget.TextView
import app.contentmanagement.CleanupStep

internal data class ContentRowViews(
    val type: CleanupStep,
    val title: TextView,
    val policy: TextView,
    val count: TextView,
    val size: TextView,
    val action: Button,
)
