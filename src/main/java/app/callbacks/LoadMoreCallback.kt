package app.callbacks

/**
 * Both handlers are nullable, so a caller may omit either.
 */
data class LoadMoreCallback(
    val onResult: ((List<ChannelEntity>) -> Unit)?,
    val onError: (() -> Unit)?
)
