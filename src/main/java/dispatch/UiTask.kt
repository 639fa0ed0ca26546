package dispatch

/**
 * Merged UI-thread task; kind picks the step. Kind 3 hands the EPG URL scanned from the QR
 * pairing to the listener of the QR dialog; its body cannot be read from the call site (the
 * listener's method is not known).
 */
class UiTask(
    @JvmField val owner: Any?,
    @JvmField val listener: Any?,
    @JvmField val value: Any?,
    @JvmField val kind: Int,
) : Runnable {
    override fun run() {
        // Kind 3 (see above) and any other kind: the step is not known, so it does nothing.
    }
}
