package jobs

/**
 * The final state of a job that ended with [cause]; [handled] tells whether the failure was
 * already dealt with. Stands in for kotlinx.coroutines' CompletedExceptionally, which is not
 * public API.
 */
open class FailedResult(@JvmField val cause: Throwable, @JvmField var handled: Boolean)
