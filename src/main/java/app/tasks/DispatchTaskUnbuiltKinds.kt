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

class DispatchTaskUnbuiltKinds(
  @JvmField val target: Any?,
  @JvmField val index: Int,
  @JvmField val first: Any?,
  @JvmField val second: Any?,
  @JvmField val kind: Int
) : java.lang.Runnable {

  override fun run() {
    when (kind) {
      6 -> {
        SQLiteDocumentOverlayCache.a(
          target as SQLiteDocumentOverlayCache, first as ByteArray, index, second as Map<Any?, Any?>
        )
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
