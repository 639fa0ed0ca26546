package callbacks

/**
 * Merged callback of the sports center screen; kind picks the role of target and view.
 * Kind 1 is run when the portal wrap's scroll animation ends, kind 3 by the view's attach
 * watcher; neither body can be read from its call site.
 */
class ViewCallback(
    @JvmField val target: Any?,
    @JvmField val view: Any?,
    @JvmField val kind: Int,
) : () -> Unit, Runnable {
    override fun invoke() {
        throw UnsupportedOperationException("ViewCallback kind $kind")
    }

    override fun run() = invoke()
}
