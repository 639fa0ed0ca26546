package app.timeshift

/**
 * Opens [url] through the session's resolver, hands the open stream to [reader] and closes it.
 * The session's request guard lets destroySession cancel the request while it blocks.
 */
internal class HttpFetchTask<T>(
    val session: LiveStreamCache,
    val url: String,
    val timeoutMs: Int,
    val decode: Boolean,
    val reader: (Any?) -> Any?,
) : () -> T {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(): T =
        session.resolver.openStream(session.epoch, url, timeoutMs, timeoutMs, decode, session.requestGuard).use { handle ->
            reader(handle) as T
        }
}
