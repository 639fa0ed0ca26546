/*
 * Runs one of four deferred jobs chosen by taskType, and each job reads the five untyped fields
 * with its own meaning. Type 1 applies a loaded watch history to FilmsActivity. Type 3 looks up
 * series details and posts them to the activity's main handler. Type 4 handles one poll result of
 * a Simkl device-code sign-in, and the remaining branch loads a Trakt sync snapshot into a shared
 * future. Each secondary constructor fixes the type and fills the fields in the order its branch
 * casts them back. The primary constructor takes the type directly and is the only way to build
 * type 3, while any type other than 1, 3 or 4 falls to the snapshot branch.
 */
package app.content

import android.content.Context
import android.os.SystemClock
import android.view.View
import android.view.animation.AnimationUtils
import com.albevo.wave_iptv.BaseActivity
import com.albevo.wave_iptv.FilmsActivity
import com.albevo.wave_iptv.SerieDetailsActivity
import com.albevo.wave_iptv.SerieEntity
import com.albevo.wave_iptv.simkl.ui.SimklSettingsViewModel
import com.albevo.wavetvplayer.R
import app.dao.SyncApiException
import app.dao.DeviceCodeResponse
import app.epg3.FilmsActivityHandler
import app.epg3.FilmsRequestRunnable
import app.ratings.FeatureFlags
import app.series.SeriesDetailsRunnable
import app.ui.ContentType
import films.adapter.FilmAdapter
import trakt.sync.SnapshotLoader
import trakt.sync.TraktSyncManager
import java.util.Collections
import java.util.Locale
import java.util.concurrent.CompletableFuture

class BackgroundTaskRunner : Runnable {
    /**
     * Selects the branch in run; the typed constructors below set 1, 4 and 6.
     */
    val taskType: Int
    val target: Any?
    val extra: Any?
    val payload: Any?
    val callback: Any?
    val startTime: Long
    /**
     * For type 4 this carries the poll generation compared with viewModel.generation; in the other
     * branches it is forwarded unchanged.
     */
    val playlistId: Long

    /**
     * Generic form for any type, including 3; the caller must pass values of the types the
     * matching branch casts to, or run fails with a ClassCastException.
     */
    constructor(
        target: BaseActivity,
        extra: Any?,
        payload: Any?,
        callback: Any?,
        startTime: Long,
        playlistId: Long,
        taskType: Int,
    ) {
        this.taskType = taskType
        this.target = target
        this.extra = extra
        this.payload = payload
        this.callback = callback
        this.startTime = startTime
        this.playlistId = playlistId
    }

    /**
     * History job: extra is the map of history positions, payload the raw history list and
     * callback the scroll key later handed to FilmsRequestRunnable.
     */
    constructor(target: FilmsActivity, extra: HashMap<*, *>, payload: ArrayList<*>, startTime: Long, playlistId: Long, callback: String) {
        this.taskType = 1
        this.target = target
        this.extra = extra
        this.payload = payload
        this.startTime = startTime
        this.playlistId = playlistId
        this.callback = callback
    }

    /**
     * Sign-in poll job: extra is the poll error, payload the device-code response and callback the
     * authorisation flag, while startTime and playlistId carry the user id and generation.
     */
    constructor(target: SimklSettingsViewModel, startTime: Long, playlistId: Long, extra: Throwable?, payload: DeviceCodeResponse?, callback: Boolean?) {
        this.taskType = 4
        this.target = target
        this.startTime = startTime
        this.playlistId = playlistId
        this.extra = extra
        this.payload = payload
        this.callback = callback
    }

    /**
     * Snapshot job: extra is the content type, payload the cache key and callback the future
     * stored under that key in SnapshotLoader.cache.
     */
    constructor(target: TraktSyncManager, startTime: Long, extra: ContentType, playlistId: Long, payload: String, callback: CompletableFuture<*>) {
        this.taskType = 6
        this.target = target
        this.startTime = startTime
        this.extra = extra
        this.playlistId = playlistId
        this.payload = payload
        this.callback = callback
    }

    // Each task type reads its own meaning from the shared fields
    override fun run() {
        when (taskType) {
            1 -> {
                val activity = target as FilmsActivity
                val historyPositions = extra as HashMap<*, *>
                val history = payload as ArrayList<*>
                val scrollKey = callback as String

                // When the activity's content is not ready, the loaded history is discarded and
                // only resetContentState runs; onHistoryLoaded is not called in that case.
                if (!activity.isContentReady()) {
                    activity.resetContentState()
                } else {
                    activity.updateHistoryMap(historyPositions)
                    // The adapter and its listeners are created once and kept on the activity for
                    // later runs; the layout flag is copied only when it differs, so the full
                    // rebind happens only on a real change.
                    if (activity.historyAdapter == null) {
                        val adapter = FilmAdapter(activity)
                        activity.historyAdapter = adapter
                        adapter.setOnItemClickListener(FilmsActivityHandler(activity, 11))
                        adapter.activity = activity
                        adapter.setOnClearHistoryClickListener(FilmsActivityHandler(activity, 12))
                        adapter.setOnFocusChangeListener(activity)
                        val useAltLayout = activity.useAltLayout
                        if (adapter.useAltLayout != useAltLayout) {
                            adapter.useAltLayout = useAltLayout
                            adapter.notifyDataSetChanged()
                        }
                    }
                    val historyAdapter = activity.historyAdapter
                    // Reassigned only when it differs, since setting an adapter makes the
                    // RecyclerView drop and rebuild its views.
                    if (activity.historyRecyclerView.adapter !== historyAdapter) {
                        activity.historyRecyclerView.adapter = historyAdapter
                    }
                    // Empty result hides the list, clears the adapter items and resets paging to
                    // offset 0, page 0 and no further pages, so paging restarts from the
                    // beginning.
                    if (history.isEmpty()) {
                        activity.showEmptyMessage(activity.getString(R.string.text_historique_de_lecture))
                        activity.historyRecyclerView.visibility = View.GONE
                        historyAdapter.setItems(ArrayList<Any?>())
                        // Clearing the loading flag alone does not redraw the list, so the adapter
                        // is notified right after.
                        if (historyAdapter.showLoading) {
                            historyAdapter.showLoading = false
                            historyAdapter.notifyDataSetChanged()
                        }
                        activity.historyItems.clear()
                        activity.historyOffset = 0
                        activity.historyPage = 0
                        activity.hasMoreHistory = false
                        activity.updateEmptyState()
                    } else {
                        activity.setEmptyStateVisibility(View.GONE, false)
                        activity.historyRecyclerView.visibility = View.VISIBLE
                        val items = activity.buildHistoryItems(history)
                        historyAdapter.setItems(items)
                        if (historyAdapter.showLoading) {
                            historyAdapter.showLoading = false
                            historyAdapter.notifyDataSetChanged()
                        }
                        if (activity.animateLists) {
                            activity.historyRecyclerView.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.player_fade_in))
                        }
                        // Posted rather than run directly, so it executes after the list has laid
                        // out the new items.
                        activity.historyRecyclerView.post(FilmsRequestRunnable(activity, startTime, playlistId, scrollKey, 6))
                    }
                    activity.refreshFocus()
                    // The second argument tells the activity whether any history was found.
                    activity.onHistoryLoaded(startTime, !history.isEmpty())
                }
            }
            3 -> {
                val activity = target as SerieDetailsActivity
                val category = extra as String
                val name = payload as String?
                val serie = callback as SerieEntity
                // The lookup runs on whatever thread executes this task; only its result is handed
                // to mainHandler, together with the series and the two ids.
                val details = FeatureFlags.findId("tv", category, name, Locale.getDefault().toLanguageTag())
                activity.mainHandler.post(SeriesDetailsRunnable(activity, serie, startTime, playlistId, details, 11))
            }
            4 -> {
                val viewModel = target as SimklSettingsViewModel
                val throwable = extra as Throwable?
                val codeResponse = payload as DeviceCodeResponse
                val isPinned = callback as Boolean?
                
                if (viewModel.pending && startTime == viewModel.activeUserId && playlistId == viewModel.generation) {
                    if (throwable != null) {
                        val errorCode = SyncApiException.errorCodeOf(throwable)
                        // Rate-limit and network errors keep polling with the interval raised to
                        // at least 15 seconds, so 5 becomes 15 while 30 stays 30; any other error
                        // ends the flow and publishes a message resource.
                        if (errorCode == "rate_limit" || errorCode == "http_429" || errorCode == "network_unavailable") {
                            codeResponse.pollIntervalSeconds = codeResponse.pollIntervalSeconds.coerceAtLeast(15)
                            viewModel.schedulePoll(codeResponse, startTime, playlistId)
                        } else {
                            viewModel.reset()
                            viewModel.errorRes.setValue(com.bumptech.glide.d_2.getErrorMessageRes(errorCode!!))
                        }
                    } else if (isPinned == true) {
                        viewModel.pending = false
                        viewModel.actionResult.setValue(null)
                        viewModel.refresh()
                        // The newly connected account gets its first full sync.
                        viewModel.syncManager.requestFullSync(viewModel.activeUserId, false)
                    } else {
                        // Not yet authorised (false or null): poll again at the unchanged
                        // interval.
                        viewModel.schedulePoll(codeResponse, startTime, playlistId)
                    }
                }
            }
            else -> {
                val manager = target as TraktSyncManager
                val type = extra as ContentType
                val reusedKey = payload as String
                val reusedFuture = callback as CompletableFuture<Any?>
                
                // The entry is removed on both success and failure before its future completes, so
                // the cache holds only loads still running and the next request for the key starts
                // a new load.
                val cache = SnapshotLoader.cache
                try {
                    val snapshot = SnapshotLoader.loadSnapshot(manager, startTime, type, playlistId)
                    // remove(key, value) deletes the entry only if it still maps to this future,
                    // leaving any newer future under the same key in place.
                    cache.remove(reusedKey, reusedFuture)
                    reusedFuture.complete(snapshot)
                } catch (e: Exception) {
                    cache.remove(reusedKey, reusedFuture)
                    // Any Exception reaches the waiting callers through the future instead of
                    // being thrown on this thread.
                    reusedFuture.completeExceptionally(e)
                }
            }
        }
    }
}
