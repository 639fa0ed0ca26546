/*
 * Callback for the report dialog where kind decides what a new value does. Kinds 0 to 2 redraw
 * content, and kind 3 toggles the progress view from a loading flag before redrawing. Other kinds
 * dismiss on an invalid session or schedule a debounced refresh.
 */
package app.privavia

import android.view.View
import com.albevo.wave_iptv.privavia.ui.PrivaViaSyncReportDialogFragment
import com.albevo.wavetvplayer.R

class SyncReportCallback(private val fragment: PrivaViaSyncReportDialogFragment, private val kind: Int) : (Any?) -> Unit {

    override fun invoke(value: Any?) {
        when (kind) {
            0, 1, 2 -> fragment.updateContent()
            3 -> {
                val loading = value as Boolean?
                val progress = fragment.screenView?.findViewById<View>(R.id.privaviaScreenProgress)
                // A null or false flag hides the view with INVISIBLE, so it keeps its layout
                // space.
                progress?.visibility = if (loading == true) View.VISIBLE else View.INVISIBLE
                fragment.updateContent()
            }
            else -> {
                val vm = fragment.model
                if (!vm.isSessionValid()) {
                    fragment.dismissAllowingStateLoss()
                    return
                }
                // debounce the reload
                vm.mainHandler.removeCallbacks(vm.refreshTask)
                // Removing the pending task first means a burst of calls yields one refresh, 250
                // ms after the last call.
                vm.mainHandler.postDelayed(vm.refreshTask, 250)
            }
        }
    }
}
