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
        // Kinds 1 and 2 (TvMyWaveFragment's restore and focus-guard steps) and any other kind: no caller
        // shows the step, so it does nothing.
    }

    override fun run() = invoke()
}
