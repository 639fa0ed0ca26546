package sportscenter

/**
 * Merged callback of the sports screen; kind picks the roles of the five arguments.
 */
class DeferredAction(
    @JvmField val first: Any?,
    @JvmField val second: Any?,
    @JvmField val third: Any?,
    @JvmField val fourth: Any?,
    @JvmField val fifth: Any?,
    @JvmField val kind: Int,
) : () -> Unit, Runnable {
    override fun invoke() {
        throw UnsupportedOperationException("DeferredAction kind $kind")
    }

    override fun run() = invoke()
}
