package app.ui.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.albevo.wavetvplayer.R

/**
 * A live-channel row of the custom-group content preview (item_custom_group_channel_preview):
 * logo, name, group badge, subtitle line and the add/added check.
 */
class ChannelPreviewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val posterImage: ImageView = itemView.findViewById(R.id.ivCustomGroupChannelPoster)
    val titleView: TextView = itemView.findViewById(R.id.tvCustomGroupChannelTitle)
    val badgeView: TextView = itemView.findViewById(R.id.tvCustomGroupChannelBadge)
    val metaView: TextView = itemView.findViewById(R.id.tvCustomGroupChannelMeta)
    val checkView: ImageView = itemView.findViewById(R.id.ivCustomGroupChannelCheck)
}
