/*
 * Fetches the "My Wave" rows and further pages of a row for a user and playlist, always on
 * Dispatchers.IO, through one shared SyncManager. Favorites and history pages both go through
 * manager.loadPage with a row-specific loader; history first builds a watch-progress map for the
 * loader.
 */
package data

import android.content.Context
import app.callbacks.ChannelPageLoader
import app.callbacks.ChannelTab
import app.callbacks.HistoryLambda
import app.callbacks.TvMyWaveSection
import app.callbacks.TvMyWaveSectionPage
import app.content.loadMyWaveSections
import app.sync3.SyncManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import util.ProfileSettings

/** Loads the "My Wave" rows and their further pages off the main thread. */
class TvMyWaveRepository(context: Context) {
    /**
     * The application context is kept so that a repository outliving its screen does not hold an
     * Activity.
     */
    private val context = context.applicationContext
    private val manager = SyncManager.getInstance(context)

    suspend fun loadSections(userId: Long, playlistId: Long): List<TvMyWaveSection> =
        withContext(Dispatchers.IO) { manager.loadMyWaveSections(userId, playlistId) }

    /** Only favorites and history are paged; the other rows are loaded whole by [loadSections]. */
    suspend fun loadSectionPage(userId: Long, playlistId: Long, tab: ChannelTab, offset: Int): TvMyWaveSectionPage =
        withContext(Dispatchers.IO) {
            // Any other tab gets an empty page that carries the requested offset back.
            when (tab) {
                ChannelTab.FAVORITES -> manager.loadPage(userId, offset, ChannelPageLoader(manager, userId, playlistId))
                ChannelTab.HISTORY -> {
                    // The restriction setting is read on every page request, so a change to it
                    // applies from the next page on.
                    val progress = manager.watchProgressMap(userId, playlistId, ProfileSettings.isRestricted(context, userId))
                    manager.loadPage(userId, offset, HistoryLambda(manager, userId, playlistId, progress, 0))
                }
                else -> TvMyWaveSectionPage(emptyList(), false, offset, 0)
            }
        }
}
