/*
 * On popup dismissal, clears the guide fragment's active popup only if it is this popup. Then,
 * when the shared flag is set, it posts a ViewActionRunnable with argument 10 to the anchor view.
 */
package app.epg3

import android.view.View
import android.widget.PopupWindow
import app.callbacks.ViewActionRunnable
import com.albevo.wave_iptv.EpgFragment
import kotlin.jvm.internal.Ref

class PopupDismissListener(
    val guideFragment: EpgFragment,
    val popup: PopupWindow,
    val dismissedFlag: Ref.BooleanRef,
    val anchorView: View,
) : PopupWindow.OnDismissListener {
    override fun onDismiss() {
        if (guideFragment.activePopup == popup) {
            guideFragment.activePopup = null
        }
        if (dismissedFlag.element) {
            anchorView.post(ViewActionRunnable(anchorView, 10))
        }
    }
}
