package app.coroutines

/**
 * Merged matcher of the recording editor's pickers, (item, query) -> match; kind picks it. Kind 8
 * matches a channel of the channel picker against the search text; its body cannot be read from
 * the call site.
 */
class ValueMapper(
    @JvmField val kind: Int,
) : (Any?, String) -> Boolean {
    override fun invoke(item: Any?, query: String): Boolean {
        throw UnsupportedOperationException("ValueMapper kind $kind")
    }
}
