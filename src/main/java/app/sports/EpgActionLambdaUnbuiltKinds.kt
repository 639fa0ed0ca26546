// EpgActionLambda0 to EpgActionLambda5 of EpgActionLambda.kt (guide lambdas of another version): no file of the first commit
// or of this tree constructs them, and they cannot compile here (EpgRequest and EpgResult exist nowhere; guide members
// such as filterAndSort and restorePlaybackState are missing); set apart as they are, out of the build.
package app.sports

import android.content.Context
import android.content.Intent
import androidx.recyclerview.widget.RecyclerView
import com.albevo.wave_iptv.ChaineTVEntity
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.entity.GroupEntity
import com.albevo.wave_iptv.entity.ReminderEntity
import com.albevo.wavetvplayer.R
import app.epg3.ChannelProgramKey
import app.epg3.CurrentProgramsBatchResult
import app.epg3.EpgItem
import app.epg.EpgRequest
import app.epg.PlaybackState
import app.playback.PlaybackParams
import app.playback.PlayerOverlayViews
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.CancellationException

/**
 * Filters a freshly emitted list and hands the result to the given callback.
 */
class EpgActionLambda0(
    private val onFilteredEmissionCommitted: suspend (List<EpgResult>) -> Unit,
    private val settings: SportsCenterSettings,
    private val repo: EventGuideRepository,
    private val dateSelection: DateSelection,
    private val tuneToken: Long,
) : suspend (List<EpgResult>) -> Unit {

    /**
     * Filters and sorts the emitted items using the captured token, repository, date selection and
     * settings, then awaits the callback with the result.
     */
    override suspend fun invoke(items: List<EpgResult>) {
        onFilteredEmissionCommitted(filterAndSort(tuneToken, repo, dateSelection, settings, items))
    }
}

/**
 * Deletes all favorites in the background, then resets the favorites panel.
 */
class EpgActionLambda1(
    private val fragment: EpgFragment,
    private val tuneToken: Long,
    private val params: PlaybackParams,
    private val state: PlaybackState,
    private val context: Context,
) : suspend (CoroutineScope) -> Unit {

    /**
     * The delete runs off the main thread. After it resumes, the request must still be current
     * before any favorites state is touched.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        // deleteSucceeded is the value that deleteAllFavorites returned on the IO dispatcher.
        val deleteSucceeded = withContext(Dispatchers.IO) {
            fragment.deleteAllFavorites(state, context)
        }

        // A superseded request leaves favorites as they are; outside television mode, the earlier
        // playback state is restored.
        if (!fragment.isFavoritesRequestCurrent(tuneToken, params)) {
            if (!EpgFragment.isTelevision()) fragment.restorePlaybackState(state)
            return
        }

        if (deleteSucceeded) {
            // The in-memory favorites list is emptied only after a successful delete.
            fragment.favoriteChannels = emptyList()
            // For dialog playback, the favorites state is also refreshed with no current favorite
            // and an empty list.
            if (fragment.isDialogPlayback(params)) {
                fragment.refreshDialogPlaybackFavoritesStateAfterFavoriteDeletion(
                    state,
                    null,
                    emptyList()
                )
            }

            fragment.showToast(
                R.string.toast_all_favorites_deleted
            )
            fragment.updateFavoritesIndicator()

            // A failure while refreshing the cache is swallowed, so the panel teardown below still
            // runs.
            try {
                fragment.refreshFavoritesCache(true)
            } catch (_: Throwable) {
                // ignore cleanup errors from UI resets
            }

            // The panel teardown happens only while overlay views exist; without them it is
            // skipped, and the toast and indicator update above have already run.
            val views = fragment.overlayHolder?.overlayHolder as PlayerOverlayViews?
            if (views != null) {
                // Stop the list UI.
                fragment.stopFavoritesUpdates()
                fragment.pendingFavoritesAction = null
                // The list's key listener and adapter are detached, so the emptied list no longer
                // handles keys or shows the old rows.
                views.root?.findViewById<RecyclerView>(R.id.favoritesRecyclerView)?.apply {
                    setOnKeyListener(null)
                    adapter = null
                }

                // Clear focus/selection.
                fragment.favoritesAdapter = null
                fragment.selectedFavorite = null
                fragment.focusedFavorite = null
                fragment.lastFavoritesKeyAt = 0L

                // The panel is hidden with the flag set to true, and onFavoritesPanelHidden runs
                // from the hide's completion callback.
                fragment.overlayAnimator.hide(views, true) {
                    fragment.onFavoritesPanelHidden()
                }
            }
        } else {
            fragment.showToast(
                R.string.toast_error_deleting_favorites
            )
            // After a failed delete the favorites are kept, and focus goes back to them.
            fragment.restoreFavoritesFocus(params)
        }
    }
}

/**
 * Restarts the current programme of a channel through timeshift.
 */
class EpgActionLambda2(
    private val fragment: EpgFragment,
    private val tuneToken: Long,
    private val params: PlaybackParams,
    private val streamId: String,
) : suspend (CoroutineScope) -> Unit {

    /**
     * A currency check follows each suspending step (the channel lookup, the target lookup and
     * building the restart params). A newer restart request therefore makes this one stop through
     * onRestartFinished without playing anything.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            // The channel lookup runs on the IO dispatcher.
            val channel = withContext(Dispatchers.IO) {
                fragment.findChannel(params)
            }
            if (!fragment.isRestartRequestCurrent(tuneToken, params, streamId)) {
                fragment.onRestartFinished()
                return
            }
            // A missing channel and a channel without replay support get the same message.
            if (channel == null || !EpgFragment.supportsReplay(channel)) {
                fragment.showMessage(R.string.replay_not_available)
                fragment.onRestartFinished()
                return
            }

            val target = fragment.findRestartTarget(params, channel)
            if (!fragment.isRestartRequestCurrent(tuneToken, params, streamId)) {
                fragment.onRestartFinished()
                return
            }
            if (target == null) {
                fragment.showMessage(R.string.toast_programme_actuel_non_disponible_pour_le_redemarrag)
                fragment.onRestartFinished()
                return
            }

            // CancellationException is rethrown so that cancellation still propagates. Any other
            // failure becomes null and is reported below as timeshift unavailable.
            val restartParams = try {
                fragment.onMainEpgEntityLoadedCallbackAsParameter(
                    params,
                    channel,
                    target.item,
                    startTimeMs = target.startTimeMs
                )
            } catch (e: CancellationException) {
                throw e
            } catch (_: Throwable) {
                null
            }
            if (!fragment.isRestartRequestCurrent(tuneToken, params, streamId)) {
                fragment.onRestartFinished()
                return
            }
            if (restartParams == null) {
                fragment.showMessage(R.string.dialog_timeshift_non_disponible)
                fragment.onRestartFinished()
                return
            }

            (fragment.overlayHolder?.overlayHolder as PlayerOverlayViews?)?.let { fragment.hideOverlay(it) }
            // Each early return and each catch calls onRestartFinished; this successful path does
            // not, and instead schedules the restart indicator.
            fragment.startPlayback(restartParams, tuneToken)
            val handler = fragment.handler
            val runnable = fragment.restartIndicatorRunnable
            // Removing the callback before posting leaves a single pending indicator runnable,
            // which runs 1200 ms later.
            handler.removeCallbacks(runnable)
            handler.postDelayed(runnable, 1200L)
        } catch (e: CancellationException) {
            fragment.onRestartFinished()
            throw e
        } catch (_: Throwable) {
            // Any other error, including one thrown by startPlayback, is reported as a restart
            // failure.
            fragment.showMessage(R.string.toast_erreur_lors_du_redmarrage)
            fragment.onRestartFinished()
        }
    }
}

/**
 * Reloads the EPG in the background and refreshes the integrated EPG panel.
 */
class EpgActionLambda3(
    private val fragment: EpgFragment,
    private val context: Context,
    private val tuneToken: Long,
    private val params: PlaybackParams,
    private val overlayViews: PlayerOverlayViews,
    private val request: EpgRequest,
) : suspend (CoroutineScope) -> Unit {

    /**
     * The guide loads on the IO dispatcher. A null guide or an unusable context ends the update
     * with nothing changed.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        val freshEpgEntity = withContext(Dispatchers.IO) {
            fragment.loadEpgGuide(context, request, params)
        }

        if (freshEpgEntity != null && EpgFragment.isContextUsable(context)) {
            // If the playback request was superseded, the loaded guide is discarded.
            if (!fragment.isPlaybackRequestCurrent(
                    tuneToken,
                    params
                )
            ) {
                return
            }

            // The guide is applied before the panel is drawn from it.
            fragment.applyEpgGuide(freshEpgEntity)
            // With all four panel views present, the panel is updated in place; if any of them is
            // null, it is built through showEpgPanel with 0 and -1 instead.
            if (fragment.epgChannelsView != null && fragment.epgProgramsView != null &&
                fragment.epgTimelineView != null && fragment.epgDetailsView != null
            ) {
                fragment.updateEpgPanel(
                    overlayViews,
                    params,
                    freshEpgEntity,
                    false,
                    null,
                    false
                )
            } else {
                fragment.showEpgPanel(
                    overlayViews,
                    params,
                    freshEpgEntity,
                    0,
                    -1
                )
            }
        }
    }
}

/**
 * Resolves timeshift playback for a channel and opens it in the mosaic dialog.
 */
class EpgActionLambda4(
    private val fragment: EpgFragment,
    private val params: PlaybackParams,
    private val channel: ChaineTVEntity,
    private val category: EpgItem,
    private val group: GroupEntity,
    private val tuneToken: Long,
) : suspend (CoroutineScope) -> Unit {

    /**
     * Resolves timeshift params for the channel, category and group. CancellationException
     * propagates, and any other failure counts as null.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        val requestedTimeshiftParams = try {
            fragment.onMainEpgEntityLoadedCallbackAsParameter(
                params,
                channel,
                category,
                group
            )
        } catch (e: CancellationException) {
            throw e

        } catch (e: Throwable) {
            null
        }

        // Checked after the suspending call, so when a newer playback request exists this one does
        // nothing.
        if (!fragment.isPlaybackRequestCurrent(
                tuneToken,
                params
            )
        ) {
            return
        }

        // Outside television mode nothing is shown, not even the unavailable message.
        if (!EpgFragment.isTelevision()) {
            return
        }

        if (requestedTimeshiftParams == null) {
            fragment.showMessage(R.string.dialog_timeshift_non_disponible)
            return
        }

        (fragment.overlayHolder?.overlayHolder as PlayerOverlayViews?)?.let { fragment.hideOverlay(it) }

        // startPlayback's result gates the rest: the category is recorded and the mosaic dialog
        // opened only when playback started, and the navigator closes last. The overlay above is
        // hidden either way.
        if (fragment.startPlayback(
                requestedTimeshiftParams,
                null
            )
        ) {
            // Record the picked category before the dialog opens.
            fragment.recordSelectedCategory(
                channel,
                group,
                fragment.mosaicSelection
            )
            fragment.openMosaicDialog(
                requestedTimeshiftParams,
                "navigatorTimeshift",
                false
            )
            fragment.closeNavigator()
        }
    }
}

/**
 * Loads the current programmes of the listed favorites and updates the rows that changed.
 */
class EpgActionLambda5(
    private val fragment: EpgFragment,
    private val tuneToken: Long,
    private val params: PlaybackParams,
    private val channelPrograms: LinkedHashMap<Int, Pair<ChannelProgramKey, String>>,
    private val programKeys: LinkedHashMap<ChannelProgramKey, String>,
    private val context: Context,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // All gathered keys are loaded in one batch on the IO dispatcher, and every row below is
        // compared against this snapshot.
        val snapshot = withContext(Dispatchers.IO) {
            CurrentProgramsBatchResult.load(programKeys, context)
        }

        if (!fragment.isFavoritesRequestCurrent(
                tuneToken,
                params
            )
        ) {
            return
        }

        // The adapter is read once, after the currency check; a null adapter ends the update.
        val localAdapter = fragment.favoritesAdapter
        if (localAdapter == null) {
            return
        }

        // Indices come from when the keys were gathered; the adapter may have changed since, so
        // each row is bounds-checked and must still match the key's channel id, row id and EPG
        // id.
        for ((index, entry) in channelPrograms) {
            if (index < 0 || index >= localAdapter.itemCount) {
                continue
            }
            // A null item at a valid index is skipped.
            val item = localAdapter.itemAt(index) ?: continue
            val (key, epgChannelId) = entry
            val channel = item.channel
            if (channel.channelId != key.channelId || channel.id != key.playlistId ||
                channel.epgChannelId != epgChannelId
            ) {
                continue
            }
            // Rows whose channel the batch skipped are left untouched, progress included.
            if (snapshot.skippedChannelIds.contains(key.channelId)) {
                continue
            }

            val program = snapshot.byKey[key]
            if (program == null) {
                // With no programme, a row that still shows one (a title, or a non-zero start or
                // end) is cleared. A row that is already empty falls through to the progress
                // refresh.
                if (item.startMs > 0L || item.endMs > 0L || item.title != null) {
                    item.bindProgram(null)
                    localAdapter.notifyItemChanged(index)
                    continue
                }
            } else {
                // XMLTV start/stop times, parsed to epoch milliseconds.
                val times = runCatching {
                    val format: DateFormat = SimpleDateFormat("yyyyMMddHHmmss Z", Locale.getDefault())
                    // When the text carries its own offset, the Z pattern parses it, and that
                    // offset rather than this UTC setting fixes the instant.
                    format.timeZone = TimeZone.getTimeZone("UTC")
                    val start = format.parse(program.start)?.time
                    val stop = format.parse(program.stop)?.time
                    // A missing start or stop gives null, and runCatching turns a parse exception
                    // into null too. A null pair always rebinds the row below.
                    if (start != null && stop != null) start to stop else null
                }.getOrNull()

                // The row is rebound when parsing failed or when its title, start or end differs.
                // For example, the same title with the end moved by one minute still triggers a
                // full rebind.
                if (times == null || item.title != program.title ||
                    item.startMs != times.first || item.endMs != times.second
                ) {
                    item.bindProgram(program)
                    localAdapter.notifyItemChanged(index)
                    continue
                }
            }

            // Rows left unchanged only get their progress recomputed, and only while the fragment
            // has a context.
            if (fragment.context != null) {
                item.updateProgress()
            }
            if (index >= 0 && index < localAdapter.itemCount) {
                // Notified with a payload rather than a plain change, unlike the rebinds above, so
                // a payload-aware bind can refresh only the progress.
                localAdapter.notifyItemChanged(index, "PAYLOAD_PROGRESS_UPDATE")
            }
        }
    }
}
