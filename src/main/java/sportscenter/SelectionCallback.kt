package sportscenter

/**
 * A selection callback of the sports centre; kind picks the step. Kind 0 is the sport picker's
 * choice (fragment, root, anchor, onSelected): the picked sport goes to onSelected.
 */
class SelectionCallback(
    @JvmField val first: Any?,
    @JvmField val second: Any?,
    @JvmField val third: Any?,
    @JvmField val fourth: Any?,
    @JvmField val kind: Int,
) : (Any?) -> Unit {
    override fun invoke(value: Any?) {
        when (kind) {
            0 -> {
                @Suppress("UNCHECKED_CAST")
                val onSelected = fourth as (Any?) -> Unit
                onSelected(value)
            }
            // Other kinds: their work is not shown by any caller, so they do nothing.
            else -> {}
        }
    }
}
