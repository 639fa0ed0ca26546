// Kinds of RecordingFunctionRef that nothing in this tree builds and that cannot compile here (classes that exist nowhere / private library members / another version of the screen); set apart as they are, out of the build.
package app.sports

import androidx.recyclerview.widget.RecyclerView
import com.albevo.wave_iptv.EpgFragment

class RecordingFunctionRefUnbuiltKinds(
    private val kind: Int,
    private val receiver: Any?
) : Function1<Any?, Any?> {
    override fun invoke(value: Any?): Any? {
        return when (kind) {
            4 -> {
                val action = value as Function0<Any?>
                val fragment = receiver as EpgFragment
                val view: RecyclerView? = fragment.currentRecyclerView()
                val itemCount = view?.adapter?.itemCount ?: 0
                // With no view or an empty adapter this passes -1.
                fragment.scrollToItem(itemCount - 1, action)
            }

            // Throws if the index is outside the list.
            0 -> (receiver as List<EventEntry>)[(value as Number).toInt()]
            1 -> {
                (receiver as SportsPreviewController).setStatus(value as PreviewStatus)
                Unit
            }

            3 -> {
                (receiver as hf.o1_2).k(value as Throwable)
                Unit
            }
            else -> null
        }
    }
}
