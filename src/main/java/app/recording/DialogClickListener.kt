package app.recording

import android.view.View
import com.albevo.wave_iptv.recording.RecordingSmbDialogFragment

class DialogClickListener(private val kind: Int, private val fragment: RecordingSmbDialogFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (kind) {
            // While connecting, a click without an open share runs the secondary connect action.
            // With a share open, it reloads the current path.
            0 -> { val s = fragment.model; if (!s.connecting) s.connect(fragment.requireContext(), fragment.isBackupDestination(), fragment.isRestoreSource()) else if (s.stateFlow.value.address == null) fragment.connectSecondaryAction(false) else s.mutableStateFlow.value.address?.let(s::reload) }
            // Without a share this acts as the secondary action; with one it clears the state.
            1 -> { val s = fragment.model; if (s.stateFlow.value.address == null) fragment.connectSecondaryAction(true) else s.reset() }
            else -> { val s = fragment.model; s.reset(); fragment.dismiss() }
        }
    }
}
