/*
 * Packs many deferred jobs into one Runnable. A constructor stores an action code and four untyped
 * slots, and run() switches on that code, casting the slots to the types the chosen branch
 * expects. The jobs include transport event scheduling, media preload error relays, focus
 * restoring, onboarding playlist import, single-flight count loading, APK download, trailer
 * lookup, EPG channel assignment, subtitle styling, poster loading, favorites debouncing, movie
 * lookup and group display. Some branches chain: kind 13 does repository work and posts a new kind
 * 14 instance to the UI, and kinds 10, 15 and 25 hand their results to other task objects that
 * they post.
 */
package app.database.dao

import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.hls.HlsInterstitialsAdsLoader
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.exoplayer.source.preload.BasePreloadManager
import androidx.media3.exoplayer.source.preload.PreloadException
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.firebase.crashlytics.internal.metadata.UserMetadata
import com.google.android.datatransport.runtime.backends.TransportBackend
import com.google.android.datatransport.TransportScheduleCallback
import androidx.media3.exoplayer.source.preload.PreloadErrorRelay
import com.google.common.base.Predicate
import com.google.android.datatransport.runtime.TransportContext
import com.google.android.datatransport.runtime.EventInternal
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.SubtitleView
import androidx.recyclerview.widget.RecyclerView
import com.google.crypto.tink.internal.s
import com.albevo.wave_iptv.AppVersionFragment
import com.albevo.wave_iptv.ContentMoreInfoActivity
import com.albevo.wave_iptv.EPGEntity
import com.albevo.wave_iptv.EpgChannelAssignmentActivity
import com.albevo.wave_iptv.EpgChannelAssignmentCatalogFragment
import com.albevo.wave_iptv.EpgChannelAssignmentEditorFragment
import com.albevo.wave_iptv.EpgChannelAssignmentStateViewModel
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.FilmDetailsActivity
import com.albevo.wave_iptv.FilmEntity
import com.albevo.wave_iptv.FilmsActivity
import com.albevo.wave_iptv.entity.GroupEntity
import com.albevo.wave_iptv.onboarding.AppIntroActivity
import com.albevo.wave_iptv.tvmywave.sports.TvMyWaveSportsFragment
import com.albevo.wavetvplayer.R
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.groupmenu.CacheKey
import app.groupmenu.MenuCountLoader
import app.ui.MediaItem2
import app.onboarding.callbacks.IntroPlaylistImportTask
import app.onboarding.callbacks.CloudSyncItem
import app.epg3.EpgAssignmentEditorState
import app.content.EpgChannelMatcher
import app.content.ItemDetails
import app.model.ChannelAssignment
import java.net.URL
import java.util.ArrayList
import java.util.HashMap
import java.util.HashSet
import java.util.LinkedHashSet
import java.util.Locale
import java.util.Objects
import java.util.concurrent.CompletableFuture
import java.util.concurrent.ConcurrentHashMap
import kotlin.jvm.internal.Ref
import app.ratings.FeatureFlags
import app.channels.ChannelListener
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.internal.observers.ConsumerSingleObserver
import io.reactivex.schedulers.Schedulers
import io.reactivex.Single
import app.subtitle.SubtitleAppearanceHelper
import app.epg3.EpgAssignmentState
import app.epg3.AssignmentCatalogUiTask
import app.epg3.EpgAssignmentActionRunner
import app.epg3.DeferredTask2
import ui.FilmDetailsTask
import app.epg3.EpisodeAdapter
import app.epg3.PosterRequestListener
import app.epg3.FavoriteChange
import app.epg3.FavoritesManager
import app.epg3.CodedException
import app.epg3.AppVersionErrorTask
import app.epg3.UiActionTask
import android.widget.Toast

/**
 * Runnable that performs one of several deferred tasks, chosen by [action], on the objects it was given.
 */
class DispatchRunnable : Runnable {
    /**
     * Selects the branch in run(). Any value outside 0..28, and 1, 5, 6, 9, 11, 16 to 21 and 26 to 28
     * (set apart in DispatchRunnableUnbuiltKinds), falls to the last branch, which reads a
     * GroupEntity. Each branch casts the four slots to its own types, so a mismatch throws
     * ClassCastException when run() executes, not when the object is built.
     */
    val action: Int
    /**
     * The four slots have no fixed meaning of their own. Each branch reads target as its receiver
     * and the other three as that branch's inputs, so the same slot holds a View in one kind and a
     * String in another.
     */
    val target: Any?
    val value: Any?
    val extra: Any?
    val extra2: Any?

    constructor(tracker: FavoritesManager, liveData: MutableLiveData<*>, change: FavoriteChange, requestName: String, requestKey: String) {
        this.action = 24
        this.target = tracker
        this.value = liveData
        this.extra = change
        this.extra2 = requestKey
    }

    /**
     * Stores the code and slots without checking them. The caller must order the slots exactly as
     * the branch casts them. For example, kind 13 builds kind 14 as (fragment, entry, result,
     * query).
     */
    constructor(action: Int, target: Any?, value: Any?, extra: Any?, extra2: Any?) {
        this.action = action
        this.target = target
        this.value = value
        this.extra = extra
        this.extra2 = extra2
    }

    /**
     * Kind 24. MutableLiveData.setValue must be called on the main thread, so this instance has to
     * be run there, not on a worker.
     */
    private fun removePendingRequest() {
        val tracker = target as FavoritesManager
        val liveData = value as MutableLiveData<Any?>
        val change = extra as FavoriteChange
        val requestKey = extra2 as String
        // The last change of a debounced run is published, then its key is dropped. pending is
        // locked on itself, as scheduleUpdate locks it.
        liveData.setValue(change)
        synchronized(tracker.pending) {
            tracker.pending.remove(requestKey)
        }
    }

    /**
     * Kind 25. The lookup runs on whatever thread runs this instance. It passes "movie", the
     * content id, the query and the device language tag, for example "en-US". Only the
     * FilmDetailsTask carrying the film and the result is posted to the activity's main handler.
     */
    private fun postMovieDetails() {
        val activity = target as FilmDetailsActivity
        val contentId = value as String
        val query = extra as String
        val film = extra2 as FilmEntity
        val details = FeatureFlags.findId("movie", contentId, query, Locale.getDefault().toLanguageTag())
        activity.mainHandler.post(FilmDetailsTask(activity, film, details, 7))
    }

    /**
     * Codes without their own branch, and any unknown code, reach the final else branch. That
     * branch casts target to FilmsActivity, so such a code with other slot types fails there.
     */
    override fun run() {
        when (action) {
            // Kind 0: the transport-runtime scheduler's lambda, on the public backend registry,
            // guard and store an EventScheduler holds. Kinds 1-3: library-internal lambdas (media3
            // HLS ads loader, media3 preload manager) with no public API to call.
            0 -> {
                val scheduler = target as EventScheduler
                val context = value as TransportContext
                val backendName = context.backendName
                val callback = extra as TransportScheduleCallback
                val event = extra2 as EventInternal
                val logger = EventScheduler.logger
                // Every path reports to the callback: a null error when scheduled,
                // IllegalArgumentException for an unknown backend, or the caught exception. An
                // exception thrown by callback.onSchedule(null) is caught as well, and the
                // callback then runs again with it.
                try {
                    // The backend is looked up by the context's backend name. A null result is the
                    // unregistered case reported below.
                    val backend = scheduler.backendRegistry.get(backendName)
                    if (backend == null) {
                        val message = "Transport backend '$backendName' is not registered"
                        logger.warning(message)
                        callback.onSchedule(IllegalArgumentException(message))
                    } else {
                        val decorated = (backend as TransportBackend).decorate(event)
                        // The decorated event is handed to ScheduledEventRunnable inside the
                        // guard's critical section. The callback hears success only after
                        // runCriticalSection returns, so a failure inside it reaches the catch
                        // instead.
                        scheduler.guard.runCriticalSection(ScheduledEventRunnable(scheduler, context, decorated, 0))
                        callback.onSchedule(null)
                    }
                } catch (failure: Exception) {
                    logger.warning("Error scheduling event ${failure.message}")
                    callback.onSchedule(failure)
                }
            }
            // Kinds 2 and 3 forward to PreloadErrorRelay with the manager, a predicate and the
            // PreloadException. They differ only in whether the failed unit is a MediaItem or a
            // MediaSource.
            2 -> PreloadErrorRelay.onItemError(target as BasePreloadManager<*, *>, value as MediaItem, extra as Predicate<*>, extra2 as PreloadException)
            3 -> PreloadErrorRelay.onSourceError(target as BasePreloadManager<*, *>, value as MediaSource, extra as Predicate<*>, extra2 as PreloadException)
            // Kind 4 restores focus after a delay. It does nothing unless the fragment still
            // treats the anchor as active and the anchor is attached and shown.
            4 -> {
                val fragment = target as TvMyWaveSportsFragment
                val anchor = value as View
                val layout = extra as LinearLayout
                val focusTarget = extra2 as View?
                if (fragment.isViewActive(anchor) && anchor.isAttachedToWindow && anchor.isShown) {
                    val modesLayout = fragment.modesLayout
                    // The identity check drops a post made for a modes layout that has since been
                    // replaced. It is also dropped while the modes are hiding or when no focus
                    // target was given.
                    if (modesLayout === layout && !fragment.modesHiding && focusTarget != null) {
                        focusTarget.requestFocus()
                    }
                }
            }
            // Kind 7 starts a playlist import from the intro screen. It does nothing once the
            // activity is finishing or destroyed.
            7 -> {
                val activity = target as AppIntroActivity
                val playlistUrl = value as String
                val previousUrl = extra as String
                val epgUrl = extra2 as String
                if (!activity.isFinishing && !activity.isDestroyed) {
                    playlistUrl == previousUrl
                    activity.rememberPlaylistUrl(playlistUrl)
                    activity.showLoading()
                    // Playlist name: last path segment of the URL without its extension
                    val baseName = try {
                        val path = URL(playlistUrl).path
                        if (path != null && path.contains("/")) {
                            path.substring(path.lastIndexOf("/") + 1).let {
                                if (it.contains(".")) it.substring(0, it.lastIndexOf(".")) else it
                            }.ifEmpty { activity.getString(R.string.default_m3u_playlist_name) }
                        } else {
                            activity.getString(R.string.default_m3u_playlist_name)
                        }
                    } catch (_: Exception) {
                        activity.getString(R.string.default_m3u_playlist_name)
                    }
                    // The base name is passed through uniquePlaylistName before it is shown or
                    // stored.
                    val playlistName = activity.uniquePlaylistName(baseName)
                    // The source is typed "M3U" and carries the playlist URL and the EPG URL. Its
                    // other fields are null.
                    val source = CloudSyncItem(playlistName, "M3U", playlistUrl, null, null, null, epgUrl)
                    try {
                        // The new task is stored on the activity before onImportStarted and
                        // execute run. Any exception while starting is swallowed, so the loading
                        // state set by showLoading stays as it is.
                        activity.importTask = IntroPlaylistImportTask(activity)
                        activity.onImportStarted(playlistName)
                        activity.importTask.execute(source)
                        Objects.toString(activity.importTask.status)
                    } catch (_: Exception) {}
                }
            }
            // Kind 8 is the loader half of a single-flight cache. The future is completed with the
            // loaded value or with any Throwable, so waiters never hang on this run.
            8 -> {
                val future = target as CompletableFuture<Any?>
                val loader = value as MenuCountLoader
                val inFlight = extra as ConcurrentHashMap<Any?, Any?>
                val key = extra2 as CacheKey
                try {
                    try {
                        future.complete(loader.load())
                    } catch (failure: Throwable) {
                        future.completeExceptionally(failure)
                    }
                } finally {
                    // The two-argument remove deletes the entry only if the key still maps to this
                    // future. A newer future stored under the same key stays in place.
                    inFlight.remove(key, future)
                }
            }
            10 -> {
                val fragment = target as AppVersionFragment
                val context = value as Context
                val downloadUrl = extra as String
                val versionTag = extra2 as String
                // Runs off the UI thread. Results are posted only while the fragment is attached.
                // A CodedException is passed on with its detail, and any other exception gets a
                // generic task.
                try {
                    // The fragment is checked only after the download returns. A fragment detached
                    // meanwhile therefore gets no UI task, and its result is not stored.
                    val download = fragment.downloadApk(context, downloadUrl, versionTag)
                    if (fragment.isAdded) {
                        fragment.downloadResult = download
                        fragment.requireActivity().runOnUiThread(UiActionTask(fragment, download, 4))
                    }
                } catch (failure: CodedException) {
                    if (fragment.isAdded) {
                        fragment.requireActivity().runOnUiThread(UiActionTask(fragment, failure, 5))
                    }
                } catch (_: Exception) {
                    if (fragment.isAdded) {
                        fragment.requireActivity().runOnUiThread(AppVersionErrorTask(fragment, 2))
                    }
                } finally {
                    // Runs after either outcome. The result task is therefore queued ahead of this
                    // final UI task. When the fragment is detached, the download flag is reset
                    // here directly because no UI task can run.
                    if (fragment.isAdded) {
                        fragment.requireActivity().runOnUiThread(AppVersionErrorTask(fragment, 1))
                    } else {
                        fragment.progressVisible = false
                    }
                }
            }
            // Kind 12 chooses how to show a trailer. An error wins first. Then an empty video id
            // falls back to a search by the title's query, and an empty title or query shows no
            // trailer.
            12 -> {
                val activity = target as ContentMoreInfoActivity
                val error = value as Throwable?
                val info = extra as MediaItem2
                val videoId = extra2 as String?
                if (error != null) {
                    activity.showNoTrailer()
                } else if (TextUtils.isEmpty(videoId)) {
                    val title = info.title
                    if (TextUtils.isEmpty(title)) {
                        activity.showNoTrailer()
                    } else {
                        val query = activity.searchQueryFor(title)
                        if (TextUtils.isEmpty(query)) {
                            activity.showNoTrailer()
                        } else {
                            // Uri.encode escapes the query, so "Big Fish" becomes "Big%20Fish". A
                            // search has no app URI, so null is passed for it.
                            activity.openVideo(Uri.parse("https://www.youtube.com/results?search_query=${Uri.encode(query)}"), null, query)
                        }
                    }
                } else {
                    val title = info.title
                    activity.openVideo(Uri.parse("https://www.youtube.com/watch?v=$videoId"), Uri.parse("vnd.youtube:$videoId"), activity.searchQueryFor(title))
                }
            }
            // Kind 13 is the worker half of an auto-assignment. The query and its candidates
            // become channel id entries, which are applied with the final flag true.
            13 -> {
                val fragment = target as EpgChannelAssignmentCatalogFragment
                val query = value as String
                val candidates = extra as ArrayList<Any?>
                val entry = extra2 as ItemDetails
                try {
                    val repository = fragment.channelMatcher
                    val sourceId = fragment.userId
                    val playlistId = fragment.playlistId
                    val result = repository.applyAssignments(sourceId, playlistId, EpgChannelMatcher.toChannelIdEntries(query, candidates), true)
                    // On success, kind 14 runs on the UI with the slots reordered: the entry goes
                    // to value, the result to extra and the query to extra2.
                    fragment.runOnUi(DispatchRunnable(14, fragment, entry, result, query))
                } catch (_: Exception) {
                    // Any failure in the lookup or the apply posts AssignmentCatalogUiTask
                    // instead, so kind 14 never runs for this attempt.
                    fragment.runOnUi(AssignmentCatalogUiTask(fragment, 8))
                }
            }
            // Kind 14 runs on the UI. applying is cleared before the size test, so both the
            // no-match and the match outcomes end the busy state.
            14 -> {
                val fragment = target as EpgChannelAssignmentCatalogFragment
                val entry = value as ItemDetails
                val result = extra as ChannelListener
                val query = extra2 as String
                val changedIds = result.ids
                val list = ArrayList<Int>(changedIds)
                val size = changedIds.size
                fragment.applying = false
                if (size <= 0) {
                    fragment.showNoMatches()
                } else {
                    // Matched entries now link to the query's channel id, with nothing left to replace.
                    for (item in fragment.epgChannels) {
                        if (item is ChannelAssignment && list.contains(item.channelId)) {
                            item.tvgId = query
                            item.mappingCount = 0
                        }
                    }
                    // Other catalog entries that listed any of the changed ids drop them, because
                    // those channels now belong to the query. The entry itself is skipped here and
                    // refreshed unconditionally below.
                    for (other in fragment.channels) {
                        if (other is ItemDetails && other !== entry) {
                            val channelIds = other.genres
                            if (channelIds != null && channelIds.removeAll(list)) {
                                fragment.updateLinkedInfo(other)
                            }
                        }
                    }
                    fragment.updateLinkedInfo(entry)
                    val model: EpgChannelAssignmentStateViewModel = fragment.stateViewModel
                    // The cached catalog state and saved state are cleared under the view model's
                    // own lock, so later reads rebuild them.
                    synchronized(model) { model.catalogState = null }
                    val model2: EpgChannelAssignmentStateViewModel = fragment.stateViewModel
                    synchronized(model2) { model2.savedState = null }
                    // The set keeps first-seen order and drops duplicates and non-positive ids.
                    // For example, [5, 3, 5, 0] becomes [5, 3].
                    val collection = LinkedHashSet<Int>()
                    for (channelId in list) {
                        if (channelId is Int && channelId > 0) {
                            collection.add(channelId)
                        }
                    }
                    val changedArray = IntArray(collection.size)
                    var index = 0
                    for (channelId in collection) {
                        changedArray[index++] = channelId
                    }
                    try {
                        // Each intent goes out both through LocalBroadcastManager and as a context
                        // broadcast. The two actions carry the same ids, but they name the
                        // playlist id extra differently. An exception here is ignored, so
                        // recording, the toast and the refresh still happen.
                        val intent = Intent("com.albevo.wave_iptv.ACTION_EPG_UPDATED")
                        intent.putExtra("extra_epg_playlist_id", fragment.playlistId)
                        intent.putExtra("extra_epg_assignment_mutation", true)
                        intent.putExtra("extra_changed_local_channel_ids", changedArray)
                        intent.putExtra("extra_epg_visible_refresh_required", false)
                        LocalBroadcastManager.getInstance(fragment.requireContext()).sendBroadcast(intent)
                        fragment.requireContext().sendBroadcast(intent)
                        val intent5 = Intent("com.albevo.wave_iptv.ACTION_CHANNEL_METADATA_CHANGED")
                        intent5.putExtra("extra_playlist_id", fragment.playlistId)
                        intent5.putExtra("extra_epg_assignment_mutation", true)
                        intent5.putExtra("extra_changed_local_channel_ids", changedArray)
                        intent5.putExtra("extra_epg_visible_refresh_required", false)
                        LocalBroadcastManager.getInstance(fragment.requireContext()).sendBroadcast(intent5)
                        fragment.requireContext().sendBroadcast(intent5)
                    } catch (_: Exception) {}
                    val activity = fragment.activity
                    // Changes are recorded only when the host is EpgChannelAssignmentActivity;
                    // other hosts get just the broadcasts.
                    if (activity is EpgChannelAssignmentActivity) {
                        activity.recordAssignmentChanges(false, changedArray)
                    }
                    // The toast count is size, the raw number of changed ids. It can exceed the
                    // length of changedArray when ids repeat or are not positive.
                    Toast.makeText(fragment.requireContext(), fragment.getString(R.string.epg_channel_assignment_dialog_auto_applied_all, query, size), Toast.LENGTH_SHORT).show()
                    fragment.refreshCatalog()
                    fragment.updatePickerSummary()
                }
            }
            // Kind 15 is the editor's worker save. It writes the chosen tvg id, logo mode, source
            // overrides, preferred source and strict mode, then reloads the stored assignment for
            // the summary.
            15 -> {
                val fragment = target as EpgChannelAssignmentEditorFragment
                val choice = value as EpgAssignmentState
                val context = extra as Context
                val onDone = extra2 as Runnable?
                try {
                    val result = fragment.epgRepository.saveAssignment(fragment.userId, fragment.playlistId, fragment.localChannelId, choice.tvgId, choice.logoMode, choice.sourceOverrides, choice.preferredSourceId, choice.strictMode, fragment.legacyEpgUrl)
                    val repository = fragment.epgRepository
                    val playlistId = fragment.playlistId
                    val userId = fragment.userId
                    val channelId = fragment.localChannelId
                    // loadAssignment takes its arguments in a different order from saveAssignment:
                    // the legacy URL first, then the user, channel and playlist.
                    val summary: EpgAssignmentEditorState = repository.loadAssignment(fragment.legacyEpgUrl, userId, channelId, playlistId)
                    val changedArray = result.indexes()
                    // The metadata broadcast is sent from this thread, and only when the save
                    // changed at least one id.
                    if (result.ids.size > 0) {
                        fragment.sendMetadataChangedBroadcast(context, changedArray)
                    }
                    // DeferredTask2 carries the choice, summary, result, changed ids and onDone to
                    // the UI. It is posted only if the fragment is still attached. A failure
                    // anywhere above posts EpgAssignmentActionRunner instead.
                    fragment.runOnUiThreadIfAttached(DeferredTask2(fragment, choice, summary, result, changedArray, onDone, 0))
                } catch (_: Exception) {
                    fragment.runOnUiThreadIfAttached(EpgAssignmentActionRunner(fragment, 3))
                }
            }
            // Kind 22 restyles subtitles only while this player is still the fragment's active
            // one. A post made for a replaced player does nothing.
            22 -> {
                val fragment = target as EpgFragment
                val player = value as ExoPlayer
                val activity = extra as FragmentActivity
                val subtitleView = extra2 as SubtitleView
                if (fragment.isActivePlayer(player)) {
                    SubtitleAppearanceHelper.applyAppearance(activity, subtitleView, false)
                }
            }
            // Kind 23 loads the poster only while the image view's activity is alive. The cache
            // key is passed so the loader can reuse a stored image.
            23 -> {
                val posterLoader = target as PosterRequestListener
                val imageView = value as ImageView
                val imageUrl = extra as String
                val cacheKey = extra2 as String
                if (EpisodeAdapter.isActivityAlive(imageView)) {
                    posterLoader.owner.loadImage(imageView, imageUrl, 3, null, null, cacheKey)
                }
            }
            24 -> removePendingRequest()
            25 -> postMovieDetails()
            else -> {
                val activity = target as FilmsActivity
                val group = value as GroupEntity
                val groupTitle = extra as String
                val categoryKey = extra2 as String
                val id = group.id
                activity.showGroup(id, activity.groupTitleFor(id), groupTitle, categoryKey)
            }
        }
    }
}
