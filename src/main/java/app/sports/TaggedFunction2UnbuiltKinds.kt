// Kinds of TaggedFunction2 that nothing in this tree builds and that cannot compile here (classes that exist nowhere / private library members / another version of the screen); set apart as they are, out of the build.
package app.sports

import android.view.View
import kotlin.jvm.internal.Ref

class TaggedFunction2UnbuiltKinds(val target: Any?, val kind: Int) : Function2<Any?, Any?, Any?> {

    override fun invoke(p1: Any?, p2: Any?): Any? = when(kind) {

        0 -> {
            val controllerRef = target as Ref.ObjectRef<*>
            val group = p1 as SportsEventMatchGroup
            val view = p2 as View
            val controller = controllerRef.element as SportsPreviewController?
                ?: throw UninitializedPropertyAccessException("lateinit property previewController has not been initialized")

            // Nothing happens while released or paused. Any queued preview is cancelled first, so
            // at most one is pending.
            if (!controller.released && !controller.paused) {
                controller.cancelPending()
                if (!controller.previewShowing) {
                    controller.showPreview(group)
                } else {
                    val pending = androidx.fragment.app.PostedFollowUp(controller, view, group, 9)
                    controller.pendingOpen = pending
                    // With a preview already showing, the switch waits 350 ms. A new call within
                    // that time replaces it.
                    controller.mainHandler.postDelayed(pending, 350L)
                }
            }
            Unit
        }

        else -> null
    }
}
