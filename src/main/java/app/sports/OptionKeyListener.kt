package app.sports

import android.view.KeyEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Key listener of a playlist option row in the sports settings dialog. Kind 0: left and right
 * select the neighbouring option, as KeyDispatcher kind 2 does for the window options. Other keys
 * and other kinds are left to default handling.
 */
class OptionKeyListener(
    val holder: SportsOptionAdapter.OptionViewHolder,
    val option: SportsSettingsPlaylistOption,
    val adapter: SportsOptionAdapter,
    val kind: Int,
) : View.OnKeyListener {

    override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
        if (kind != 0) return false
        if (event == null || event.action != KeyEvent.ACTION_DOWN) return false
        val delta = when (keyCode) {
            KeyEvent.KEYCODE_DPAD_LEFT -> -1
            KeyEvent.KEYCODE_DPAD_RIGHT -> 1
            else -> return false
        }
        // -1 means this holder has no adapter position, so the key is not handled.
        val position = holder.bindingAdapterPosition
        if (position == RecyclerView.NO_POSITION) return false
        val recyclerView = holder.itemView.parent as? RecyclerView ?: return false
        // A target past either end selects nothing but still consumes the key.
        val target = position + delta
        if (target in adapter.items.indices) {
            adapter.selectPosition(recyclerView, target)
        }
        return true
    }
}
