// Kinds of DismissDispatcher that nothing in this tree builds and that cannot compile here (classes that exist nowhere / private library members / another version of the screen); set apart as they are, out of the build.
package app.sports

import android.content.DialogInterface
import androidx.recyclerview.widget.RecyclerView
import com.albevo.wave_iptv.EpgFragment

class DismissDispatcherUnbuiltKinds(val target: Any, val callback: Any?, val type: Int) : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface?) {
        when (type) {
            10 -> {
                val fragment = target as EpgFragment
                val list = callback as RecyclerView
                fragment.channelListDialog = null
                list.adapter = null
                // A false reloadOnDismiss skips one reload and is then reset to true, so a skip
                // lasts for a single dismiss.
                if (fragment.reloadOnDismiss) fragment.reloadChannels()
                fragment.reloadOnDismiss = true
            }
            11 -> {
                val fragment = target as EpgFragment
                val shouldMount = callback as BooleanArray
                fragment.groupPickerDialog = null
                // shouldMount[0] true calls applyGroupSelection; otherwise restoreGroupSelection
                // runs.
                if (shouldMount[0]) fragment.applyGroupSelection() else fragment.restoreGroupSelection()
            }
        }
    }
}
