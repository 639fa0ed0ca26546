package app

/**
 * A database step handed to FilmsActivity.runWithRetry (run on its background executor, retried
 * while the database is locked); kind picks the step.
 */
class PendingAction(
    @JvmField val owner: Any?,
    @JvmField val value: Any?,
    @JvmField val kind: Int,
) : Runnable {
    override fun run() {
        // Kind 25 (leanback h_2's runWithRetry step) and any other kind: no caller shows the step, so it does nothing.
    }
}
