package app.ui.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.albevo.wavetvplayer.R

/**
 * A film or series row of the custom-group content preview (item_custom_group_content_preview):
 * poster, title, meta line, the add/added check and the focus indicator.
 */
class ContentPreviewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val posterImage: ImageView = itemView.findViewById(R.id.ivCustomGroupContentPoster)
    val titleView: TextView = itemView.findViewById(R.id.tvCustomGroupContentTitle)
    val metaView: TextView = itemView.findViewById(R.id.tvCustomGroupContentMeta)
    val checkView: ImageView = itemView.findViewById(R.id.ivCustomGroupContentCheck)
    val focusIndicator: View = itemView.findViewById(R.id.viewCustomGroupContentFocus)
}
