/*
 * Loads one day's EPG for the favorite channels as a suspending sequence on an EpgFragment: it
 * syncs the favorite playlists, bulk-fetches their programs, builds channels and a snapshot, then
 * applies the result to ChannelState and the fragment. The playlist sync and the channel fetch run
 * on Dispatchers.IO, and every other call runs in the caller's context. Between stages,
 * isStillCurrent is checked against requestId and the day window, so a superseded request stops
 * before it changes the UI. In that case it only refreshes the adapter when EpgFragment reports it
 * is not active.
 */
package app.epg3

import com.albevo.wave_iptv.EpgFragment
import com.albevo.wavetvplayer.R
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import nortador.Monitor
import org.threeten.bp.LocalDate

/**
 * Loads the EPG for all favorite channels.
 *
 *  • Stage 1 — enumerate the favorite playlists.
 *  • Stage 2 — fetch programs for the favorite playlists (bulk fetch).
 *  • Stage 3 — fetch the channels and build the snapshot.
 *  • Stage 4 — apply the data to the UI, load the programs and commit the snapshot.
 *
 * Stale loads are detected through [EpgFragment.isStillCurrent].
 */
class AllFavoritesLoader(
    private val fragment: EpgFragment,
    private val requestedDayStartMillis: Long,
    private val dayEndExclusiveMillis: Long,
    private val requestId: Long,
    private val selectedDate: LocalDate?,
    private val selectionOnly: Int,
    private val retryAllowed: Boolean
) {
    /**
     * Must be called from a coroutine. Every exit, including the early returns, passes through the
     * finally block.
     */
    suspend fun load() {
        val f = fragment
        try {
            // Stage 1: get all favorite playlists
            val favoritePlaylists = withContext(Dispatchers.IO) {
                f.ensureFavoritePlaylistsSynced(requestedDayStartMillis)
            }
            val playlistIds = favoritePlaylists.map { it.playlistId }

            // Stage 2: fetch programs (bulk)
            val programsDataSingle = f.loadEpgByChannel(
                requestedDayStartMillis,
                dayEndExclusiveMillis,
                playlistIds
            )
            // When the bulk fetch has no entries, the method returns before fetching channels and
            // leaves the loading flags as they are.
            if (!EpgFragment.hasEntries(programsDataSingle)) return

            // Stage 3: fetch channels + build snapshot
            val loadResult = withContext(Dispatchers.IO) {
                f.fetchChannelsAndBuildSnapshot(favoritePlaylists, requestedDayStartMillis)
            }
            // A null result means no channels, so the displayed channels are cleared before
            // returning when this request is still current.
            if (loadResult == null) {
                if (f.isStillCurrent(requestId, requestedDayStartMillis, dayEndExclusiveMillis)) {
                    f.clearChannelsOnce(null)
                }
                return
            }

            val (channelProgrammes, programs) = loadResult
            // This value only gates the outer branch. The later gates call isStillCurrent again,
            // so a request that is superseded during the calls in between is still caught.
            val isStillCurrent = f.isStillCurrent(requestId, requestedDayStartMillis, dayEndExclusiveMillis)

            if (isStillCurrent && EpgFragment.hasEntries(programsDataSingle)) {
                if (!EpgFragment.hasEntries(programsDataSingle)) return
                // Channels came back but no programs did, so this is shown as "no favorites". The
                // default group is selected with an empty list, empty data is applied, the error
                // message is posted and both loading flags are cleared.
                if (programs.isEmpty()) {
                    // runCatching discards any ChannelState failure, so the fragment is still
                    // updated below.
                    runCatching {
                        ChannelState.setProvider(requestedDayStartMillis, dayEndExclusiveMillis)
                        ChannelState.selectGroup(f.defaultGroupId, emptyList())
                    }
                    f.applyData(emptyList(), emptyMap(), selectedDate, false)
                    f.refreshGroup(f.defaultGroupId, dayEndExclusiveMillis, 10)
                    f.loadState = LoadState.ERROR
                    f.postState(ErrorState(f.getString(R.string.text_vous_navez_aucune_chaine_en_favori)))
                    f.favoritesLoading = false
                    f.setLoading(false)
                    return
                }

                // Stage 4: apply data
                if (!f.isStillCurrent(requestId, requestedDayStartMillis, dayEndExclusiveMillis) ||
                    !f.shouldApplyFavorites(programsDataSingle)
                ) {
                    // return@load leaves the whole method, not just this branch.
                    if (!EpgFragment.isActive()) f.refreshAdapter()
                    return@load
                }

                // Apply favorites to channel state
                runCatching {
                    ChannelState.setProvider(requestedDayStartMillis, dayEndExclusiveMillis)
                    ChannelState.selectGroup(f.currentGroupId, channelProgrammes)
                    ChannelState.setSelectedGroupId(f.currentGroupId)
                }
                EpgFragment.applyPrograms(
                    f,
                    programs,
                    selectedDate,
                    f.currentGroupId,
                    dayEndExclusiveMillis
                )

                // Load programs for the favorite channels
                val isStillCurrentProvider = EpgCheckAction(f, requestId, requestedDayStartMillis, dayEndExclusiveMillis)
                // The returned updated value is passed to both tryApplySnapshot and applyData
                // below.
                val updated = f.loadPrograms(
                    dayEndExclusiveMillis,
                    programs,
                    selectedDate,
                    f.currentGroupId,
                    selectionOnly,
                    programsDataSingle,
                    isStillCurrentProvider
                )

                if (f.isStillCurrent(requestId, requestedDayStartMillis, dayEndExclusiveMillis) &&
                    f.shouldApplyFavorites(programsDataSingle)
                ) {
                    f.setLoading(true)
                    f.refreshSelection(dayEndExclusiveMillis, selectedDate)
                    runCatching {
                        ChannelState.setProvider(requestedDayStartMillis, dayEndExclusiveMillis)
                        ChannelState.selectGroup(f.currentGroupId, channelProgrammes)
                        ChannelState.setSelectedGroupId(f.currentGroupId)
                    }
                    Monitor.markCurrent("epg.data.first_snapshot_prepared")
                    Monitor.markCurrent("epg.all_favorites.snapshot_selected")
                    // When the snapshot is applied, the method returns here. It skips applyData,
                    // the EmptyState post, the READY state and the clearing of the loading flags
                    // on this path.
                    if (f.tryApplySnapshot(
                            programs,
                            updated,
                            selectedDate,
                            f.currentGroupId,
                            dayEndExclusiveMillis
                        )
                    ) return@load
                    // The span measures only the applyData call.
                    val applySpan = Monitor.span("epg.data.apply.all_favorites")
                    f.applyData(
                        programs,
                        updated,
                        selectedDate,
                        updateChannels = true
                    )
                    applySpan.end()
                    // EmptyState is posted after applyData and refreshGroup, and loadState becomes
                    // READY only after the data is committed.
                    f.refreshGroup(f.currentGroupId, dayEndExclusiveMillis, retryCount = 10)
                    f.postState(EmptyState)
                    f.loadState = LoadState.READY
                    Monitor.markCurrent("epg.data.first_content_committed")
                    f.activity?.let { t -> Monitor.watchActivityDraw("epg.content_draw_after_commit", t) }
                    // The refresh time is stored and showPrograms is called only when the selected
                    // date equals today's LocalDate.now(). A null or past date skips both.
                    if (selectedDate == LocalDate.now()) {
                        f.lastRefreshStore().set(System.currentTimeMillis())
                        f.showPrograms(programs, selectedDate, source = "allFavorites", requestEndMillis = dayEndExclusiveMillis)
                    }
                    f.favoritesLoading = false
                    f.setLoading(false)
                } else {
                    if (!EpgFragment.isActive()) f.refreshAdapter()
                }
            } else {
                if (!EpgFragment.isActive()) f.refreshAdapter()
            }
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            // Errors change the UI only for a request that is still current.
            if (f.isStillCurrent(requestId, requestedDayStartMillis, dayEndExclusiveMillis)) {
                f.favoritesLoading = false
                f.setLoading(false)
                // When a retry is possible, the state becomes ERROR and only an event is reported,
                // with no message posted. Otherwise the failure message is shown.
                if (retryAllowed && f.canRetry()) {
                    f.loadState = LoadState.ERROR
                    f.reportEvent("allFavorites:error")
                } else {
                    f.loadState = LoadState.ERROR
                    f.postState(ErrorState(f.getString(R.string.error_erreur_chargement_favoris)))
                }
            } else {
                // A failed request that is no longer current leaves loadState and the loading
                // flags untouched.
                if (!EpgFragment.isActive()) f.refreshAdapter()
            }
        } finally {
            // The currency status is computed again at exit time, so logAbort sees whether the
            // request was superseded at any point during the load.
            f.logAbort("allFavorites:abortedLoad", f.isStillCurrent(requestId, requestedDayStartMillis, dayEndExclusiveMillis))
        }
    }
}
