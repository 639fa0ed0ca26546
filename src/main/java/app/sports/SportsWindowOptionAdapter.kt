/*
 * Adapter for the sports window options. items holds the options, selectedValue marks the chosen
 * id drawn as selected, selectedIndex is the navigation cursor, and pendingFocusValue asks for
 * focus on a row once it binds. moveSelection resolves a start index and steps within range.
 * selectItem scrolls, using the sticky layout when present, then posts a focus task. Clicks go to
 * callbacks, and key presses go through a KeyDispatcher bound to the holder and item.
 */
package app.sports

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.callbacks.DelayedFocusTask
import app.core.AppUtils
import app.core.FontApplier
import app.dispatch.FocusChangeListener
import app.dispatch.RunnableDispatcher
import ui.DialogUtils
import app.sports.KeyDispatcher
import com.albevo.wave_iptv.utils.StickyLinearLayoutManager
import com.albevo.wavetvplayer.R

class SportsWindowOptionAdapter(
    val callbacks: BroadcastFilterAction,
    val focusHandler: SectionRefresher,
    val keyHandler: SectionSupplier
) : RecyclerView.Adapter<SportsOptionViewHolder>() {

    @JvmField val items: ArrayList<SportsSettingsWindowOption> = ArrayList()
    var selectedIndex: Int = -1
    var selectedValue: String? = null
    var pendingFocusValue: String? = null

    init {
        // Stable ids let RecyclerView keep the same view for an option across updates. getItemId
        // derives the id from the hash of the option's id.
        setHasStableIds(true)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemId(position: Int): Long {
        return items.get(position).id.hashCode().toLong()
    }

    /**
     * Indexes outside the list are ignored, leaving selectedIndex unchanged.
     */
    fun selectItem(recyclerView: RecyclerView, index: Int) {
        if (index >= 0 && index < items.size) {
            selectedIndex = index
            val layoutManager = recyclerView.layoutManager
            val stickyLayoutManager = layoutManager as? StickyLinearLayoutManager
            if (stickyLayoutManager != null) {
                stickyLayoutManager.smoothScrollToStickyPosition(recyclerView, index)
            } else {
                recyclerView.smoothScrollToPosition(index)
            }
            // Focusing waits for the next animation frame, after the scroll has started.
            recyclerView.postOnAnimation(DelayedFocusTask(recyclerView, index, 0, this, 3))
        }
    }

    fun moveSelection(recyclerView: RecyclerView, direction: Int) {
        if (items.size > 0) {
            // Both ends are clamped. With 5 items, a current index of 4 and direction +1, the
            // result is clamped back to 4, so nothing happens.
            val currentIndex = resolveSelectedIndex().coerceIn(0..items.size - 1)
            val newIndex = (currentIndex + direction).coerceIn(0..items.size - 1)
            if (newIndex != currentIndex) {
                selectItem(recyclerView, newIndex)
            }
        }
    }

    /**
     * Picks a valid selectedIndex, else the index of selectedValue, else 0. For example,
     * selectedIndex -1 with selectedValue not found gives 0.
     */
    fun resolveSelectedIndex(): Int {
        val validIndex: Int?
        if (selectedIndex >= 0 && selectedIndex < items.size) {
            validIndex = selectedIndex
        } else {
            validIndex = null
        }
        if (validIndex != null) {
            return validIndex.toInt()
        }

        val selectedValueIndex = findSelectedValueIndex()
        val validValueIndex: Int? = if (selectedValueIndex in 0 until items.size) selectedValueIndex else null
        return validValueIndex ?: 0
    }

    fun findSelectedValueIndex(): Int {
        // Returns -1 when no option has the selected id.
        return items.indexOfFirst { item -> item.id == selectedValue }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SportsOptionViewHolder {
        val context = parent.context
        val view = LayoutInflater.from(context).inflate(R.layout.item_tv_my_wave_sports_window_option, parent, false)
        DialogUtils.stylePanels(view, R.id.tvSportsWindowOption)
        return SportsOptionViewHolder(this, view)
    }

    override fun onBindViewHolder(holder: SportsOptionViewHolder, position: Int) {
        val item = items.get(position)
        val context = holder.itemView.context
        FontApplier.applyFontToView(AppUtils.getTextFontId(context), holder.itemView)
        holder.optionText.setText(item.titleResId)
        val itemId = item.id
        holder.itemView.setSelected(itemId == holder.adapter.selectedValue)
        val pendingFocusValue = holder.adapter.pendingFocusValue
        // Clearing the value on the first matching bind means focus is requested only once.
        if (pendingFocusValue != null && pendingFocusValue == itemId) {
            holder.adapter.pendingFocusValue = null
            holder.itemView.post(RunnableDispatcher(holder, 14))
        }
        holder.itemView.setOnFocusChangeListener(FocusChangeListener(holder, 6))
        // A click picks this window; the pick action saves it and moves the selection.
        holder.itemView.setOnClickListener { holder.adapter.callbacks.invoke(item) }
        holder.itemView.setOnKeyListener(KeyDispatcher(holder, item, holder.adapter, 2))
    }
}
