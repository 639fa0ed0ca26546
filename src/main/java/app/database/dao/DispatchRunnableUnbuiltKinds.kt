// Kinds of DispatchRunnable that nothing in this tree builds and that cannot compile here (classes that exist nowhere / private library members / another version of the screen); set apart as they are, out of the build.
package app.database.dao

import androidx.concurrent.futures.k
import androidx.media3.exoplayer.hls.HlsInterstitialsAdsLoader
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.firebase.crashlytics.internal.metadata.UserMetadata
import com.google.firebase.firestore.core.FirestoreClient
import com.google.firebase.firestore.core.Query
import android.view.View
import androidx.fragment.app.h_2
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
import app.epg3.GroupListAdapter2
import ui.GuideSelection
import ui.HeaderFocusInfo

/**
 * Kinds 1, 5, 6, 16-20, 27 and 28 of [DispatchRunnable], with the same five slots (see /work/cp/s9/w59-4b-notes.md).
 */
class DispatchRunnableUnbuiltKinds(val action: Int, val target: Any?, val value: Any?, val extra: Any?, val extra2: Any?) : Runnable {
    private fun checkFilmAvailability() {
        val activity = target as FilmsActivity
        val group = value
        val groupTitle = extra as String
        val tile = extra2 as FilmTile
        // Any exception counts as "no films", so the tile receives false instead of an error.
        val hasFilms = try {
            activity.loadFilms(group, groupTitle).isNotEmpty()
        } catch (_: Exception) {
            false
        }
        activity.runOnUiThread(h_2(activity, tile, hasFilms, 11))
    }

    private fun updateListOnUiThread() {
        val activity = target as FilmsActivity
        val group = value
        val groupTitle = extra as String
        val anchor = extra2 as View
        var failed: Boolean
        var list: List<Any?>
        // On failure the UI task gets an empty list with failed = true, so an empty result and an
        // error stay distinguishable.
        try {
            list = activity.loadFilms(group, groupTitle)
            failed = false
        } catch (_: Exception) {
            list = emptyList<Any>()
            failed = true
        }
        activity.runOnUiThread(FilmListResult(activity, group, anchor, failed, list, groupTitle))
    }

    override fun run() {
        when (action) {
            1 -> HlsInterstitialsAdsLoader.f(target as HlsInterstitialsAdsLoader, value, extra as String, extra2 as k)
            // Kinds 5-6: library-internal lambdas (Crashlytics user metadata, Firestore client)
            // with no public API to call.
            5 -> UserMetadata.c(target as UserMetadata, value as String, extra as Map<*, *>, extra2 as List<*>)
            6 -> FirestoreClient.k(target as FirestoreClient, value as Query, extra as List<*>, extra2 as TaskCompletionSource<*>)
            16 -> {
                val fragment = target as EpgFragment
                val adapter = value as GroupListAdapter2
                val selection = extra as GuideSelection
                val views = extra2 as GuideViews
                // Ignored when the adapter has since been replaced, which keeps a deferred restore
                // from touching a newer list. Any negative position clears the selection and
                // scrolls to -1.
                if (fragment.groupAdapter == adapter) {
                    adapter.awaitingRestore = false
                    val position = selection.groupPosition
                    if (position >= 0) {
                        adapter.select(position)
                    } else {
                        adapter.select(-1)
                    }
                    val view = views.listsContainer?.findViewById<RecyclerView>(R.id.groupsRecyclerView)
                    EpgFragment.scrollToPosition(view, position.takeIf { it >= 0 } ?: -1)
                }
            }
            17 -> {
                val fragment = target as EpgFragment
                val adapter = value as ChannelNavigatorAdapter
                val selection = extra as GuideSelection
                val views = extra2 as GuideViews
                // Same stale-adapter guard as the group list. A null group stores -1 as groupId.
                if (fragment.channelAdapter == adapter) {
                    val group = selection.group
                    val position = selection.channelPosition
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
            18 -> {
                val fragment = target as EpgFragment
                val retryRef = value as Ref.ObjectRef<Runnable?>
                val view = extra as View
                val views = extra2 as GuideViews
                // The retry must be assigned before this runs, or this throws.
                val retry = retryRef.element
                    ?: throw UninitializedPropertyAccessException("lateinit property retry has not been initialized")
                // Acts only if this retry is still the pending one. Both fields are cleared before
                // focus is restored. Visibility 8 is View.GONE.
                if (fragment.focusRetry === retry) {
                    fragment.focusRetry = null
                    fragment.focusRetryTarget = null
                    if (view.visibility != 8 && view.isAttachedToWindow && fragment.canTakeFocus(null)) {
                        fragment.restoreListFocus(views, false)
                    }
                }
            }
            19 -> {
                val grid = target as ProgramGuideGridView<*>
                val fragment = value as EpgFragment
                val focusInfo = extra as HeaderFocusInfo
                val fallback = extra2 as View
                // Moves focus to the header only once the grid cannot scroll further up. A missing
                // header target falls back to the given view.
                if (!grid.canScrollVertically(-1)) {
                    val headerView = EpgFragment.headerTargetFor(focusInfo)
                    val targetView = headerView ?: fallback
                    EpgFragment.focusHeader(fragment, targetView, "EPG_UP_toHeader(deferred)")
                }
            }
            20 -> {
                val fragment = target as EpgFragment
                val retryRef = value as Ref.ObjectRef<Runnable?>
                val view = extra as View
                val reason = extra2 as String
                val retry = retryRef.element
                    ?: throw UninitializedPropertyAccessException("lateinit property retry has not been initialized")
                // A superseded retry does nothing. A current one is cleared and re-runs readiness
                // only for the same attached view with ready state present.
                if (fragment.readyRetry === retry) {
                    fragment.readyRetry = null
                    if (fragment.isAdded && fragment.getView() === view && fragment.readyState != null) {
                        fragment.onViewReady("readyRetry:$reason")
                    }
                }
            }
            27 -> checkFilmAvailability()
            28 -> updateListOnUiThread()
        }
    }
}
