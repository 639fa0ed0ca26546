package helpers

import android.view.View

/**
 * Waits, from construction, for [view] to be attached to a window and then runs [callback]
 * once, releasing itself first. An owner that releases it earlier removes it from the view and
 * disposes it; [released] tells whether that was already done.
 */
class AttachWatcher(
    @JvmField val view: View,
    callback: () -> Unit,
) : View.OnAttachStateChangeListener {
    @JvmField var released = false
    private var callback: (() -> Unit)? = callback

    init {
        view.addOnAttachStateChangeListener(this)
    }

    override fun onViewAttachedToWindow(v: View) {
        if (released) return
        val action = callback
        released = true
        view.removeOnAttachStateChangeListener(this)
        dispose()
        action?.invoke()
    }

    override fun onViewDetachedFromWindow(v: View) {
    }

    /** Drops the callback, so nothing runs after release. */
    fun dispose() {
        callback = null
    }
}
