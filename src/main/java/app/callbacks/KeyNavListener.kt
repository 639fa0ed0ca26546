package app.callbacks

import android.view.KeyEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.sports.Section
import app.sports.SportsCenterAdapter
import kotlin.jvm.internal.Ref

/**
 * Merged D-pad key listener; [kind] picks the role of the four values.
 * Kind 0: a My Wave card (holder, its CardAdapter, key supplier, navigation supplier).
 * Kind 1: a My Wave row's open button (section holder, logo callbacks, row view, section adapter).
 * Kind 2: a sports center row (adapter, row position supplier, row view, focus flag that the
 * row's focus listener clears on focus loss); the four-value constructor builds it.
 * Kind 5: the sports row of the sports settings dialog (fragment, section ref, adapter ref, list).
 * Kinds 0 and 1 have no branch: their callers don't show which key does what, so they return
 * false and the framework's focus search runs.
 */
class KeyNavListener(
    @JvmField val kind: Int,
    @JvmField val first: Any?,
    @JvmField val second: Any?,
    @JvmField val third: Any?,
    @JvmField val fourth: Any?,
) : View.OnKeyListener {

    constructor(
        adapter: RecyclerView.Adapter<*>,
        position: Function0<*>,
        view: View,
        wasFocused: Ref.BooleanRef,
    ) : this(2, adapter, position, view, wasFocused)

    override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
        when (kind) {
            5 -> {
                val sectionRef = second as Ref.ObjectRef<*>
                // As the window and playlist lists (SectionKeyListener): UP goes to the section
                // header. Other keys are left to the list: the sports adapter keeps no highlighted
                // row to move or act on.
                if (event?.action != KeyEvent.ACTION_DOWN) {
                    return false
                }
                if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                    val section = sectionRef.element as Section
                    section.header.requestFocus()
                    return true
                }
                return false
            }
            2 -> {
                // UP on the first row goes back to the date strip or the modes row (the adapter's
                // onFollowChange, SportsFragmentAction kind 2).
                if (event?.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_UP && (second as Function0<*>).invoke() == 0) {
                    return (first as SportsCenterAdapter).onFollowChange.invoke() == true
                }
                // DOWN on the last row wraps to the first (onExpandToggle, SportsFragmentAction kind 3).
                if (event?.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_DOWN && (second as Function0<*>).invoke() == (first as SportsCenterAdapter).itemCount - 1) {
                    return (first as SportsCenterAdapter).onExpandToggle.invoke() == true
                }
                return false
            }
            // Kinds 0 and 1: not told by their callers; the key is not consumed.
            else -> return false
        }
    }
}
