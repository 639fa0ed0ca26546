// Kinds of EpgTaskRunnable that nothing in this tree builds and that cannot compile here (classes that exist nowhere / private library members / another version of the screen); set apart as they are, out of the build.
package app.epg3

import android.view.KeyEvent
import androidx.recyclerview.widget.RecyclerView
import com.albevo.wave_iptv.EpgFragment
import kotlin.jvm.internal.Ref

/**
 * Posted step that hands its saved grid-focus state to EpgFragment.restoreGridFocus. kind decides
 * whether the grid must first be idle.
 */
class EpgTaskRunnableUnbuiltKinds : Runnable {
    val kind: Int
    val view: KeyEvent.Callback
    val ref: Any
    val refHolder: Any
    val timestamp: Long
    val target: Any
    val index: Int
    val text: String

    /**
     * This constructor always sets kind 0; the other one takes the kind from its caller.
     */
    constructor(index: Int, timestamp: Long, view: RecyclerView, target: EpgFragment, text: String, ref: Ref.BooleanRef, refHolder: Ref.ObjectRef<*>) {
        this.kind = 0
        this.view = view
        this.ref = ref
        this.refHolder = refHolder
        this.timestamp = timestamp
        this.target = target
        this.index = index
        this.text = text
    }

    constructor(
        ref: Ref.BooleanRef,
        refHolder: Ref.ObjectRef<*>,
        timestamp: Long,
        target: EpgFragment,
        view: RecyclerView,
        index: Int,
        text: String,
        kind: Int,
    ) {
        this.kind = kind
        this.ref = ref
        this.refHolder = refHolder
        this.timestamp = timestamp
        this.target = target
        this.view = view
        this.index = index
        this.text = text
    }

    /**
     * The fields are typed broadly, so each branch casts them back before the call. A field of the
     * wrong type fails there with a ClassCastException.
     */
    override fun run() {
        when (kind) {
            0 -> {
                view as RecyclerView
                ref as Ref.BooleanRef
                refHolder as Ref.ObjectRef<*>
                target as EpgFragment
                // Kind 0 restores focus only while the RecyclerView is idle. While it scrolls or
                // settles, the step does nothing and nothing here posts it again.
                if (view.scrollState == RecyclerView.SCROLL_STATE_IDLE) {
                    EpgFragment.restoreGridFocus(index, timestamp, view, target, text, ref, refHolder)
                }
            }
            // Kinds 1 and 2 restore focus at once, whatever the scroll state. Any other kind does
            // nothing.
            1 -> {
                ref as Ref.BooleanRef
                refHolder as Ref.ObjectRef<*>
                target as EpgFragment
                view as RecyclerView
                EpgFragment.restoreGridFocus(index, timestamp, view, target, text, ref, refHolder)
            }
            2 -> {
                ref as Ref.BooleanRef
                refHolder as Ref.ObjectRef<*>
                target as EpgFragment
                view as RecyclerView
                EpgFragment.restoreGridFocus(index, timestamp, view, target, text, ref, refHolder)
            }
        }
    }
}
