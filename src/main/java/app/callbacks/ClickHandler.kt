package app.callbacks

import app.grid.DataLoader
import app.grid.ResultDispatcher
import callbacks.PageLoadCallback
import com.albevo.wave_iptv.tvmywave.TvMyWaveFragment
import mywave.SectionLoadFailure

/**
 * The row grid's page loader for one TV My Wave section (TvMyWaveClickListener kind 0): each request
 * asks the fragment for the section's next page; the page, or an empty end when the load fails,
 * goes back to the grid through the dispatcher. With no more pages, loadMoreSection answers at once
 * with the total count and an empty list.
 */
class ClickHandler(
    private val fragment: TvMyWaveFragment,
    private val section: TvMyWaveSection,
    private val kind: Int
) : DataLoader {
    override fun load(dispatcher: ResultDispatcher) {
        fragment.loadMoreSection(section.section, null, PageLoadCallback(dispatcher), SectionLoadFailure(dispatcher))
    }
}
