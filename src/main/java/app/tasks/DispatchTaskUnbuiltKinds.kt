// Kinds of DispatchTask that nothing in this tree builds and that cannot compile here (classes that exist nowhere / private library members / another version of the screen); set apart as they are, out of the build.
package app.tasks

import androidx.media3.common.MediaItem
import androidx.media3.extractor.text.Subtitle
import app.query.AppProvider
import app.epg3.AppServices
import app.epg3.FavoritesAdapter
import app.epg3.UiActionTask2
import app.epg3.SerieUpdateTask
import app.media.model.OpenSubtitleCandidate
import app.media.model.SubtitleSource
import app.overlay.FocusTracker
import app.playback.PlayerOverlayViews
import app.sports.SubtitleLoadedTask
import app.subtitle.ExternalSubtitleLoader
import app.epg2.SubtitleFetcher
import app.epg2.SubtitlePlaybackSelection
import com.google.firebase.firestore.local.SQLiteDocumentOverlayCache
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.VideoPlayerActivity
import kotlin.coroutines.EmptyCoroutineContext
import coroutines.CoroutineLauncher
import android.text.TextUtils
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.epg3.PlayerActionTask
import app.playback.PlaylistPanelController
import app.sports.WatchSyncHelper
import com.albevo.wave_iptv.ChaineTVEntity
import com.albevo.wave_iptv.EPGEntity
import com.albevo.wave_iptv.FilmEntity
import java.time.LocalDate

class DispatchTaskUnbuiltKinds(
  @JvmField val target: Any?,
  @JvmField val index: Int,
  @JvmField val first: Any?,
  @JvmField val second: Any?,
  @JvmField val kind: Int
) : java.lang.Runnable {

  override fun run() {
    when (kind) {
      2 -> {
        val adapter2 = target as WatchSyncHelper
        val date = first as LocalDate
        val view = second as View
        // Cleared on every run, even when the focus request below is skipped.
        adapter2.actionExecutor = null
        val recycler = adapter2.recyclerView as RecyclerView
        // Focus is restored only if the list is still shown and focused, still shows the same
        // adapter, and the row at index still holds the same date, so a shifted list never focuses
        // the wrong row.
        if (recycler.isShown()
          && recycler.hasWindowFocus()
          && recycler.adapter === adapter2.episodeDao
          && (adapter2.syncDao as List<*>).getOrNull(index) == date) {
          val focused: View? = recycler.rootView.findFocus()
          // Never steals focus: acts only when nothing has focus or the original view still holds
          // it.
          if (focused == null || focused === view) {
            val vh = recycler.findViewHolderForAdapterPosition(index)
            vh?.itemView?.requestFocus()
          }
        }
      }
      6 -> {
        SQLiteDocumentOverlayCache.a(
          target as SQLiteDocumentOverlayCache, first as ByteArray, index, second as Map<Any?, Any?>
        )
      }
      14 -> {
        val fragment = target as EpgFragment
        val epg = first as EPGEntity?
        val channel = second as ChaineTVEntity
        val requestSeq = index
        run {
          // Cleared on every run, even when the panel is gone and nothing is bound.
          fragment.pendingRequest = null
          val holder = fragment.overlayHolder
          if (holder != null) {
            val views = holder.overlayHolder as PlayerOverlayViews?
            if (views != null) {
              val panel: View? = views.channelNavigatorPanel
              if (panel != null) {
                if (PlaylistPanelController.isPanelVisible(views)) {
                  val generation = fragment.panelStateResolver.panelStateOf(panel)
                  // A requestSeq of 0 skips the generation match; in every case the panel state
                  // must be 3 or 4.
                  if ((requestSeq == 0 || generation == requestSeq) && (generation == 3 || generation == 4)) {
                    if (epg != null) {
                      fragment.bindProgram(channel, epg)
                    } else {
                      fragment.bindChannel(channel)
                    }
                  }
                }
              }
            }
          }
        }
      }
      15 -> {
        val holder4 = target as EpgFragment
        val adapter7 = first as FavoritesAdapter
        val host3 = second as PlayerOverlayViews
        // Skipped when a different adapter has been bound since this was posted.
        if (holder4.boundAdapter === adapter7) {
          if (FocusTracker.canRetryFocus(host3)) {
            EpgFragment.scheduleFocusRetry(host3, index)
          }
        }
      }
      24 -> {
        val activity = target as VideoPlayerActivity
        val film = first as FilmEntity
        val loadKey = second as String
        val pending = activity.pendingLoads
        try {
          val streamUrl = activity.resolveStreamUrl()
          if (!TextUtils.isEmpty(streamUrl) && activity.isCurrentRequest(index)) {
            film.applyStreamUrl(streamUrl)
            activity.currentFilm = film
            activity.postToPlayer(PlayerActionTask(activity, index, film, 17))
            activity.startPlayback(index, film, streamUrl)
          }
        } finally {
          // The load key is released even if resolving the stream URL throws. An empty URL or a
          // superseded request index starts nothing.
          pending.remove(loadKey)
        }
      }
      25 -> {
        val activity = target as VideoPlayerActivity
        val candidate = first as OpenSubtitleCandidate
        val loadKey = second as String
        try {
          try {
            if (!activity.subtitleRequests.isActive(index)) {
              return
            }
            val client = (AppProvider.from(activity.applicationContext) as AppServices)
              .channels.get() as SubtitleSource
            var fetched: SubtitlePlaybackSelection? = null
            try {
              fetched = CoroutineLauncher.blockingRun(
                EmptyCoroutineContext, { SubtitleFetcher.fetchSubtitleFile(client, candidate, loadKey) }
              ) as SubtitlePlaybackSelection?
            } catch (t: Throwable) {
              // treated as no result
            }
            if (fetched == null) {
              // A fetch that throws is treated as null and reported with code 1; any later failure
              // while building or loading the subtitle is reported with code 2.
              activity.runOnUiThread(UiActionTask2(activity, index, loadKey, 1))
            } else {
              val configuration: MediaItem.SubtitleConfiguration =
                SubtitleFetcher.toSubtitleConfiguration(activity.applicationContext, fetched)
              val subtitle: Subtitle = ExternalSubtitleLoader.loadExternalSubtitle(activity.applicationContext, configuration)
              activity.runOnUiThread(
                SubtitleLoadedTask(activity, index, loadKey, fetched, configuration, subtitle, 1)
              )
            }
          } catch (e: Exception) {
            activity.runOnUiThread(UiActionTask2(activity, index, loadKey, 2))
          }
        } finally {
          // Runs on every exit, including the early return for an inactive request, so the UI is
          // always told this subtitle load has ended.
          activity.runOnUiThread(SerieUpdateTask(activity, index, 11))
        }
      }
    }
  }
}
