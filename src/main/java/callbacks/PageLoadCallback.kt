package callbacks

import app.callbacks.TvMyWaveSectionPage
import app.grid.ResultDispatcher

/**
 * Hands a loaded page of a TV My Wave section to the row grid: total count, the page's items and
 * whether more pages follow.
 */
class PageLoadCallback(@JvmField val listener: ResultDispatcher) : (TvMyWaveSectionPage) -> Unit {
    override fun invoke(page: TvMyWaveSectionPage) {
        listener.dispatchResults(page.totalCount, page.items, page.hasMore)
    }
}
