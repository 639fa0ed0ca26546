// Kinds of DispatchRunnable that nothing in this tree builds and that cannot compile here (classes that exist nowhere / private library members / another version of the screen); set apart as they are, out of the build.
package app.database.dao

import androidx.concurrent.futures.k
import androidx.media3.exoplayer.hls.HlsInterstitialsAdsLoader
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.firebase.crashlytics.internal.metadata.UserMetadata
import com.google.firebase.firestore.core.FirestoreClient
import com.google.firebase.firestore.core.Query
import android.view.View
import androidx.fragment.app.ResultRunnable
import androidx.recyclerview.widget.RecyclerView
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.FilmsActivity
import com.albevo.wave_iptv.ProgramGuideGridView
import com.albevo.wavetvplayer.R
import films.FilmTile
import kotlin.jvm.internal.Ref
import guide.GuideViews
import app.epg3.ChannelNavigatorAdapter
import ui.FilmListResult
import app.epg3.SidebarGroupListAdapter
import ui.GuideSelection
import ui.HeaderFocusInfo
import guide.RecyclerFocus
import ui.FilmGroupHandler
import app.epg3.FilmsActivityHandler
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.internal.observers.ConsumerSingleObserver
import io.reactivex.schedulers.Schedulers
import io.reactivex.Single
import epgalias.AliasBatch
import epgalias.AliasInsertTransaction
import util.DatabaseState
import app.cache2.ChannelLoader
import com.albevo.wave_iptv.AppDatabase
import com.google.crypto.tink.internal.s
import com.google.protobuf.ThrowHelper
import java.util.ArrayList
import java.util.HashMap
import java.util.HashSet
import com.albevo.wave_iptv.ChaineTVEntity
import java.text.SimpleDateFormat
import java.util.TimeZone
import java.util.concurrent.atomic.AtomicBoolean
import app.epg3.ChannelListItem
import epg.ChannelKey
import app.epg3.ChannelHistoryAdapter
import ui.ProgramSnapshot
import java.util.Locale
import java.util.Objects

/**
 * Kinds 1, 5, 6, 9, 16-21, 26, 27 and 28 of [DispatchRunnable], with the same five slots (see /work/cp/s9/w59-4b-notes.md).
 */
class DispatchRunnableUnbuiltKinds(val action: Int, val target: Any?, val value: Any?, val extra: Any?, val extra2: Any?) : Runnable {
    /**
     * Runs off the UI thread, since its result is posted back through runOnUiThread: asks the
     * activity for the films of one group and reports to the UI only whether that list is
     * non-empty, along with the tile the answer is for.
     */
    private fun checkFilmAvailability() {
        val activity = target as FilmsActivity
        val group = value
        val groupTitle = extra as String
        val tile = extra2 as FilmTile
        // Any exception from loadFilms counts as "no films", so the tile always gets an answer
        // rather than the failure reaching the caller.
        val hasFilms = try {
            activity.loadFilms(group, groupTitle).isNotEmpty()
        } catch (_: Exception) {
            false
        }
        activity.runOnUiThread(ResultRunnable(activity, tile, hasFilms, 11))
    }

    /**
     * Loads a group's films off the UI thread and posts the list to the activity together with the
     * anchor view and a flag saying whether loading failed.
     */
    private fun updateListOnUiThread() {
        val activity = target as FilmsActivity
        val group = value
        val groupTitle = extra as String
        val anchor = extra2 as View
        var failed: Boolean
        var list: List<Any?>
        // On failure the UI still receives a result: an empty list with failed set to true. This
        // lets it tell an empty group from one that could not be loaded.
        try {
            list = activity.loadFilms(group, groupTitle)
            failed = false
        } catch (_: Exception) {
            list = emptyList<Any>()
            failed = true
        }
        activity.runOnUiThread(FilmListResult(activity, group, anchor, failed, list, groupTitle))
    }

    /**
     * Opens a film group. The id -1 is loaded asynchronously by title; any other id is shown at
     * once on the calling thread.
     */
    private fun loadFilms() {
        val activity = target as FilmsActivity
        val groupId = value as Long?
        val groupTitle = extra as String
        val categoryKey = extra2 as String
        // Nothing happens while the activity is not ready, so a group picked too early is dropped,
        // not queued.
        if (!activity.isReady()) {
            return
        }
        // A null group id throws here, after the readiness check has passed.
        val longValue = groupId!!
        // For id -1 the films are fetched through a callable built from the group title on the io
        // scheduler. The result is handled on the main thread, by FilmGroupHandler on success and
        // by FilmsActivityHandler on error.
        if (longValue == -1L) {
            val disposables = activity.compositeDisposable
            val loader = androidx.media3.datasource.DispatchingCallable(activity, groupTitle, 10)
            val job = Single.fromCallable(loader).subscribeOn(Schedulers.io())
            val mainPool = AndroidSchedulers.mainThread()
            val onResult = FilmGroupHandler(activity, groupTitle)
            val onError = FilmsActivityHandler(activity, 5)
            val observer = ConsumerSingleObserver(onResult, onError)
            // A NullPointerException raised while subscribing is rethrown as it is. Any other
            // throwable is wrapped by subscriptionFailure with the message "subscribeActual
            // failed".
            try {
                job.observeOn(mainPool).subscribe(observer)
            } catch (failure: NullPointerException) {
                throw failure
            } catch (failure: Throwable) {
                throw kotlin.collections.unsigned.CommonHelpers.subscriptionFailure(failure, "subscribeActual failed", failure)
            }
            // The observer is added to the activity's composite disposable only after subscribing
            // succeeds, so clearing that container can cancel the pending load.
            disposables.add(observer)
            return
        }
        // The selected id is stored before showGroup runs, so showGroup sees the new selection.
        activity.selectedGroupId = longValue
        activity.showGroup(longValue, activity.groupTitleFor(longValue), groupTitle, categoryKey)
    }

    /**
     * Each action number chooses one branch and fixes what the four slots must hold. A slot of the
     * wrong type fails at its cast, and a number with no branch does nothing.
     */
    override fun run() {
        when (action) {
            1 -> HlsInterstitialsAdsLoader.f(target as HlsInterstitialsAdsLoader, value, extra as String, extra2 as k)
            // Kinds 5-6: library-internal lambdas (Crashlytics user metadata, Firestore client)
            // with no public API to call.
            5 -> UserMetadata.c(target as UserMetadata, value as String, extra as Map<*, *>, extra2 as List<*>)
            6 -> FirestoreClient.k(target as FirestoreClient, value as Query, extra as List<*>, extra2 as TaskCompletionSource<*>)
            // Inserts each alias batch in its own transaction, then copies staged EPG rows from
            // each channel key to its aliases, limited to the given source ids.
            9 -> {
                val promoter = target as ChannelLoader
                val sourceIds = value as Set<Long?>
                val batches = extra as ArrayList<AliasBatch?>
                val tracker = extra2 as s?
                val database: AppDatabase = promoter.database
                // The key-to-alias map is created only when there are source ids. With an empty
                // set the promotion step is skipped after the batches are written.
                val map: HashMap<String, Set<String>>? = if (sourceIds.isEmpty()) null else HashMap()
                // Null batches are skipped. The alias list is reloaded for every batch, so each
                // transaction sees the aliases that earlier batches committed.
                for (entry in batches) {
                    val batch = entry ?: continue
                    val playlistId = promoter.playlistId
                    val aliases = promoter.loadAliases(playlistId)
                    val insertedCount = intArrayOf(0)
                    val touched = HashSet<Any?>()
                    // The transaction reports back through three objects it is handed: the touched
                    // set, the insertedCount cell and the key-to-alias map.
                    database.runInTransaction(AliasInsertTransaction(promoter, batch, tracker, aliases, map, playlistId, touched, insertedCount))
                    // Touched entries are merged into the tracker's set only after that batch's
                    // transaction has run.
                    if (tracker != null && touched.isNotEmpty()) {
                        (tracker.f as HashSet<Any?>).addAll(touched)
                    }
                    // The playlist's cached aliases are dropped only when this batch inserted at
                    // least one row and the playlist id is positive.
                    if (insertedCount[0] > 0 && playlistId > 0L) {
                        promoter.aliasCache.remove(playlistId)
                    }
                }
                // When no batch added a key-to-alias pair, nothing is promoted.
                if (map.isNullOrEmpty()) {
                    return
                }
                val playlistId = promoter.playlistId
                // The database must be available and its writable handle open, with a positive
                // playlist id and at least one source id. Otherwise the matching error code is
                // raised and the promotion ends.
                if (!DatabaseState.isAvailable(database)) {
                    ThrowHelper.throwIllegalStateMessage("epg_database_unavailable")
                    return
                }
                val writableDatabase = database.openHelper.writableDatabase
                if (!writableDatabase.isOpen || playlistId <= 0L || sourceIds.isEmpty()) {
                    ThrowHelper.throwIllegalStateMessage("invalid_partial_epg_alias_promotion")
                    return
                }
                // Builds one "?" per source id. For source ids {3, 7} the list becomes "?,?", and
                // every source id must be positive or the whole promotion is refused before any
                // row is copied.
                val builder = StringBuilder()
                for (sourceId in sourceIds) {
                    if (sourceId == null || sourceId <= 0L) {
                        ThrowHelper.throwIllegalArgument("unidentified_failed_epg_source")
                        return
                    }
                    if (builder.isNotEmpty()) {
                        builder.append(',')
                    }
                    builder.append('?')
                }
                // Copies the key channel's staged rows under the alias name. Rows with no source
                // id or a non-positive source id are always included. INSERT OR IGNORE leaves rows
                // that collide with existing ones in place.
                val sql = "INSERT OR IGNORE INTO epg (channel, displayName, title, desc, icon, start, stop, playlistId, sourceId, isEmpty, durationMinutes, startPosition, sourceChannelId) " +
                    "SELECT ?, displayName, title, desc, icon, start, stop, playlistId, sourceId, isEmpty, durationMinutes, startPosition, sourceChannelId " +
                    "FROM epg_staging WHERE playlistId = ? AND channel = ? AND (sourceId IS NULL OR sourceId <= 0 OR sourceId IN (" +
                    builder.toString() +
                    "))"
                // Keys that are null or empty are skipped.
                for (entry in map.entries) {
                    val key = entry.key
                    if (key == null || key.isEmpty()) {
                        continue
                    }
                    for (alias in entry.value.orEmpty()) {
                        // Aliases that are null, empty or equal to the key are skipped, so a
                        // channel is never copied onto itself.
                        if (alias == null || alias.isEmpty() || key == alias) {
                            continue
                        }
                        // The arguments follow the placeholder order: alias, playlist id, key,
                        // then the source ids. For key "a", alias "b", playlist 4 and ids {3, 7}
                        // this gives ["b", 4, "a", 3, 7].
                        val args = ArrayList<Any?>()
                        args.add(alias)
                        args.add(playlistId)
                        args.add(key)
                        args.addAll(sourceIds)
                        writableDatabase.execSQL(sql, args.toTypedArray())
                    }
                }
            }
            // Restores the group list selection. It acts only if this adapter is still the
            // fragment's current group adapter, so a stale posted restore is ignored.
            16 -> {
                val fragment = target as EpgFragment
                val adapter = value as SidebarGroupListAdapter
                val selection = extra as GuideSelection
                val views = extra2 as GuideViews
                if (fragment.groupAdapter == adapter) {
                    adapter.awaitingRestore = false
                    val position = selection.groupPosition
                    // Any negative position becomes -1 both for the selection and for the scroll.
                    if (position >= 0) {
                        adapter.select(position)
                    } else {
                        adapter.select(-1)
                    }
                    val view = views.listsContainer?.findViewById<RecyclerView>(R.id.groupsRecyclerView)
                    EpgFragment.scrollToPosition(view, position.takeIf { it >= 0 } ?: -1)
                }
            }
            // The channel counterpart of kind 16, with the same check that the adapter is still
            // current.
            17 -> {
                val fragment = target as EpgFragment
                val adapter = value as ChannelNavigatorAdapter
                val selection = extra as GuideSelection
                val views = extra2 as GuideViews
                if (fragment.channelAdapter == adapter) {
                    val group = selection.group
                    val position = selection.channelPosition
                    // A missing group leaves the adapter with group id -1.
                    adapter.groupId = group?.id ?: -1L
                    adapter.awaitingRestore = false
                    if (position >= 0) {
                        adapter.setSelectedPosition(position)
                    } else {
                        adapter.setSelectedPosition(-1)
                    }
                    val view = views.listsContainer?.findViewById<RecyclerView>(R.id.channelsRecyclerView)
                    EpgFragment.scrollToPosition(view, position.takeIf { it >= 0 } ?: -1)
                }
            }
            // A delayed focus retry. It acts only when it is still the fragment's pending focus
            // retry, so a newer retry makes this one a no-op.
            18 -> {
                val fragment = target as EpgFragment
                val retryRef = value as Ref.ObjectRef<Runnable?>
                val view = extra as View
                val views = extra2 as GuideViews
                // An unset reference throws the same error as reading an uninitialised lateinit
                // property.
                val retry = retryRef.element
                    ?: throw UninitializedPropertyAccessException("lateinit property retry has not been initialized")
                // The pending retry and its target are cleared before focus is restored, so the
                // restore cannot find this retry still pending.
                if (fragment.focusRetry === retry) {
                    fragment.focusRetry = null
                    fragment.focusRetryTarget = null
                    // Focus is restored only when the view is not GONE (visibility 8), is attached
                    // to a window and the fragment can take focus.
                    if (view.visibility != 8 && view.isAttachedToWindow && fragment.canTakeFocus(null)) {
                        fragment.restoreListFocus(views, false)
                    }
                }
            }
            // A deferred move up from the programme grid. It runs only when the grid is already
            // scrolled to the top.
            19 -> {
                val grid = target as ProgramGuideGridView<*>
                val fragment = value as EpgFragment
                val focusInfo = extra as HeaderFocusInfo
                val fallback = extra2 as View
                // The header view chosen from the focus info takes priority. The fallback view is
                // used when there is none.
                if (!grid.canScrollVertically(-1)) {
                    val headerView = EpgFragment.headerTargetFor(focusInfo)
                    val targetView = headerView ?: fallback
                    EpgFragment.focusHeader(fragment, targetView, "EPG_UP_toHeader(deferred)")
                }
            }
            // A delayed ready check that uses the same identity rule as kind 18, but against the
            // fragment's readyRetry.
            20 -> {
                val fragment = target as EpgFragment
                val retryRef = value as Ref.ObjectRef<Runnable?>
                val view = extra as View
                val reason = extra2 as String
                val retry = retryRef.element
                    ?: throw UninitializedPropertyAccessException("lateinit property retry has not been initialized")
                if (fragment.readyRetry === retry) {
                    fragment.readyRetry = null
                    // onViewReady runs only if the fragment is still added, still shows this exact
                    // view and still holds a ready state. The reason is prefixed with
                    // "readyRetry:".
                    if (fragment.isAdded && fragment.getView() === view && fragment.readyState != null) {
                        fragment.onViewReady("readyRetry:$reason")
                    }
                }
            }
            // Clears the channel selection, but only if the condition still returns true when this
            // runs and the adapter is still the fragment's channel adapter.
            21 -> {
                val condition = target as Function0<*>
                val fragment = value as EpgFragment
                val adapter = extra as ChannelNavigatorAdapter
                val list = extra2 as RecyclerView
                // The condition is invoked first and must return a Boolean, otherwise the cast
                // throws.
                if (condition.invoke() as Boolean && fragment.channelAdapter == adapter) {
                    adapter.groupId = -1L
                    adapter.setSelectedPosition(-1)
                    RecyclerFocus.reset(list)
                    fragment.updateGuideSelection(1, -1)
                }
            }
            26 -> loadFilms()
            27 -> checkFilmAvailability()
            28 -> updateListOnUiThread()
            // Refreshes the programme shown for each listed channel position against a snapshot of
            // current programmes.
            11 -> {
                val adapter = target as ChannelHistoryAdapter
                val positions = value as ArrayList<Int>
                val channels = extra as ArrayList<Any?>
                val snapshot = extra2 as ProgramSnapshot
                // busy is reset on every exit, including each early return and any exception,
                // so a new refresh can start.
                val updating: AtomicBoolean = adapter.busy
                try {
                    val recyclerView = adapter.recyclerView ?: run {
                        updating.set(false)
                        return
                    }
                    if (adapter.context == null) {
                        updating.set(false)
                        return
                    }
                    val items = adapter.currentList
                    if (items == null || items.isEmpty()) {
                        updating.set(false)
                        return
                    }
                    // positions and channels are paired by index. Any pair whose index is outside
                    // the channel list, or whose position is outside the current list, is skipped.
                    for (i in 0 until positions.size) {
                        val position = positions[i]
                        if (position < 0 || position >= items.size || i >= channels.size) {
                            continue
                        }
                        val item = items[position]
                        if (item is ChannelListItem) {
                            val state = item.channel
                            val channel = channels[i] as ChaineTVEntity?
                            if (state != null && channel != null) {
                                val shownChannel = state.channel
                                // A row is updated only when it still shows the same channel, with
                                // the same id, lastSeen and sourceId as in the snapshot, and that
                                // channel's playlist is not excluded.
                                if (shownChannel != null && shownChannel.id == channel.id && shownChannel.lastSeen == channel.lastSeen && shownChannel.sourceId == channel.sourceId && !snapshot.excludedPlaylistIds.contains(channel.sourceId)) {
                                    // The programme is looked up by the pair of source id and
                                    // channel id.
                                    val program = snapshot.programs[ChannelKey(channel.sourceId, channel.id)]
                                    val shownStart = state.startTime
                                    val shownEnd = state.endTime
                                    val shownTitle = state.title
                                    val unavailable = adapter.context.getString(R.string.text_information_non_disponible)
                                    // A program that fails to parse keeps the placeholder title
                                    var startTime = 0L
                                    var endTime = 0L
                                    var title: Any? = unavailable
                                    // Times are parsed with the pattern "yyyyMMddHHmmss Z", so
                                    // each value carries its own offset. A missing programme keeps
                                    // 0 for both times.
                                    if (program != null) {
                                        try {
                                            val format = SimpleDateFormat("yyyyMMddHHmmss Z", Locale.getDefault())
                                            format.timeZone = TimeZone.getTimeZone("UTC")
                                            startTime = format.parse(program.startTime).time
                                            endTime = format.parse(program.endTime).time
                                            title = program.programName
                                        } catch (_: Exception) {}
                                    }
                                    // When the title and both times match what is shown, only the
                                    // progress is recalculated and the lighter progress payload is
                                    // sent.
                                    if (Objects.equals(shownTitle, title) && shownStart == startTime && shownEnd == endTime) {
                                        state.updateProgress()
                                        // Each notify is guarded against the adapter's item count,
                                        // which can differ from the size of currentList.
                                        if (position >= 0 && position < adapter.itemCount) {
                                            adapter.notifyItemChanged(position, "PAYLOAD_PROGRESS_UPDATE")
                                        }
                                    } else {
                                        // On a change, a found programme refills the row through
                                        // fillEpgTimes. A missing one resets the row to the
                                        // placeholder title with empty description, zero times and
                                        // zero percent.
                                        if (program != null) {
                                            ChannelHistoryAdapter.fillEpgTimes(state, program)
                                        } else {
                                            state.title = adapter.context.getString(R.string.text_information_non_disponible)
                                            state.description = ""
                                            state.startTime = 0L
                                            state.endTime = 0L
                                            state.percent = 0
                                        }
                                        if (position >= 0 && position < adapter.itemCount) {
                                            adapter.notifyItemChanged(position, "PAYLOAD_PROGRAM_UPDATE")
                                        }
                                    }
                                }
                            }
                        }
                    }
                } finally {
                    // Together with the early returns above, this leaves busy false after the
                    // method runs.
                    updating.set(false)
                }
            }
        }
    }
}
