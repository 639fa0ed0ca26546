package app.epg3

import android.widget.PopupWindow
import androidx.recyclerview.widget.RecyclerView
import app.ui2.ScrollAffordance
import com.albevo.wave_iptv.EpgFragment
import kotlin.jvm.internal.Ref

class PopupDismissListener2(
    private val recycler: RecyclerView,
    private val anchorRef: Ref.ObjectRef<Any?>,
    private val fragment: EpgFragment,
    private val itemId: Long
) : PopupWindow.OnDismissListener {
    override fun onDismiss() {
        ScrollAffordance.detach(recycler)
        anchorRef.element = null
        fragment.apply {
            // Focus returns to the anchor before the fragment fields are cleared, because
            // popupAnchor is read here and set to null just after.
            popupAnchor?.requestFocus()
            popupRef = null
            popupAnchor = null
            restoreSelection(itemId)
        }
    }
}
