@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.sports

import android.view.View
import app.flow.SafeCollector
import com.albevo.wave_iptv.EpgFragment
import kotlin.coroutines.CoroutineContext
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Job
import kotlinx.coroutines.internal.ScopeCoroutine

/**
 * One function type serving three callers, chosen by kind. Each branch casts target and arguments
 * to fixed types, so a wrong type throws ClassCastException.
 */
class TaggedFunction2(val target: Any?, val kind: Int) : Function2<Any?, Any?, Any?> {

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
                    val pending = androidx.fragment.app.n_2(controller, view, group, 9)
                    controller.pendingOpen = pending
                    // With a preview already showing, the switch waits 350 ms. A new call within
                    // that time replaces it.
                    controller.mainHandler.postDelayed(pending, 350L)
                }
            }
            Unit
        }

        1 -> {
            val collector = target as SafeCollector
            var count = p1 as Int
            val element = p2 as CoroutineContext.Element
            val key = element.key
            val collectElement = collector.collectContext[key]

            if (key === Job) {
                val collectJob = collectElement as Job?
                var emissionParent = element as Job?
                // walk up through scope coroutines until the collecting job or another job is reached
                while (emissionParent != null) {
                    if (emissionParent === collectJob || emissionParent !is ScopeCoroutine<*>) break
                    emissionParent = emissionParent.parent
                }
                if (emissionParent !== collectJob) {
                    throw IllegalStateException(
                        "Flow invariant is violated:\n\t\tEmission from another coroutine is detected.\n\t\tChild of $emissionParent, expected child of $collectJob.\n\t\tFlowCollector is not thread-safe and concurrent emissions are prohibited.\n\t\tTo mitigate this restriction please use 'channelFlow' builder instead of 'flow'"
                    )
                }
                // A null collecting job is not counted, matching a collect context without a Job.
                if (collectJob != null) {
                    count++
                }
            } else if (element !== collectElement) {
                // A differing element sets the count to Int.MIN_VALUE, so the increments that
                // follow keep it far below any real element count.
                count = Int.MIN_VALUE
            } else {
                count++
            }
            count
        }

        else -> {

            // Any kind other than 0 or 1 posts the runnable on the fragment handler; p2 must be a
            // Long.
            val fragment = target as EpgFragment
            val runnable = p1 as Runnable
            val delayMillis = p2 as Long
            fragment.handler.postDelayed(runnable, delayMillis)
            Unit
        }
    }
}
