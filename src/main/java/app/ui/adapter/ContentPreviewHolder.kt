package app.ui.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.albevo.wavetvplayer.R
import com.bumptech.glide.Glide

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

    /** The row's poster load (Glide, into posterImage): reset before each bind, released on recycle. */
    val pendingRequest = PosterRequest(posterImage)

    class PosterRequest(private val poster: ImageView) {
        /** Cancels the poster load of the previous bind, so it can't land on the new row. */
        fun reset() {
            Glide.with(poster).clear(poster)
        }

        /** Cancels a pending poster load of a recycled row and frees its picture. */
        fun release() {
            Glide.with(poster).clear(poster)
        }
    }
}
