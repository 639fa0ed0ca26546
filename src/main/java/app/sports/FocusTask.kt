/*
 * Runs one of three focus actions, chosen by kind: kind 0 works out a list position to restore
 * focus to, kind 1 moves focus to one of three buttons, and any other kind detaches a
 * RecyclerView's listeners and callback. The fields are untyped and cast inside invoke, so callers
 * must pass exactly the types the chosen branch casts to, or the cast throws.
 */
package app.sports

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.core.view.OneShotPreDrawListener
import app.epg3.ProgramGuideAdapter
import app.error.ExceptionThrowers
import kotlin.jvm.internal.Ref

/**
 * Focus-related callback; [kind] selects which action [invoke] performs.
 */
class FocusTask(
    val state: Any?,
    val view: View?,
    val adapter: Any?,
    val ref: Any?,
    val extra: Any?,
    val kind: Int
) : () -> Any? {

    /**
     * Fixes kind to 3, which reaches the teardown branch; note that view comes first here but
     * second in the primary constructor.
     */
    constructor(
        view: RecyclerView?,
        state: Boolean?,
        adapter: Ref.ObjectRef<*>,
        ref: Ref.ObjectRef<*>,
        extra: ProgramGuideAdapter?
    ) : this(state, view, adapter, ref, extra, 3)

    override fun invoke(): Any? = when (kind) {
        0 -> {
            val dispatcher = state as () -> Boolean
            val view = view as RecyclerView
            val adapter = adapter as RecyclerView.Adapter<*>
            val restorer = ref as FocusRestorer
            val target = extra as FocusedRow

            // dispatcher() runs first, and any false result or a swapped adapter instance yields
            // -1; e.g. key gone, saved position 7, itemCount 5 gives 4, while an empty adapter
            // gives -1.
            if (dispatcher() && view.adapter === adapter) {
                // Fall back to the saved position, clamped to the adapter's range, when the key is gone
                restorer.positionOf(target.key).takeIf { it != -1 }
                    ?: target.position.coerceAtMost(adapter.itemCount - 1)
            } else {
                -1
            }
        }
        1 -> {
            val selectedWindow = state as LinearLayout
            val todayBtn = view as TextView
            val dateFormatter = adapter as Ref.ObjectRef<BroadcastSortMode>
            val yesterdayBtn = ref as TextView
            val customBtn = extra as TextView

            // A hidden window sends focus to the today button whatever the sort mode is.
            if (selectedWindow.visibility != View.VISIBLE) {
                todayBtn.requestFocus()
            } else {
                when (dateFormatter.element) {
                    BroadcastSortMode.CHANNEL -> yesterdayBtn.requestFocus()
                    BroadcastSortMode.COUNTRY -> customBtn.requestFocus()
                    else -> {
                        // While the window is visible, only CHANNEL and COUNTRY are expected; any
                        // other value throws.
                        ExceptionThrowers.throwNoWhenBranchMatched()
                        null
                    }
                }
            }
        }
        else -> {
            val view = view as RecyclerView
            // A null state defaults to preserving focus.
            view.setPreserveFocusAfterLayout(state as Boolean? ?: true)
            (adapter as Ref.ObjectRef<OneShotPreDrawListener?>).element?.removeListener()
            // The detach listener must be stored before this runs, or this throws.
            val detachListener = (ref as Ref.ObjectRef<View.OnAttachStateChangeListener?>).element
                ?: throw UninitializedPropertyAccessException(
                    "lateinit property detachListener has not been initialized"
                )
            view.removeOnAttachStateChangeListener(detachListener)
            (extra as ProgramGuideAdapter).detachCallback = null
            // The teardown branch returns Unit rather than a position.
            Unit
        }
    }
}
