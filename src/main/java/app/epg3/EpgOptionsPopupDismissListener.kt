package app.epg3

import android.widget.PopupWindow
import androidx.recyclerview.widget.RecyclerView
import app.ui2.ScrollAffordance
import com.albevo.wave_iptv.EpgFragment

class EpgOptionsPopupDismissListener(
    private val recycler: RecyclerView,
    private val allRecyclerViews: MutableList<RecyclerView>,
    private val fragment: EpgFragment,
    private val itemId: Long
) : PopupWindow.OnDismissListener {
    override fun onDismiss() {
        ScrollAffordance.detach(recycler)
        allRecyclerViews.forEach { ScrollAffordance.detach(it) }
        allRecyclerViews.clear()
        fragment.apply {
            // Focus returns to the anchor before the fragment fields are cleared, because
            // lastFocusedView is read here and set to null just after.
            lastFocusedView?.requestFocus()
            popupWindow = null
            lastFocusedView = null
            clearPendingRequest(itemId)
        }
    }
}
