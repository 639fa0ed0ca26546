package app.ui.adapter

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.albevo.wavetvplayer.R

/**
 * A row of the name-rule preview (item_name_rule_preview): the name now, the name the rules give,
 * the "current"/"result" lines, the status and the exclude/restore label. [adapter] is the list's
 * adapter, which the row's click and key listeners act on.
 */
class NameRuleViewHolder(val adapter: PreviewAdapter, itemView: View) : RecyclerView.ViewHolder(itemView) {
    val originalView: TextView = itemView.findViewById(R.id.tvNameRulePreviewOriginal)
    val previewView: TextView = itemView.findViewById(R.id.tvNameRulePreviewNew)
    val currentView: TextView = itemView.findViewById(R.id.tvNameRulePreviewCurrent)
    val resultView: TextView = itemView.findViewById(R.id.tvNameRulePreviewResult)
    val statusView: TextView = itemView.findViewById(R.id.tvNameRulePreviewStatus)
    val actionView: TextView = itemView.findViewById(R.id.tvNameRulePreviewAction)
}
