package app.tasks

/**
 * A step posted by the history panel once its list is attached. kind picks the step; first,
 * second and third are what the caller captured for it.
 */
class DeferredTask(
    @JvmField val first: Any?,
    @JvmField val second: Any?,
    @JvmField val third: Any?,
    @JvmField val kind: Int,
) : Runnable {
    override fun run() {
        // No kind's step can be told from its caller yet (HistoryLoadLambda's kind 29): nothing runs.
    }
}
