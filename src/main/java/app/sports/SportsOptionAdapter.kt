/*
 * Shows playlist options in a RecyclerView and tracks which ones are selected. selectedIds holds
 * the chosen playlist ids, and an option without a playlist id stands for an empty selection, so
 * picking it clears the rest. A click toggles the option, rebinds only the rows whose state
 * changed and then reports the option to hostActions. Key-driven movement uses selectedPosition,
 * scrolls the list and posts a focus task, while pendingFocusId makes a row take focus once when
 * it is next bound.
 */
package app.sports

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.callbacks.DelayedFocusTask
import app.core.AppUtils
import app.core.FontApplier
import app.dispatch.FocusChangeListener
import app.views.ViewLookup
import com.albevo.wave_iptv.utils.StickyLinearLayoutManager
import com.albevo.wavetvplayer.R

class SportsOptionAdapter(
    val hostActions: BroadcastFilterAction,
    val stateStore: SectionRefresher,
    val navigator: SectionSupplier
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Filled by callers. Item ids come from each option's key, so a row keeps its id when the list
     * is reordered.
     */
    val items = ArrayList<SportsSettingsPlaylistOption>()
    var selectedIds: Set<Long> = emptySet()
    var pendingFocusId: String? = null
    var selectedPosition: Int = RecyclerView.NO_POSITION

    init {
        setHasStableIds(true)
    }

    companion object {
        fun isSelected(option: SportsSettingsPlaylistOption, selectedIds: Set<Long>): Boolean {
            val playlistId = option.playlistId
            // the option without a playlist id counts as selected while nothing is selected
            return if (playlistId == null) selectedIds.isEmpty() else playlistId in selectedIds
        }
    }

    override fun getItemCount() = items.size

    override fun getItemId(position: Int): Long = items[position].key.hashCode().toLong()

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as OptionViewHolder
        val option = items[position]
        val context = holder.itemView.context
        FontApplier.applyFontToView(AppUtils.getTextFontId(context), holder.itemView)
        holder.labelView.text = option.title
        val selected = isSelected(option, selectedIds)
        holder.itemView.isSelected = selected
        holder.labelView.isSelected = selected

        // The id is cleared before posting so focus is requested only once, and the post lets the
        // row finish binding first.
        val pendingFocusId = pendingFocusId
        if (pendingFocusId != null && pendingFocusId == option.key) {
            this.pendingFocusId = null
            holder.itemView.post {
                holder.itemView.requestFocus()
            }
        }

        holder.itemView.onFocusChangeListener = FocusChangeListener(holder, 5)
        // Toggling first means hostActions runs after selectedIds already holds the new selection.
        holder.itemView.setOnClickListener {
            toggleSelection(option)
            hostActions(option)
        }
        holder.itemView.setOnKeyListener(OptionKeyListener(holder, option, holder.owner, 0))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_tv_my_wave_sports_window_option, parent, false)
        ViewLookup.requireChildView<TextView>(view, R.id.tvSportsWindowOption)
        return OptionViewHolder(this, view)
    }

    /**
     * Returns 0 for an empty selection, otherwise the first row whose playlist id is selected, or
     * -1 when no row matches.
     */
    fun findSelectedIndex(): Int {
        if (selectedIds.isEmpty()) return 0
        return items.indexOfFirst { option -> option.playlistId in selectedIds }
    }

    fun toggleSelection(option: SportsSettingsPlaylistOption) {
        val previousSelectedIds = selectedIds
        val playlistId = option.playlistId

        // Starting from {3}, clicking id 3 gives {}, clicking id 5 gives {3, 5}, and the no-id
        // option gives {}. Ids of zero or below are filtered out, so they never stay selected.
        selectedIds = if (playlistId == null) {
            emptySet()
        } else {
            val updated = previousSelectedIds.toMutableSet()
            if (!updated.add(playlistId)) {
                updated.remove(playlistId)
            }
            // only positive playlist ids are kept
            updated.filter { it > 0L }.toSet()
        }

        // Going from {} to {3} flips both the no-id option and the row for 3, so only those two
        // rows are notified.
        items.forEachIndexed { index, item ->
            if (isSelected(item, previousSelectedIds) != isSelected(item, selectedIds)) {
                notifyItemChanged(index)
            }
        }
    }

    /**
     * Falls back from the stored position to the selected row and then to 0.
     */
    fun resolveSelectedPosition(): Int {
        val position = selectedPosition
        if (position in items.indices) return position
        val selected = findSelectedIndex()
        return if (selected in items.indices) selected else 0
    }

    fun moveSelection(recycler: RecyclerView, step: Int) {
        if (items.isEmpty()) return
        val current = resolveSelectedPosition().coerceIn(0, items.lastIndex)
        val target = (current + step).coerceIn(0, items.lastIndex)
        // At the edges the target is clamped back to the current row, for example step -1 from row
        // 0, so nothing scrolls.
        if (target == current) return

        selectPosition(recycler, target)
    }

    fun selectPosition(recycler: RecyclerView, position: Int) {
        if (position !in items.indices) return

        selectedPosition = position
        val layoutManager = recycler.layoutManager
        if (layoutManager is StickyLinearLayoutManager) {
            layoutManager.smoothScrollToStickyPosition(recycler, position)
        } else {
            recycler.smoothScrollToPosition(position)
        }

        // The focus task is posted for the next animation frame, after the scroll has been
        // started.
        recycler.postOnAnimation(DelayedFocusTask(recycler, position, 0, this, 1))
    }

    class OptionViewHolder(owner: SportsOptionAdapter, view: View) : RecyclerView.ViewHolder(view) {
        val owner = owner
        val labelView = view.findViewById<TextView>(R.id.tvSportsWindowOption)

    }
}
