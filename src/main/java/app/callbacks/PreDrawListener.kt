/*
 * Runs layout-dependent fixes just before each frame is drawn, with kind choosing the work. Kind 0
 * clips a view to a container's top edge, kind 1 places or hides a focus label, and any other kind
 * restores focus to a list row in a subtitle dialog. Each branch reads live view state and updates
 * fields on target, so the next pre-draw continues from there. Every branch returns true, so
 * drawing is never cancelled.
 */
package app.callbacks

import android.view.View
import android.view.ViewTreeObserver
import androidx.recyclerview.widget.RecyclerView
import app.subtitle.SubtitleDialogTabs
import com.albevo.wave_iptv.player.ui.PlayerFocusLabelView

/** Pre-draw hook whose work on [target] is chosen by [kind]; always lets the draw proceed. */
class PreDrawListener(val target: Any?, val kind: Int) : ViewTreeObserver.OnPreDrawListener {
    override fun onPreDraw(): Boolean {

        when (kind) {

            0->{
                val callbacks = target as FocusOverlay
                val attachedView = callbacks.savedLayoutParams
                val anchorView = callbacks.container
                // Works only while the overlay holds saved params, an observer and an attached
                // container.
                if (attachedView != null && callbacks.viewTreeObserver != null && anchorView.isAttachedToWindow) {
                    val anchorRect = callbacks.containerRect
                    val parentLocation = callbacks.targetLocation
                    val anchorLocation = callbacks.containerLocation
                    val parentRect = callbacks.targetRect
                    var clipView = callbacks.config.invoke() as View?
                    if (clipView == null || !anchorView.isShown || !clipView.isAttachedToWindow) {
                        clipView = null
                    }

                    val previousView = callbacks.clippedView
                    if (clipView !== previousView) {
                        // Give the previously clipped view its own clip bounds back.
                        if (previousView != null) {
                            previousView.clipBounds = callbacks.savedClipBounds
                        }

                        callbacks.savedClipBounds = null
                        callbacks.clippedView = clipView
                        // The new view's own clip bounds are saved before it is clipped, so they
                        // can be given back on the next swap.
                        callbacks.savedClipBounds = if (clipView != null) clipView.clipBounds else null
                    }

                    if (clipView != null) {
                        anchorView.getLocationInWindow(anchorLocation)
                        clipView.getLocationInWindow(parentLocation)
                        // scaleY is floored so the division below cannot be by zero.
                        val scaleY = clipView.scaleY.coerceAtLeast(0.001F)
                        // Converts the window-space distance to the container into the view's
                        // unscaled height. With the container at y 500, the view at y 300 and
                        // scaleY 0.5, the bottom is 400, then clamped to the view's height.
                        val clipBottom = ((anchorLocation[1] - parentLocation[1]) / scaleY).toInt().coerceIn(0, clipView.height)
                        parentRect.set(0, 0, clipView.width, clipBottom)
                        val savedClipBounds = callbacks.savedClipBounds
                        // If the clip does not overlap the view's saved bounds, the view is
                        // clipped to nothing.
                        if (savedClipBounds != null && !parentRect.intersect(savedClipBounds)) {
                            parentRect.setEmpty()
                        }

                        // Bounds are reassigned only when they differ, so an unchanged clip does
                        // not invalidate the view on every pre-draw.
                        if (!clipView.getClipBounds(anchorRect) || anchorRect != parentRect) {
                            clipView.clipBounds = parentRect
                        }
                    }
                }

                return true
            }

            1->{
                val view = target as PlayerFocusLabelView
                val callbacks = view.parentGroup
                val attachedView = view.controlsContainer
                if (!view.labelEnabled || callbacks == null || attachedView == null || !view.hasWindowFocus() || !callbacks.isShown || !attachedView.isShown) {
                    view.hide()
                    return true
                }

                // The label is hidden while the container or any ancestor is faded or scaled.
                var ancestor: View? = attachedView
                while (ancestor != null) {
                    if (ancestor.alpha < 0.99F || kotlin.math.abs(ancestor.scaleX - 1.0F) > 0.001F || kotlin.math.abs(ancestor.scaleY - 1.0F) > 0.001F) {
                        view.hide()
                        return true
                    }
                    ancestor = ancestor.parent as? View
                }

                val clipView = attachedView.findFocus()
                // A focused view anchors the label only if it is enabled, shown and has a label
                // for its id.
                val anchorView = if (clipView != null && clipView.isEnabled && clipView.isShown && PlayerFocusLabelView.labelForId(clipView.id) != 0) clipView else null
                if (anchorView !== view.lastAnchor) {
                    view.lastAnchor = anchorView
                    // The generation is passed to the fade's end action; a later anchor change
                    // increments hideGeneration again.
                    val generation = ++view.hideGeneration
                    view.animate().cancel()
                    // A visible label fades out over 70 ms first; a hidden one is shown for the
                    // new anchor at once.
                    if (view.getVisibility() == 0 && view.getAlpha() > 0.0F) {
                        view.animate().alpha(0.0F).setDuration(70L).setInterpolator(view.fadeInterpolator).withEndAction(IndexedAction(view, generation, anchorView, 7)).start()
                    } else {
                        view.showFor(anchorView)
                    }
                }

                val focusedView = view.focusedView
                // Hides the label once it is no longer positioned near the view it is showing for.
                if (focusedView != null && view.getVisibility() == 0 && !view.positionNear(focusedView)) {
                    view.hide()
                }

                return true
            }

            else->{
                val view = target as SubtitleDialogTabs
                val callbacks = view.optionList
                // focusedRow -1 means no row is waiting for focus. While adapter updates are
                // pending, positions are not settled, so the attempt waits for a later pre-draw.
                if (view.focusedRow != -1 && callbacks.isShown && !callbacks.hasPendingAdapterUpdates()) {
                    val holder: RecyclerView.ViewHolder? = callbacks.findViewHolderForAdapterPosition(view.focusedRow)
                    if (holder != null && holder.itemView.requestFocus()) {
                        view.focusedRow = -1
                    } else {
                        // Each failed attempt scrolls the row into view for the next pass.
                        // Starting from 0, the fourth failure gives up and focuses the selected
                        // tab instead.
                        if (++view.pendingScroll > 3) {
                            view.focusedRow = -1
                            view.tabViews[view.selectedTab].requestFocus()
                        } else {
                            view.layoutManager.scrollToPosition(view.focusedRow)
                        }
                    }
                }

                return true
            }
        }
    }
}
