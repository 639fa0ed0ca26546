package app.ui.adapter

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.albevo.wavetvplayer.R

/**
 * A row of the custom-group list (item_custom_group_preview): the group's colour swatch, its
 * name, its meta line, the chevron, and the check shown on the selected group.
 */
class CustomGroupViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val colorView: View = itemView.findViewById(R.id.viewCustomGroupPreviewColor)
    val nameView: TextView = itemView.findViewById(R.id.tvCustomGroupPreviewName)
    val metaView: TextView = itemView.findViewById(R.id.tvCustomGroupPreviewMeta)
    val chevron: View = itemView.findViewById(R.id.ivCustomGroupPreviewChevron)
    val checkView: View = itemView.findViewById(R.id.ivCustomGroupPreviewCheck)
}
