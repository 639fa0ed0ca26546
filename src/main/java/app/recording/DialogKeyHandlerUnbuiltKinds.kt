// Kinds of DialogKeyHandler that nothing in this tree builds and that cannot compile here (classes that exist nowhere / private library members / another version of the screen); set apart as they are, out of the build.
package app.recording

import android.content.DialogInterface
import android.view.KeyEvent
import com.albevo.wave_iptv.recording.RecordingSmbDialogFragment

class DialogKeyHandlerUnbuiltKinds(private val target: Any, private val kind: Int) : DialogInterface.OnKeyListener {
    override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent): Boolean {
        return when (kind) {
            // Back inside a share goes up one folder, or leaves the browser at the root
            0 -> { val f = target as RecordingSmbDialogFragment; if (keyCode == KeyEvent.KEYCODE_BACK && f.model.state.value.address != null) { if (event.action == KeyEvent.ACTION_UP) { val m = f.model; val state = m.state.value; val a = state.address; if (a != null) { if (state.isRoot) m.reset() else { val parent = ChannelNameFilter.parentSmbUrl(a); if (parent != null) m.browseTo(parent) else m.reset() } } }; true } else false }
            else -> false // kinds nothing builds
        }
    }
}
