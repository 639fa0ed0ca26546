/*
 * Runs one of many unrelated deferred actions, chosen by the kind number given at construction, so
 * one Runnable class can be posted to handlers, views, executors and the UI thread. Each branch
 * casts target, first and second to the types that branch expects and uses index as an extra
 * integer: a position, an attempt count, or a number compared against a current value so that
 * outdated work is dropped. A kind paired with the wrong arguments fails with ClassCastException
 * only when run. Several branches report back by posting further runnables to the main thread, and
 * kind 11 builds its dialog through the companion helper.
 */
package app.tasks

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Handler
import android.os.SystemClock
import android.view.View
import androidx.leanback.widget.TaggedIntValue
import androidx.media3.common.MediaItem
import androidx.media3.effect.ViewActionTask
import androidx.media3.extractor.text.Subtitle
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.KindStateHolder
import androidx.core.view.OneShotPreDrawListener
import app.callbacks.ActionRunnable
import app.callbacks.ViewActionRunnable
import app.callbacks2.DialogClickListener
import app.callbacks2.DispatchRunnable
import stalker.CategoryKey
import stalker.CategoryRefresher
import stalker.ContentSyncHelper
import stalker.RefreshCancelledException
import app.core.AppUtils
import app.query.AppProvider
import app.dispatch2.SwitchRunnable
import app.epg3.FavoritesManager
import app.epg3.FilmsGroupActionTask
import app.epg3.SplashTransitionRunner
import app.epg3.SerieUpdateTask
import app.epg3.AppServices
import app.epg3.PlayerActionTask
import app.epg3.VideoPlayerValueTask
import app.epg2.SubtitleFetcher
import app.sports.DeferredRunnable
import app.subtitle.ExternalSubtitleLoader
import com.albevo.wave_iptv.VideoPlayerActivity
import files.FileBrowser
import app.focus.ContentMetadata
import app.focus.MetadataResolver
import app.groupmenu.Revision
import app.media.model.OpenSubtitleCandidate
import app.media.model.SubtitleSource
import app.onboarding.callbacks.MultiTaskRunnable
import app.onboarding.callbacks.IntroPlaylistImportTask
import app.playback.MultiTileController
import app.playback.PlayerHolder
import app.playback.PlayerOverlayViews
import com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader
import com.google.android.datatransport.runtime.TransportContext
import app.sports.ArtworkBinder
import app.sports.DayUtils
import app.sports.PlaylistGroup
import app.sports.PreferenceKeys
import app.sports.SportsGroupAdapter
import app.sports.WatchSyncHelper
import app.listing.FolderListing
import app.epg2.SubtitlePlaybackSelection
import app.sync3.GroupSyncCoordinator
import app.sync3.SyncManager
import nortador.Span
import nortador.Monitor
import app.ui2.AttachStateFadeListener
import app.ui2.CancelListener
import app.ui2.DeferredActionTask
import app.ui2.DialogDismissClickListener
import ui.DialogUtils
import app.ui2.FileBrowserUtils
import com.albevo.wave_iptv.AppDatabase
import com.albevo.wave_iptv.ChaineTVEntity
import com.albevo.wave_iptv.EpgChannelAssignmentCatalogFragment
import com.albevo.wave_iptv.FilmEntity
import com.albevo.wave_iptv.FilmsActivity
import com.albevo.wave_iptv.SerieEntity
import com.albevo.wave_iptv.SplashActivity
import com.albevo.wave_iptv.dao.GroupDao
import com.albevo.wave_iptv.entity.ChaineFavoriteEntity
import com.albevo.wave_iptv.entity.GroupEntity
import com.albevo.wave_iptv.entity.MovieFavoriteEntity
import com.albevo.wave_iptv.entity.SerieFavoriteEntity
import com.albevo.wave_iptv.player.vod.VodPauseViewModel
import com.albevo.wave_iptv.tvmywave.sports.TvMyWaveSportsFragment
import com.albevo.wave_iptv.ui.fragments.CloudSyncFragment
import com.albevo.wavetvplayer.R
import kotlin.coroutines.EmptyCoroutineContext
import org.json.JSONArray
import java.io.File
import java.util.ArrayList
import java.util.Collections
import java.util.HashMap
import java.util.Locale
import java.util.concurrent.CompletableFuture
import java.util.function.Consumer
import coroutines.CoroutineLauncher

/**
 * Runnable that performs one of several deferred actions, selected by [kind].
 * [target], [first], [second] and [index] are the arguments of that action.
 */
class DispatchTask(
  @JvmField val target: Any?,
  @JvmField val index: Int,
  @JvmField val first: Any?,
  @JvmField val second: Any?,
  @JvmField val kind: Int
) : java.lang.Runnable {

  /**
   * Overload that only moves index to the third position; it delegates to the primary constructor
   * with the same field values.
   */
  constructor(
    target: Any?, first: Any?, index: Int, second: Any?, kind: Int
  ) : this(target, index, first, second, kind)

  /**
   * Same kind of reordering, with index placed after both object arguments.
   */
  constructor(
    target: Any?, first: Any?, second: Any?, index: Int, kind: Int
  ) : this(target, index, first, second, kind)

  override fun run() {
    // Kinds 2, 6, 14, 15 and 24 have no branch, so they reach the else branch, as do negative
    // kinds and kinds above 27; that branch expects MultiTileController arguments.
    when (kind) {
      0 -> {
        // The library's Uploader: upload() runs the guarded clean-up, the connectivity check, the
        // upload or the reschedule with the next attempt number, and then always the callback.
        (target as Uploader).upload(first as TransportContext, index, second as Runnable)
      }
      1 -> {
        val binder = target as ArtworkBinder
        val urlList = first as List<String>
        val onDone = second as Function0<Unit>
        // The next URL loads only while the binder is still bound. Example: with three URLs, index
        // 1 loads index 2 and index 2 calls onDone. An unbound binder drops the chain, so onDone
        // is never called.
        if (binder.isBoundTo()) {
          if (index < urlList.lastIndex) {
            binder.loadImage(urlList, index + 1, onDone)
          } else {
            onDone()
          }
        }
      }
      3 -> {
        val host4 = target as RecyclerView
        val adapter = first as SportsGroupAdapter
        val feedUrl = second as String
        // Focus moves only if the list is still attached and still shows this same adapter, so a
        // swapped adapter cancels the request.
        if (host4.isAttachedToWindow() && host4.adapter === adapter) {
          // getOrNull gives null for an out-of-range index, and null then fails the PlaylistGroup
          // check.
          val row = adapter.rows.getOrNull(index)
          if (row is PlaylistGroup) {
            val fg = row.group
            // The key is the playlist id, a colon and the day key of the group's first variant.
            // The row is focused only when this key equals feedUrl, so a different row that now
            // sits at this position is not focused.
            val channelKey = "${fg.playlistId}:${DayUtils.channelKey(fg.getFirstVariant())}"
            if (channelKey == feedUrl) {
              val vh2 = host4.findViewHolderForAdapterPosition(index)
              vh2?.itemView?.requestFocus()
            }
          }
        }
      }
      4 -> {
        val recycler = first as RecyclerView
        val adapter3 = second as SportsGroupAdapter
        // The early return for an empty list is needed because coerceIn(0, -1) throws for an empty
        // range.
        if (adapter3.rows.isEmpty()) return
        // Example: with 10 rows, index 14 scrolls to 9 and index -3 scrolls to 0.
        val clamped = index.coerceIn(0, adapter3.rows.size - 1)
        PreferenceKeys.scrollTo(recycler, clamped)
      }
      5 -> {
        val view6 = target as RecyclerView
        val fragment = first as TvMyWaveSportsFragment
        val view5 = second as View
        val stage = index

        // The bound view holder is tried first. If none exists yet, the layout manager's view at
        // position 0 is used, and a missing view counts as a failed focus.
        val itemView: View? = view6.findViewHolderForAdapterPosition(0)?.itemView
        val requestFocus: Boolean = if (itemView != null) {
          itemView.requestFocus()
        } else {
          view6.layoutManager?.findViewByPosition(0)?.requestFocus() ?: false
        }
        // Retry on the next animation frames before falling back to the given view
        if (!requestFocus && stage < 8) {
          // Each retry posts a new task with stage + 1. Starting from 0, position 0 is tried on up
          // to nine frames (stages 0 to 8) before view5 gets focus.
          view6.postOnAnimation(DispatchTask(view6, stage + 1, fragment, view5, 5))
        } else if (!requestFocus) {
          view5.requestFocus()
        }
      }
      7 -> {
        val importTask = target as IntroPlaylistImportTask
        val channelsArray = first as JSONArray
        val epgArchiveMap = second as HashMap<String, GroupEntity>
        try {
          // The same index is handed on unchanged to the kind 6 ViewActionTask.
          importTask.importLiveChannels(channelsArray, epgArchiveMap)
          // The UI callback is posted only when importLiveChannels succeeds; any failure is dropped
          // silently.
          importTask.activity.runOnUiThread(ViewActionTask(importTask, index, 6))
        } catch (e: Exception) {
          // ignore
        }
      }
      8 -> {
        val expectedIndex = target as TaggedIntValue
        val view = first as View
        val finalAction = second as Runnable
        // Acts only when index equals expectedIndex.b at run time; otherwise the view and
        // finalAction are left untouched.
        if (index == expectedIndex.b) {
          // The view is hidden first, then its alpha and horizontal translation are reset to 1 and
          // 0, and only then does finalAction run.
          view.setVisibility(View.GONE)
          view.setAlpha(1.0f)
          view.setTranslationX(0.0f)
          finalAction.run()
        }
      }
      9 -> {
        val vm = target as VodPauseViewModel
        val md = first as ContentMetadata
        val locale = second as Locale
        val requestId = index
        val store: MetadataResolver = vm.store
        val handler3: Handler = vm.mainHandler
        // A new ContentMetadata is built from the identifying fields and then merged with md, so
        // the loads below work on a new object rather than on the caller's.
        var md2 = ContentMetadata(
          md.userId, md.serverId, md.itemId, md.isSeries,
          md.episodeKey, md.seasonNumber, md.episodeNumber
        )
        md2.mergeFrom(md)
        // Two results can be posted for the same requestId: the database result flagged false,
        // then the localized one flagged true. If the database load throws, the first post is
        // skipped and localization still runs on the merged copy.
        try {
          md2 = store.loadFromDatabase(md2)
          val result = md2
          handler3.post(MultiTaskRunnable(vm, requestId, false, result))
        } catch (e: Exception) {
          // ignore
        }
        // An interrupted thread skips localization, so a cancelled load posts at most the database
        // result.
        if (!Thread.currentThread().isInterrupted) {
          try {
            val localized = MetadataResolver.applyLocalizedMetadata(md2, locale)
            handler3.post(MultiTaskRunnable(vm, requestId, true, localized))
          } catch (e: Exception) {
            // ignore
          }
        }
      }
      10 -> {
        val gate = target as AttachStateFadeListener
        val sw2 = first as SwitchRunnable
        val callback = second as DispatchRunnable
        // Nothing happens once the gate is detached, or when its detachCount no longer equals
        // index.
        if (!gate.detached) {
          val fadeView: View = gate.view
          if (gate.detachCount == index) {
            // Alpha is set to 0 before sw2 and callback run. Afterwards a DeferredActionTask with
            // the same index is attached to the next pre-draw, and a kind 5 ViewActionRunnable is
            // posted for the next animation frame.
            fadeView.setAlpha(0.0f)
            sw2.run()
            callback.run()
            OneShotPreDrawListener.add(
              fadeView,
              DeferredActionTask(gate, index, 0, 0, 0)
            )
            fadeView.postOnAnimation(ViewActionRunnable(fadeView, 5))
          }
        }
      }
      11 -> {
        // The constructor's index becomes file0UI's kind argument, which browser.isSelectable
        // checks before anything is shown.
        file0UI(
          index, first as File, second as FolderListing, target as FileBrowser
        )
      }
      12 -> {
        (target as CloudSyncFragment).tryRequestFocus(first as View, second as View, index, 0)
      }
      13 -> {
        val selFragment = target as EpgChannelAssignmentCatalogFragment
        val ids = first as ArrayList<Any?>
        val parentId = second as Long?
        val requestSeq = index
        // When index differs from loadGeneration, the id sets and the adapter are left unchanged.
        // Both paths then clear catalogStale and run scheduleFocusUpdate once, if pickerStale was
        // set, clearing that flag first.
        if (requestSeq != selFragment.loadGeneration) {
          selFragment.catalogStale = false
          if (selFragment.pickerStale) {
            selFragment.pickerStale = false
            selFragment.scheduleFocusUpdate()
          }
        } else {
          // Matching ids always leave changedEpgIds. They join changedChannelIds, and the whole
          // adapter is refreshed, only when parentId matches sourceFilter by sameId.
          selFragment.changedEpgIds.removeAll(ids)
          if (EpgChannelAssignmentCatalogFragment.sameId(
              parentId,
              selFragment.sourceFilter
            )) {
            selFragment.changedChannelIds.addAll(ids)
            selFragment.catalogAdapter.notifyDataSetChanged()
          }
          selFragment.catalogStale = false
          if (selFragment.pickerStale) {
            selFragment.pickerStale = false
            selFragment.scheduleFocusUpdate()
          }
        }
      }
      16 -> {
        val repo16 = target as FavoritesManager
        val userId16 = first as Revision
        val movie16 = second as SerieEntity
        val context = repo16.context
        // An exception at any step ends the branch quietly, and the steps already done, such as
        // saveSerie, stay in place.
        try {
          val db = AppDatabase.getInstance(context)
          // countRevision and groupRevision are the two keys used for the favorite row, the cache
          // check, both notify calls and the sync request below.
          val countryId = userId16.countRevision
          val profileId = userId16.groupRevision
          if (userId16.isValid()) {
            repo16.saveSerie(countryId, profileId, movie16)
            val entity16 = SerieFavoriteEntity(countryId, profileId, index)
            entity16.updatedAt = System.currentTimeMillis()
            entity16.isDeleted = false
            entity16.dirty = true
            db.serieFavoriteDao().saveFavorite(entity16)
            // The in-memory id set is changed only when it currently caches these same two keys.
            if (repo16.cachedFirstKey == countryId && repo16.cachedSecondKey == profileId) {
              repo16.favoriteSerieIds.add(index)
            }
            repo16.setSerieFavorite(countryId, index, profileId, true)
            repo16.updateTvFavorite(countryId, index, profileId, true)
            SyncManager.getInstance(context).requestSync(countryId, profileId)
          }
        } catch (e: Exception) {
          // ignore
        }
      }
      17 -> {
        val repo17 = target as FavoritesManager
        val userId17 = first as Revision
        val channel17 = second as ChaineTVEntity
        val context = repo17.context
        try {
          val db = AppDatabase.getInstance(context)
          val countryId = userId17.countRevision
          val profileId = userId17.groupRevision
          if (userId17.isValid()) {
            // A -1 in either key skips the playlist lookup. For a Stalker playlist, missing
            // channel rows are inserted first, and a failure there is ignored so the favorite is
            // still saved.
            if (countryId != -1L && profileId != -1L) {
              try {
                val playlistDb = AppDatabase.getInstance(context)
                if (AppUtils.isStalkerPlaylist(playlistDb.playlistDao().findByKey(profileId))) {
                  ContentSyncHelper.insertMissingChannels(
                    playlistDb, countryId, profileId, Collections.singletonList(channel17)
                  )
                }
              } catch (ignored: Exception) {
              }
            }
            val now17 = System.currentTimeMillis()
            val entity17 = ChaineFavoriteEntity(countryId, profileId, index)
            entity17.updatedAt = now17
            entity17.isDeleted = false
            entity17.dirty = true
            // Unlike the serie branch, no saveSerie-style call precedes the row. The row goes in
            // with updatedAt now, isDeleted false and dirty true.
            db.chaineFavoriteDao().insertFavorite(entity17)
            if (repo17.cachedFirstKey == countryId && repo17.cachedSecondKey == profileId) {
              repo17.favoriteChannelIds.add(index)
            }
            repo17.setChannelFavorite(countryId, index, profileId, true)
            SyncManager.getInstance(context).requestSync(countryId, profileId)
          }
        } catch (e: Exception) {
          // ignore
        }
      }
      18 -> {
        val repo18 = target as FavoritesManager
        val userId18 = first as Revision
        val movie18 = second as FilmEntity
        val context = repo18.context
        try {
          val db = AppDatabase.getInstance(context)
          val countryId = userId18.countRevision
          val profileId = userId18.groupRevision
          if (userId18.isValid()) {
            // Same path as the channel branch, with films: an optional insert of missing rows,
            // then MovieFavoriteEntity, the cache update, two notify calls and a sync request.
            if (countryId != -1L && profileId != -1L) {
              try {
                val playlistDb = AppDatabase.getInstance(context)
                if (AppUtils.isStalkerPlaylist(playlistDb.playlistDao().findByKey(profileId))) {
                  ContentSyncHelper.insertMissingFilms(
                    playlistDb, countryId, profileId, Collections.singletonList(movie18)
                  )
                }
              } catch (ignored: Exception) {
              }
            }
            val now18 = System.currentTimeMillis()
            val entity18 = MovieFavoriteEntity(countryId, profileId, index)
            entity18.updatedAt = now18
            entity18.isDeleted = false
            entity18.dirty = true
            db.movieFavoriteDao().saveFavorite(entity18)
            if (repo18.cachedFirstKey == countryId && repo18.cachedSecondKey == profileId) {
              repo18.favoriteMovieIds.add(index)
            }
            repo18.setMovieFavorite(countryId, index, profileId, true)
            repo18.updateMovieFavorite(countryId, index, profileId, true)
            SyncManager.getInstance(context).requestSync(countryId, profileId)
          }
        } catch (e: Exception) {
          // ignore
        }
      }
      19 -> {
        val activity19 = target as FilmsActivity
        val filter19 = first as String
        val movie19 = second as FilmEntity
        // The movie is bound only while the activity still matches filter19. The grid item is
        // refreshed only when index is from 0 up to items.size - 1, so a negative or outdated
        // position is skipped.
        if (activity19.matchesFilter(filter19)) {
          activity19.bindMovie(movie19)
          val gridAdapter19 = activity19.gridAdapter2
          if (gridAdapter19 != null && index >= 0 && index < gridAdapter19.items.size) {
            activity19.gridAdapter2.notifyItemChanged(index)
          }
        }
      }
      20 -> {
        val activity20 = target as FilmsActivity
        val filter20 = first as String
        val serie20 = second as SerieEntity
        // Same filter and bounds rule as kind 19, applied to a serie.
        if (activity20.matchesFilter(filter20)) {
          activity20.bindSerie(serie20)
          val gridAdapter20 = activity20.gridAdapter2
          if (gridAdapter20 != null && index >= 0 && index < gridAdapter20.items.size) {
            activity20.gridAdapter2.notifyItemChanged(index)
          }
        }
      }
      21 -> {
        val statePollingActivity = target as FilmsActivity
        val group21 = first as GroupEntity
        val movie21 = second as Long?
        if (!statePollingActivity.isLoggedIn()) {
          statePollingActivity.runOnUiThread(FilmsGroupActionTask(statePollingActivity, group21, 11))
        } else {
          var success = false
          try {
            // When customGroupAdapter is null, a new WatchSyncHelper is built over the activity's
            // database and used for this call.
            val adapter = statePollingActivity.customGroupAdapter
              ?: run {
                val dbRef = statePollingActivity.database
                WatchSyncHelper(dbRef)
              }
            if (!statePollingActivity.isLoggedIn()) {
              statePollingActivity.runOnUiThread(FilmsGroupActionTask(statePollingActivity, group21, 12))
              return
            }
            val groupId = group21.id
            val groupDao: GroupDao = adapter.groupDao as GroupDao
            val local: GroupEntity? = groupDao.getGroupById(groupId)
            // Deletion happens only if the group still exists locally: TaskRunnable kind 5 runs
            // inside a Room transaction, and then the coordinator is told. A group that is already
            // missing still counts as success.
            if (local != null) {
              val appDatabase = adapter.database as AppDatabase
              appDatabase.runInTransaction(androidx.media3.common.video.TaskRunnable(adapter, groupId, local, 5))
              (adapter.actionExecutor as GroupSyncCoordinator).onCustomGroupDeleted(local)
            }
            success = true
          } catch (e: Exception) {
            // ignore
          }
          // The result is posted whether or not an exception occurred; success is false only when
          // one was caught.
          statePollingActivity.runOnUiThread(
            ActionRunnable(statePollingActivity, group21, movie21, index, success, 3)
          )
        }
      }
      22 -> {
        val activity = target as SplashActivity
        val span = first as Span
        val next = second as Runnable
        // The span ends even when the next step is dropped. next runs only if gateRequestCounter
        // still equals index and the activity is neither finishing nor destroyed.
        span.end()
        if (activity.gateRequestCounter.get() == index && !activity.isFinishing && !activity.isDestroyed) {
          next.run()
        }
      }
      23 -> {
        val activity = target as SplashActivity
        val span = first as Span
        val destination = second as SerieUpdateTask
        val handler: Handler = activity.mainHandler
        span.end()
        Monitor.recordCurrent()
        // Keep the splash visible for a minimum time before moving on
        val delay = Math.max(0L, (if (index == 2) 250L else 4200L) - (SystemClock.elapsedRealtime() - activity.startTimeMs))
        val waitSpan = Monitor.startSpan("splash.transition_minimum_wait")
        val runner = SplashTransitionRunner(activity, waitSpan, destination, index)
        if (delay > 0L) {
          // Only one delayed transition is kept: a pending one is removed from the handler before
          // the new runner is stored and posted.
          val previous = activity.pendingTimeout
          if (previous != null) {
            handler.removeCallbacks(previous)
          }
          activity.pendingTimeout = runner
          handler.postDelayed(runner, delay)
        } else {
          runner.run()
        }
      }
      25 -> {
        val activity = target as VideoPlayerActivity
        val candidate = first as OpenSubtitleCandidate
        val loadKey = second as String
        try {
          try {
            // An inactive request returns early, but the finally block still posts
            // VideoPlayerValueTask kind 11.
            if (!activity.subtitleRequests.isActive(index)) {
              return
            }
            val client = (AppProvider.from(activity.applicationContext) as AppServices)
              .channels.get() as SubtitleSource
            var fetched: SubtitlePlaybackSelection? = null
            try {
              // The fetch blocks this thread. Any Throwable from it becomes a null result, which
              // leads to PlayerActionTask kind 1 rather than the kind 2 error.
              fetched = CoroutineLauncher.blockingRun(
                EmptyCoroutineContext, { SubtitleFetcher.fetchSubtitleFile(client, candidate, loadKey) }
              ) as SubtitlePlaybackSelection?
            } catch (t: Throwable) {
              // treated as no result
            }
            if (fetched == null) {
              activity.runOnUiThread(PlayerActionTask(activity, index, loadKey, 1))
            } else {
              // Conversion and subtitle loading happen here, before posting, so DeferredRunnable
              // receives the finished configuration and subtitle.
              val configuration: MediaItem.SubtitleConfiguration =
                SubtitleFetcher.toSubtitleConfiguration(activity.applicationContext, fetched)
              val subtitle: Subtitle = ExternalSubtitleLoader.loadExternalSubtitle(activity.applicationContext, configuration)
              activity.runOnUiThread(
                DeferredRunnable(activity, index, loadKey, fetched, configuration, subtitle, 1)
              )
            }
          } catch (e: Exception) {
            // Exceptions outside the fetch, such as from the client lookup or the converters, post
            // kind 2 instead.
            activity.runOnUiThread(PlayerActionTask(activity, index, loadKey, 2))
          }
        } finally {
          // Posted on every path: the early return, both failure posts and success.
          activity.runOnUiThread(VideoPlayerValueTask(activity, index, 11))
        }
      }
      26 -> {
        val registry = target as KindStateHolder
        val key = first as String
        val value = second as Boolean?
        if (index == registry.c) {
          val callbacks = (registry.b as HashMap<String, Any?>).remove(key) as List<Consumer<Boolean?>>?
          if (value != null) {
            (registry.f as HashMap<String, Boolean>).put(key, value)
          }
          if (callbacks != null) {
            for (consumer in callbacks) {
              consumer.accept(value)
            }
          }
        }
      }
      27 -> {
        val context = target as Context
        val key = first as CategoryKey
        val future = second as CompletableFuture<Boolean>
        val attempt = index
        val inFlight = CategoryRefresher.pending
        // remove(key, future) deletes the entry only while it maps to this same future, so a newer
        // future for the same key is kept.
        if (future.isDone) {
          inFlight.remove(key, future)
        } else {
          try {
            val result = CategoryRefresher.refreshCategories(context, key)
            inFlight.remove(key, future)
            future.complete(result)
          } catch (e: RefreshCancelledException) {
            // A cancelled refresh retries after a fixed 1000 ms with the same attempt number, so
            // cancellations never use up attempts.
            CategoryRefresher.scheduleRefresh(context, key, future, attempt, 1000L)
          } catch (e: Exception) {
            // Exponential backoff, at most three attempts
            val nextAttempt = attempt + 1
            // Example: attempt 0 fails and retries as 1 after 1000 ms; attempt 1 retries as 2
            // after 2000 ms; attempt 2 fails the future, because 3 is not below 3.
            if (nextAttempt < 3) {
              CategoryRefresher.scheduleRefresh(context, key, future, nextAttempt, 1000L shl attempt)
            } else {
              CategoryRefresher.failRefresh(key, future, e)
            }
          }
        }
      }
      else -> {
        // Casts here fail for any kind outside the known set that was not built with
        // MultiTileController arguments.
        val controller = target as MultiTileController
        val holder = first as PlayerHolder
        val views = second as PlayerOverlayViews
        // Ignored once multi-view is active again or a newer generation exists (reset() bumps it);
        // the tile fills the whole grid.
        if (!controller.active && index == controller.generation) {
          MultiTileController.layoutTile(holder, 0, 0, views.multiScreenGrid.width, views.multiScreenGrid.height)
        }
      }
    }
  }

  companion object {

    // Shows the folder picker dialog for the listed directory
    private fun file0UI(kind: Int, currentDir: File, loadState: FolderListing, browser: FileBrowser) {
        val ctx = browser.context as Context
        // Nothing is shown when browser.isSelectable rejects kind. An unsuccessful listing shows
        // the empty state instead of a dialog.
        if (!browser.isSelectable(kind)) return
        if (!loadState.success) {
            browser.showEmptyState()
            return
        }
        // The three lists stay index-aligned (label, file, directory flag), and icons and dirFlags
        // are handed together to DialogClickListener for the chosen position.
        val icons = ArrayList<File>(); val dirFlags = ArrayList<Boolean>(); val entries = ArrayList<String>()
        fun addEntry(f: File, isDir: Boolean, labelPrefix: String) {
            icons.add(f); dirFlags.add(isDir)
            entries.add("$labelPrefix\n${f.absolutePath}")
        }
        val parent = currentDir.parentFile
        // A readable parent comes first under the parent-folder label, then subdirectories, then
        // files. Each label is a name line above the absolute path.
        if (FileBrowserUtils.isReadableDirectory(parent)) addEntry(parent!!, true, ctx.getString(R.string.recording_editor_folder_browser_parent))
        (loadState.directories as ArrayList<File>).forEach { addEntry(it, true, it.name) }
        (loadState.files as ArrayList<File>).forEach { addEntry(it, false, it.name) }
        DialogUtils.createBuilder(ctx).apply {
            setTitle(browser.title)
            setItems(entries.toTypedArray<CharSequence>(), DialogClickListener(browser, icons, dirFlags, 1))
        }.let {
            // Both the cancel button and cancelling the dialog are routed to browser listeners
            // built with kind 1.
            DialogUtils.buildDialog(it.setNegativeButton(android.R.string.cancel, DialogDismissClickListener(browser, 1)), null)
        }.apply {
            setOnCancelListener(CancelListener(browser, 1))
        }.show()
    }

  }
}
