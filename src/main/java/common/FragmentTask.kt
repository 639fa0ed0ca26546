package common

/** A step posted to a fragment's main thread handler; kind picks the step. */
class FragmentTask(
    @JvmField val fragment: Any?,
    @JvmField val kind: Int,
) : Runnable {
    override fun run() {
        throw UnsupportedOperationException("FragmentTask kind $kind")
    }
}
