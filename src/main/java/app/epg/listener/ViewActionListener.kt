/*
 * Forwards four callbacks of one interface to a target chosen by kind: kind 0 treats target as a
 * NavigationView, and any other kind treats it as an EpgFragment. For the fragment, a and b clear
 * layer types on the guide container and the given view, and c turns hardware layers on for states
 * 1 and 2 and off again at 0. b then calls onTransitionEnd unless skipNextTransition was set. d,
 * onViewSlide and onStateUpdate have empty bodies.
 */
package app.epg.listener

import android.view.View
import app.dispatch.RunnableDispatcher
import com.google.android.material.navigation.NavigationView
import com.albevo.wave_iptv.EpgFragment
import d8.d_2
import r1.b_2

/**
 * Every callback casts target according to kind, so a target whose type does not match kind throws
 * ClassCastException on the first callback.
 */
class ViewActionListener(
    val target: Any,
    val kind: Int,
) : b_2 {
    override fun a(view: View) {
        when (kind) {
            0 -> {
                val navigationView = target as NavigationView
                // The callback runs only when it is for the navigation view itself; any other view
                // passed in is ignored.
                if (view === navigationView) {
                    val orchestrator = navigationView.E
                    view.post(RunnableDispatcher(orchestrator, 24))
                }
            }
            else -> {
                val fragment = target as EpgFragment
                fragment.guideContainer.setLayerType(View.LAYER_TYPE_NONE, null)
                view.setLayerType(View.LAYER_TYPE_NONE, null)
                // Focus moves to the channel-group list only after both layers are cleared.
                fragment.recyclerViewChannelGroups.requestFocus()
            }
        }
    }

    override fun b(view: View) {
        when (kind) {
            0 -> {
                val navigationView = target as NavigationView
                if (view === navigationView) {
                    val orchestrator = navigationView.E
                    val callback = orchestrator.b as d_2?
                    callback?.c(orchestrator.d as View?)
                }
            }
            else -> {
                val fragment = target as EpgFragment
                fragment.guideContainer.setLayerType(View.LAYER_TYPE_NONE, null)
                view.setLayerType(View.LAYER_TYPE_NONE, null)
                // The flag cancels exactly one onTransitionEnd call and is reset, so the next call
                // to b runs onTransitionEnd again.
                if (fragment.skipNextTransition) {
                    fragment.skipNextTransition = false
                    return
                }
                fragment.onTransitionEnd()
            }
        }
    }

    override fun c(state: Int) {
        when (kind) {
            // Only kind 1 reacts to state changes, unlike a and b where every non-zero kind uses
            // the fragment; kind 2, for example, gets layer handling in a and b but nothing here.
            1 -> {
                val fragment = target as EpgFragment
                when (state) {
                    // dragging
                    1 -> {
                        // Any running transition animation is cancelled before the layers switch
                        // to hardware; child 1 of the container may be absent, hence the safe
                        // call.
                        fragment.transitionAnimator?.cancel()
                        fragment.guideContainer.setLayerType(View.LAYER_TYPE_HARDWARE, null)
                        fragment.guideContainer.getChildAt(1)?.setLayerType(View.LAYER_TYPE_HARDWARE, null)
                    }

                    // settling
                    2 -> {
                        fragment.guideContainer.setLayerType(View.LAYER_TYPE_HARDWARE, null)
                        fragment.guideContainer.getChildAt(1)?.setLayerType(View.LAYER_TYPE_HARDWARE, null)
                    }

                    // idle
                    0 -> {
                        fragment.guideContainer.setLayerType(View.LAYER_TYPE_NONE, null)
                        fragment.guideContainer.getChildAt(1)?.setLayerType(View.LAYER_TYPE_NONE, null)
                    }
                }
            }
            else -> return
        }
    }

    override fun d(
        view: View,
        offset: Float,
    ) {
    }

    fun onViewSlide(
        view: View,
        offset: Float,
    ) {
    }

    fun onStateUpdate(state: Int) {
    }
}
