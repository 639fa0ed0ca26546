package tv

/** A step run on a fragment's UI thread; kind picks the step. */
class FragmentTask(
    @JvmField val fragment: Any?,
    @JvmField val kind: Int,
) : Runnable {
    override fun run() {
        throw UnsupportedOperationException("FragmentTask kind $kind")
    }
}
