package mywave

import android.animation.ValueAnimator
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewTreeObserver
import androidx.constraintlayout.widget.ConstraintLayout

/**
 * The My Wave panel's full-screen state inside the EPG. It saves the panel's layout, background,
 * clickability and top while the panel is raised, and puts them back in [restore]. While state is
 * saved and the panel is attached, a pre-draw hook clips the view [clipTarget] supplies so it ends
 * where the panel starts; the clipped view gets its own clip bounds back when tracking stops.
 * This is the ConstraintLayout twin of app.callbacks.FocusOverlay.
 */
class SportsPanelPresentation(@JvmField val view: View, private val clipTarget: () -> View?) {
    @JvmField var fullScreen: Boolean = false
    @JvmField var animator: ValueAnimator? = null
    @JvmField var savedLayoutParams: ConstraintLayout.LayoutParams? = null
    @JvmField var savedBackground: Drawable? = null
    @JvmField var savedClickable: Boolean = false
    @JvmField var savedTop: Int = 0

    private var viewTreeObserver: ViewTreeObserver? = null
    private var clippedView: View? = null
    private var savedClipBounds: Rect? = null
    private val panelLocation = IntArray(2)
    private val targetLocation = IntArray(2)
    private val currentClip = Rect()
    private val targetClip = Rect()

    private val preDrawListener = ViewTreeObserver.OnPreDrawListener {
        updateClip()
        // The draw always proceeds.
        true
    }

    @JvmField
    val attachListener = object : View.OnAttachStateChangeListener {
        override fun onViewAttachedToWindow(v: View) {
            prepare()
        }

        override fun onViewDetachedFromWindow(v: View) {
            removePreDrawListener()
            // The clipped view gets its saved bounds back; a later attach starts over.
            clippedView?.clipBounds = savedClipBounds
            clippedView = null
            savedClipBounds = null
        }
    }

    /** Starts the pre-draw tracking once state is saved and the panel is attached. */
    fun prepare() {
        // The old registration is removed first, so the listener is never added twice.
        removePreDrawListener()
        if (savedLayoutParams != null && view.isAttachedToWindow) {
            val observer = view.viewTreeObserver
            if (observer.isAlive) {
                // Kept because the listener must be removed from the observer it was added to.
                viewTreeObserver = observer
                observer.addOnPreDrawListener(preDrawListener)
            }
        }
    }

    private fun removePreDrawListener() {
        val observer = viewTreeObserver
        if (observer != null && observer.isAlive) {
            observer.removeOnPreDrawListener(preDrawListener)
        }
        viewTreeObserver = null
    }

    private fun updateClip() {
        if (savedLayoutParams == null || viewTreeObserver == null || !view.isAttachedToWindow) return
        var target = clipTarget()
        if (target == null || !view.isShown || !target.isAttachedToWindow) {
            target = null
        }
        val previous = clippedView
        // When the clip target changes, the old view gets its saved bounds back and the new
        // view's current bounds are saved.
        if (target !== previous) {
            if (previous != null) {
                previous.clipBounds = savedClipBounds
            }
            clippedView = target
            savedClipBounds = target?.clipBounds
        }
        if (target != null) {
            view.getLocationInWindow(panelLocation)
            target.getLocationInWindow(targetLocation)
            // scaleY is floored to avoid dividing by zero; the clip ends at the panel's top.
            val scaleY = target.scaleY.coerceAtLeast(0.001f)
            val clipBottom = ((panelLocation[1] - targetLocation[1]) / scaleY).toInt().coerceIn(0, target.height)
            targetClip.set(0, 0, target.width, clipBottom)
            val ownClip = savedClipBounds
            // The clip never extends past the view's own clip; no overlap clips everything.
            if (ownClip != null && !targetClip.intersect(ownClip)) {
                targetClip.setEmpty()
            }
            // Setting clipBounds invalidates the view, so it is written only when it changes.
            if (!target.getClipBounds(currentClip) || currentClip != targetClip) {
                target.clipBounds = targetClip
            }
        }
    }

    /** Puts back the clip bounds, layout params, background and clickability saved earlier. */
    fun restore() {
        view.removeOnAttachStateChangeListener(attachListener)
        removePreDrawListener()
        // Clip bounds go back only on the view they were taken from.
        clippedView?.clipBounds = savedClipBounds
        clippedView = null
        savedClipBounds = null
        val saved = savedLayoutParams
        if (saved != null) {
            // A copy is set, so the saved params are never edited through the view.
            view.layoutParams = ConstraintLayout.LayoutParams(saved)
            view.background = savedBackground
            view.isClickable = savedClickable
        }
        // Clearing the saved params makes a second restore() leave the panel untouched.
        savedLayoutParams = null
        savedBackground = null
    }
}
