/*
 * Wraps one of two EventGuideRepository suspend loads as a one-argument function: type 0 fetches
 * events from the sports client, and any other type reads sports from playlistStore. invoke takes
 * a Continuation, builds a fresh copy through create and runs it. create maps any nonzero type to
 * 1, which behaves the same.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.sports

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda

internal class ResumeLambda(val host: EventGuideRepository, continuation: Continuation<Any?>?, val type: Int) : SuspendLambda(1, continuation), Function1<Any?, Any?> {
    override fun invokeSuspend(args: Any?): Any? {
        return when (type) {
            0 -> host.sportsDbClient().fetchEvents(this)
            else -> host.playlistStore.getSports(this)
        }
    }

    override fun create(continuation: Continuation<*>): Continuation<Unit> {
        return when (type) {
            0 -> ResumeLambda(host, continuation as Continuation<Any?>, 0)
            else -> ResumeLambda(host, continuation as Continuation<Any?>, 1)
        }
    }

    override fun invoke(args: Any?): Any? {
        val completion = args as Continuation<Any?>
        return (create(completion) as ResumeLambda).invokeSuspend(Unit)
    }
}
