/*
 * A two-argument function whose job is chosen by kind. Kind 1 is a fold step over a coroutine
 * context: it checks each element against the collector's collectContext and counts the matches.
 * It returns Int.MIN_VALUE on a mismatch and throws when a Job does not descend from the
 * collecting job. Any other kind posts a Runnable with a delay on the fragment's handler.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.sports

import app.flow.SafeCollector
import com.albevo.wave_iptv.EpgFragment
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Job
import kotlinx.coroutines.internal.ScopeCoroutine

class TaggedFunction2(val target: Any?, val kind: Int) : Function2<Any?, Any?, Any?> {

    override fun invoke(p1: Any?, p2: Any?): Any? = when(kind) {

        1 -> {
            val collector = target as SafeCollector
            var count = p1 as Int
            val element = p2 as CoroutineContext.Element
            val key = element.key
            val collectElement = collector.collectContext[key]

            // For the Job, scope coroutines are skipped when matching, so an emission from a
            // nested scope inside the collecting job still passes.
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
                // With no collecting job, nothing is added to the count.
                if (collectJob != null) {
                    count++
                }
            } else if (element !== collectElement) {
                // Int.MIN_VALUE marks a mismatch, and later increments keep the total negative.
                count = Int.MIN_VALUE
            } else {
                count++
            }
            count
        }

        else -> {

            val fragment = target as EpgFragment
            val runnable = p1 as Runnable
            val delayMillis = p2 as Long
            fragment.handler.postDelayed(runnable, delayMillis)
            Unit
        }
    }
}
