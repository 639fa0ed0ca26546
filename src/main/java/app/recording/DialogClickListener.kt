package app.recording

import android.view.View
import com.albevo.wave_iptv.recording.RecordingSmbDialogFragment

class DialogClickListener(private val kind: Int, private val fragment: RecordingSmbDialogFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (kind) {
            // Not connected: connects again. Connected, a click without an open share browses the typed one.
            // With a share open, it checks the current path (select current).
            0 -> { val s = fragment.model; if (!s.connected) s.connectAndOpenRoot(fragment.requireContext(), fragment.isBackupDestination, fragment.isRestoreSource) else if (s.state.value.address == null) fragment.submitConnection(browse = true) else s.state.value.address?.let(s::checkPath) }
            // Without a share this checks the typed path; with one it clears the state.
            1 -> { val s = fragment.model; if (s.state.value.address == null) fragment.submitConnection(browse = false) else s.reset() }
            else -> { val s = fragment.model; s.reset(); fragment.dismiss() }
        }
    }
}
