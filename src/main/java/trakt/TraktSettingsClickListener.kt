package trakt

import android.view.View
import com.albevo.wave_iptv.trakt.ui.TraktSettingsFragment

/**
 * The Trakt settings screen's four buttons. Each kind hands the click to the screen's view model,
 * which runs the work and reports back through the LiveData the fragment observes.
 */
internal class TraktSettingsClickListener(
    private val fragment: TraktSettingsFragment,
    private val kind: Int // 0 = Connect / Disconnect, 1 = Sync Now, 2 = Sync Status, else = Tutorial
) : View.OnClickListener {

    override fun onClick(view: View) {
        val viewModel = fragment.viewModel
        when (kind) {
            0 -> {
                // The button reads "disconnect" while the last shown state is connected (see
                // TraktSettingsCallback kind 2), so the same state picks the action here.
                if (fragment.currentState?.connected == true) {
                    viewModel.disconnect()
                } else {
                    viewModel.connect()
                }
            }
            1 -> viewModel.syncNow()
            // The sync dialog (TraktSettingsCallback kind 1) is opened by the fragment's observer
            // of syncStatus, as TaskRunnable kind 13 does.
            2 -> viewModel.syncStatus.setValue(true)
            // The tutorial dialog is opened by the fragment's observer of this value
            // (TraktSettingsCallback kind 0).
            else -> viewModel.connecting.setValue(true)
        }
    }
}
