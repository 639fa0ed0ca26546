// Kinds of ClickDispatcher that nothing in this tree builds and that cannot compile here (classes that exist nowhere / private library members / another version of the screen); set apart as they are, out of the build.
package app.sports

import android.content.DialogInterface
import com.albevo.wave_iptv.EpgChannelAssignmentEditorFragment
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.onboarding.slides.ConnectionMenuSlideFragment

class ClickDispatcherUnbuiltKinds(val target: Any, val type: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        when (type) {
            2 -> {
                // The dialog is dismissed before the fragment is told, so the fragment runs with
                // it already closed.
                dialog!!.dismiss()
                (target as ConnectionMenuSlideFragment).onMenuDialogConfirmed()
            }
            5 -> {
                dialog!!.dismiss()
                (target as EpgChannelAssignmentEditorFragment).onEditorDialogConfirmed()
            }
            6 -> (target as EpgFragment).onGuideDialogConfirmed()
        }
    }
}
