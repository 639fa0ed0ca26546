// Kinds of DispatchTask that nothing in this tree builds and that cannot compile here (classes that exist nowhere / private library members / another version of the screen); set apart as they are, out of the build.
package app.tasks

import app.epg3.FavoritesAdapter
import app.overlay.FocusTracker
import app.playback.PlayerOverlayViews
import com.google.firebase.firestore.local.SQLiteDocumentOverlayCache
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.VideoPlayerActivity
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

/**
 * Runnable whose kind picks one captured step: target is the object acted on, first and second are
 * the captured values, and index is a list position in kind 2 and a request number in kinds 14 and
 * 24. Kinds other than 2, 6, 14, 15 and 24 do nothing.
 */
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
        // Cleared before any check, so it is cleared whether or not focus moves.
        adapter2.actionExecutor = null
        val recycler = adapter2.recyclerView as RecyclerView
        // Focus moves only if the list is shown, its window has focus, it still holds the captured
        // adapter and the item at index still equals the captured date. For example, if the data
        // changed and index 3 now holds another date, nothing happens.
        if (recycler.isShown()
          && recycler.hasWindowFocus()
          && recycler.adapter === adapter2.episodeDao
          && (adapter2.syncDao as List<*>).getOrNull(index) == date) {
          val focused: View? = recycler.rootView.findFocus()
          // Focus is not taken from another view; it is taken only when nothing has focus or the
          // captured view still has it.
          if (focused == null || focused === view) {
            // A null holder, when that row is not laid out, leaves focus where it is.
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
          // The pending request is cleared first, even when nothing is bound.
          fragment.pendingRequest = null
          val holder = fragment.overlayHolder
          if (holder != null) {
            val views = holder.overlayHolder as PlayerOverlayViews?
            if (views != null) {
              val panel: View? = views.channelNavigatorPanel
              if (panel != null) {
                if (PlaylistPanelController.isPanelVisible(views)) {
                  val generation = fragment.panelStateResolver.panelStateOf(panel)
                  // A request number of 0 accepts any panel state; any other number must equal the
                  // state. The state must also be 3 or 4. For example, request 4 with state 4
                  // binds, request 3 with state 4 does not, and request 0 with state 2 does not.
                  if ((requestSeq == 0 || generation == requestSeq) && (generation == 3 || generation == 4)) {
                    // Without a program, only the channel is bound.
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
        // Acts only while the fragment is still bound to the captured adapter.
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
        // The finally removes loadKey from pendingLoads on every path, including a thrown
        // exception or an empty URL.
        try {
          val streamUrl = activity.resolveStreamUrl()
          // A null or empty URL, or a request number that is no longer current, leaves the film
          // and the player untouched.
          if (!TextUtils.isEmpty(streamUrl) && activity.isCurrentRequest(index)) {
            // The URL is applied to the film and the film becomes current before the kind 17
            // action is posted and playback starts.
            film.applyStreamUrl(streamUrl)
            activity.currentFilm = film
            activity.postToPlayer(PlayerActionTask(activity, index, film, 17))
            activity.startPlayback(index, film, streamUrl)
          }
        } finally {
          pending.remove(loadKey)
        }
      }
    }
  }
}
