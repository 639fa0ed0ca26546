/*
 * Groups the views, adapter and mutable expanded flag of one section, so a single object can be
 * passed when toggling it.
 */
package app.callbacks2

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ui.adapter.PreviewAdapter

data class SectionBinding(
        val header: View,
        val chevron: ImageView,
        val countView: TextView,
        val recycler: RecyclerView,
        val emptyView: TextView,
        val adapter: PreviewAdapter,
        var expanded: Boolean
)
