// The name-rule preview mode of PreviewAdapter, which nothing in this tree builds (its only builder, NameRulesPreviewFragment, is created only in set-apart code) and which cannot compile here (ItemCallbacks, NameRuleItem and NameRuleViewHolder exist nowhere); set apart as it is, out of the build.
package app.ui.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import app.clicks.FocusRequester
import app.clicks.ItemCallbacks
import app.dispatch.ClickHandler
import app.dispatch.FocusChangeListener
import app.namerules.NameRuleItem
import app.theme2.ThemeHelper
import app.ui.ActionQueueHolder
import com.albevo.wavetvplayer.R

/**
 * - (ItemCallbacks, FocusRequester, FocusRequester) → name-rule preview
 */
class PreviewAdapterUnbuiltKinds : RecyclerView.Adapter<RecyclerView.ViewHolder> {
    // --- name-rule preview mode ---
    var previewFocusListener: ItemCallbacks? = null
    private var onExcludeToggle: FocusRequester? = null
    private var onSelected: FocusRequester? = null
    private val nameRuleItems = mutableListOf<NameRuleItem>()

    constructor(
        onItemClick: ItemCallbacks,
        onExcludeToggle: FocusRequester,
        onSelected: FocusRequester
    ) {
        this.previewFocusListener = onItemClick
        this.onExcludeToggle = onExcludeToggle
        this.onSelected = onSelected
        setHasStableIds(true)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when {
            previewFocusListener != null -> {
                val viewHolder = holder as NameRuleViewHolder
                val item = nameRuleItems[position]
                val adapter = viewHolder.adapter

                viewHolder.originalView.text = item.originalName

                val previewName = item.previewName
                viewHolder.previewView.text = previewName
                viewHolder.previewView.isVisible = previewName.isNotBlank()

                viewHolder.currentView.text = viewHolder.itemView.context
                    .getString(R.string.name_rules_preview_current_format, item.currentFormat)
                viewHolder.resultView.text = viewHolder.itemView.context
                    .getString(R.string.name_rules_preview_result_format, item.resultFormat)

                // Status precedence: excluded beats empty, empty beats duplicate, then unchanged.
                // A changed row with no flag shows no status.
                val statusRes = when {
                    item.excluded -> R.string.name_rules_status_excluded
                    item.empty -> R.string.name_rules_status_empty
                    item.duplicate -> R.string.name_rules_status_duplicate
                    !item.changed -> R.string.name_rules_status_unchanged
                    else -> 0
                }
                viewHolder.statusView.isVisible = statusRes != 0
                if (statusRes != 0) {
                    viewHolder.statusView.setText(statusRes)
                }
                // Color precedence differs from the text precedence: empty, then duplicate, then
                // excluded. An excluded empty row shows the "excluded" text in the danger color.
                val statusColor = when {
                    item.empty -> R.color.Settings_button_danger
                    item.duplicate -> R.color.Settings_accent_color
                    item.excluded -> R.color.text_secondary
                    else -> R.color.custom_group_success_green
                }
                viewHolder.statusView.setTextColor(
                    ThemeHelper.resolveColorResource(statusColor, viewHolder.itemView.context)
                )
                // Only changed rows can be toggled. The label offers the opposite of the current
                // state.
                viewHolder.actionView.isVisible = item.changed
                if (item.changed) {
                    viewHolder.actionView.setText(
                        if (item.excluded) R.string.name_rules_action_restore else R.string.name_rules_action_exclude
                    )
                }
                // Excluded rows are dimmed most (0.58). Unchanged rows are dimmed less (0.8), even
                // when also excluded.
                viewHolder.itemView.alpha = when {
                    item.excluded -> 0.58f
                    !item.changed -> 0.8f
                    else -> 1f
                }
                // Unchanged rows get a null click listener, which removes any listener left over
                // from a previous bind. Key and focus listeners are set on every row.
                viewHolder.itemView.setOnClickListener(if (item.changed) ClickHandler(adapter, item, 23) else null)
                viewHolder.itemView.setOnKeyListener(ActionQueueHolder(adapter, 7))
                viewHolder.itemView.onFocusChangeListener = FocusChangeListener(viewHolder, 11)
            }
        }
    }

    override fun getItemCount(): Int {
        return when {
            previewFocusListener != null -> nameRuleItems.size
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when {
            previewFocusListener != null -> {
                val itemView = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_name_rule_preview, parent, false)
                // Inner class — holder needs access to the outer adapter
                NameRuleViewHolder(this, itemView)
            }
        }
    }

    /**
     * Stable ids are enabled only by the name-rule constructor. There the id is the hash of the
     * rule id, so two rules whose hashes collide would share an item id.
     */
    override fun getItemId(position: Int): Long {
        // Only name-rule preview mode supplies its own stable ids.
        return when {
            previewFocusListener != null -> nameRuleItems[position].id.hashCode().toLong()
        }
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        when {
            previewFocusListener != null -> super.onViewRecycled(holder)
        }
    }
}
