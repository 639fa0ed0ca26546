package callbacks

/**
 * Merged callback of the My Wave screen; kind picks the role of target and arg.
 */
class DeferredAction(
    @JvmField val target: Any?,
    @JvmField val arg: Any?,
    @JvmField val kind: Int,
) : () -> Unit, Runnable {
    override fun invoke() {
        throw UnsupportedOperationException("DeferredAction kind $kind")
    }

    override fun run() = invoke()
}
