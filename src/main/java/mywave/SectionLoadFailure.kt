package mywave

import app.grid.ResultDispatcher

/**
 * Ends a row grid page request that brought nothing: an empty result with no further pages, so the
 * grid stops its loading state and asks for no more.
 */
class SectionLoadFailure(@JvmField val listener: ResultDispatcher) : () -> Unit {
    override fun invoke() {
        listener.dispatchResults(0, emptyList<Any?>(), false)
    }
}
