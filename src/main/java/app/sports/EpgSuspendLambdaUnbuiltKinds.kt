// EpgSuspendLambda as recovered: an object of coroutine bodies (loadEvents, request, loadChannels, restoreSelection, showProgramTime) that nothing in this tree calls, naming classes and members that exist nowhere (SportsQuery, SportsSource, RequestThrottle, app.prefs.RestoreTarget/RestoreToken, app.epg.ProgramTimeBinder, EpgFragment.guideRepository, ...); set apart whole, out of the build. Running code (SportsLoadCoroutine) builds the class app.sports.EpgSuspendLambda, the broadcast match, written from that caller.
package app.sports

import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import app.epg.ProgramTimeBinder
import app.epg.RequestThrottle
import app.prefs.Prefs
import app.prefs.RestoreTarget
import app.prefs.RestoreToken
import app.restore.SelectionLoader
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.tvmywave.sports.SportsCenterViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.CancellationException

/** Coroutine bodies started by the sports centre and the EPG screen. */
object EpgSuspendLambdaUnbuiltKinds {

    /** Loads the sports events between [start] and [end]; any failure yields an empty list. */
    fun loadEvents(
        model: SportsCenterViewModel,
        start: Long,
        end: Long,
        query: SportsQuery,
        source: SportsSource,
        filter: SportsFilter,
    ): suspend CoroutineScope.() -> List<*> = {
        try {
            model.repository.loadEvents(start, end, query, source, filter)
        } catch (e: CancellationException) {
            // Rethrowing cancellation lets the caller's scope stop; the generic catch below would
            // otherwise turn it into an empty result.
            throw e
        } catch (e: Exception) {
            emptyList<Any?>()
        }
    }

    /** Starts a background request for [key] unless it was already requested or two are running. */
    fun request(key: String, id: Long): suspend CoroutineScope.() -> Unit = {
        RequestThrottle.mutex.withLock {
            val requested = RequestThrottle.requestedKeys
            if (!requested.contains(key)) {
                val active = RequestThrottle.activeKeys
                // When two fetches are active the key is not recorded, so a later call for it can
                // still start a fetch.
                if (active.size < 2) {
                    requested.add(key)
                    active.add(key)
                    // Forget old keys so the set stays small.
                    if (requested.size > 30) {
                        // Clearing allows every forgotten key to be fetched again. Active keys are
                        // untouched, so the two-at-once cap still counts running fetches.
                        requested.clear()
                    }
                    // The launched fetch outlives the lock, which guards only the set updates.
                    launch(Dispatchers.IO) { RequestThrottle.fetch(id, key) }
                }
            }
        }
    }

    /** Loads the channels of [sourceId] and shows them if the request is still the current one. */
    fun loadChannels(
        requestId: Long,
        fragment: EpgFragment,
        sourceId: Long,
        owner: LifecycleOwner,
    ): suspend CoroutineScope.() -> Unit = load@{
        val result = runCatching { fragment.guideRepository.loadChannels(sourceId) }
        val error = result.exceptionOrNull()
        if (error is CancellationException) {
            throw error
        }
        // A failed load shows nothing and leaves the current channels in place.
        val list = result.getOrNull() ?: return@load
        // A newer request, a source switch or a screen below STARTED makes this result stale, so
        // it is dropped.
        if (requestId == fragment.channelRequestId &&
            fragment.sessionManager.getActiveUserId() == sourceId &&
            owner.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)
        ) {
            fragment.showChannels(list)
        }
    }

    /** Restores the last selection once the background work for [token] is done. */
    fun restoreSelection(
        fragment: EpgFragment,
        token: RestoreToken,
        sourceId: Long,
        playlistId: Long,
    ): suspend CoroutineScope.() -> Unit = restore@{
        val scope = this
        try {
            withContext(Dispatchers.IO) {
                SelectionLoader.load(fragment, sourceId, playlistId, scope, token)
            }
            // Another restore replaced or cleared this one, so its state is left alone.
            if (!fragment.restoreState.isPending(token)) {
                return@restore
            }
            val selection = fragment.lastSelection
            if (fragment.isResumed &&
                sourceId == fragment.sessionManager.getActiveUserId() &&
                selection != null &&
                selection.first == fragment.sessionManager.getActivePlaylistId()
            ) {
                val state = fragment.restoreState
                val target = RestoreTarget(selection.first, selection.second)
                if (state.isPending(token)) {
                    state.target = target
                    state.applied = false
                }
                val context = fragment.context
                if (context != null && "grouped_by_playlist" == Prefs.groupingMode(context)) {
                    fragment.regroupChannels()
                    fragment.refreshChannels(true)
                }
                fragment.focusedChannelId = -1L
                fragment.openPlaylist(fragment.sessionManager.getActivePlaylistId(), true)
                return@restore
            }
            // The selection no longer matches the current source or playlist, so the pending
            // restore is dropped.
            fragment.restoreState.clear()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // Cleared only while this token is pending, so a newer restore's state is not wiped.
            if (fragment.restoreState.isPending(token)) {
                fragment.restoreState.clear()
            }
        }
    }

    /** Formats the time range of a programme and hands it to the view on the main thread. */
    fun showProgramTime(
        fragment: EpgFragment,
        start: Long,
        end: Long,
        view: TextView,
        title: CharSequence,
    ): suspend CoroutineScope.() -> Unit = {
        val context = fragment.context
        val pattern = if (context != null) Prefs.timeFormat(context) else "HH:mm"
        val format = SimpleDateFormat(pattern, Locale.getDefault())
        format.timeZone = TimeZone.getDefault()
        val range = format.format(Date(start)) + " - " + format.format(Date(end))
        withContext(Dispatchers.Main) {
            // The view is touched only on the main thread; formatting stays on the caller's
            // dispatcher.
            ProgramTimeBinder.bind(fragment, view, range, title)
        }
    }
}
