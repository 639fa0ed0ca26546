package app.sports

import androidx.recyclerview.widget.RecyclerView
import com.albevo.wave_iptv.tvmywave.sports.TvMyWaveSportsFragment
import kotlin.jvm.internal.Ref

/**
 * Action of the sports settings dialog's window and playlist lists. actionType 2 is the select key
 * on the playlist list (toggles the highlighted option, as a click on its row does); 3 and 4 move
 * focus into the window and playlist sections (Section.action) at their highlighted row. Returns
 * whether the list had a row to act on. actionType 1 (select key on the window list) is not
 * handled: its row click goes through BroadcastFilterAction, whose call is not known.
 */
class ItemClickAction(
    val fragment: TvMyWaveSportsFragment,
    val recyclerView: RecyclerView,
    val adapterRef: Ref.ObjectRef<*>,
    val actionType: Int,
) : () -> Boolean {

    override fun invoke(): Boolean {
        when (actionType) {
            2 -> {
                val adapter = adapterRef.element as SportsOptionAdapter? ?: return false
                if (adapter.items.isEmpty()) return false
                adapter.toggleSelection(adapter.items[adapter.resolveSelectedPosition()])
                return true
            }
            3 -> {
                val adapter = adapterRef.element as SportsWindowOptionAdapter? ?: return false
                if (adapter.items.isEmpty()) return false
                adapter.selectItem(recyclerView, adapter.resolveSelectedIndex())
                return true
            }
            4 -> {
                val adapter = adapterRef.element as SportsOptionAdapter? ?: return false
                if (adapter.items.isEmpty()) return false
                adapter.selectPosition(recyclerView, adapter.resolveSelectedPosition())
                return true
            }
            else -> return false
        }
    }
}
