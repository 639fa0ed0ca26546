package hooks

/** Told when a job has finished, and whether it succeeded. */
interface ResultHook {
    fun onFinished(success: Boolean)
}
