// Kinds of PostedTask that nothing in this tree builds and that cannot compile here (classes that exist nowhere / private library members / another version of the screen); set apart as they are, out of the build.
package app.callbacks

import androidx.media3.common.util.ListenerSet
import java.util.concurrent.CopyOnWriteArraySet
import android.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import app.epg3.GroupAdapterHolder
import com.albevo.wave_iptv.EpgFragment
import app.epg3.ChannelNavigatorAdapter
import com.albevo.wave_iptv.ChaineTVEntity
import com.albevo.wave_iptv.entity.PlaylistEntity

class PostedTaskUnbuiltKinds(
    val intArg: Int,
    val first: Any?,
    val second: Any?,
    val kind: Int
) : Runnable {

    @Suppress("UNCHECKED_CAST")
    override fun run() {
        when (kind) {
            1 -> ListenerSet.a(first as CopyOnWriteArraySet<*>, intArg, second as ListenerSet.Event<*>)
            21 -> {
                val fragment = first as EpgFragment
                val group = second as GroupAdapterHolder
                // Identity check: a replaced holder must not receive a scroll meant for the old
                // one.
                if (fragment.groupHolder !== group) return
                group.scrollPending = false
                group.scrollTo(intArg)
            }
            23 -> {
                val fragment = first as EpgFragment
                val alertDialog = second as AlertDialog
                fragment.focusDialogList(alertDialog, intArg + 1)
            }
            26 -> {
                val fragment = first as EpgFragment
                val results = second as RecyclerView
                fragment.focusResults(results, intArg + 1)
            }
        }
    }
}
