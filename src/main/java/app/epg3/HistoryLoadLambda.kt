/*
 * Runs as a coroutine block that either clears the channel history (mode 0) or loads it and mounts
 * it in the history side panel (any other mode). Both paths run HistoryFetchTask on Dispatchers.IO
 * and cast its untyped result. When the coroutine resumes, they check that the fragment still
 * shows the captured playlist and channel, and that the overlay views exist, before touching any
 * UI. The fragment's channelHistoryAdapter is state shared between the paths. The clear path
 * releases it and sets it to null. The load path releases the old adapter, installs a new one and
 * passes it to a delayed DeferredTask.
 */
package app.epg3

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.playback.PlaybackParams
import app.playback.PlayerOverlayViews
import app.playback.RecyclerFocusHelper
import app.playback.SidePanelViews
import app.playback.StickyScrollCallback
import app.tasks.DeferredTask
import app.ui.PanelViewUtils
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.utils.StickyLinearLayoutManager
import com.albevo.wavetvplayer.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import util.PlaybackState

// Bloc asynchrone du panneau d'historique : mode 0 = effacement de l'historique,
// autre mode = chargement et affichage de la liste d'historique.
class HistoryLoadLambda(
    val fragment: EpgFragment,
    val playlistId: Long,
    val channel: PlaybackParams,
    val context: Context,
    val forceRefresh: Boolean,
    val timestamp: Long,
    val mode: Int,
) : suspend (CoroutineScope) -> Unit {
    /**
     * The scope argument is unused. Only mode 0 selects the clear path; every other value, such as
     * 1 or -1, loads the list.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        when (mode) {
            0 -> renderRecordedMode(fragment, playlistId, channel, context, forceRefresh, timestamp)
            else -> renderProgramMode(fragment, playlistId, channel, context, forceRefresh, timestamp)
        }
    }

    // -------------------------------------------------------------------------
    // Mode 0 : résultat de l'effacement de l'historique (null = erreur technique).
    // -------------------------------------------------------------------------
    private suspend fun renderRecordedMode(
        epgFragment: EpgFragment,
        capturedPlaylistId: Long,
        channel: PlaybackParams,
        context: Context,
        forceRefresh: Boolean,
        timestamp: Long,
    ) {
        // The fetch runs with task mode 0, and its result is cast to Boolean?, so null, true and
        // false are three separate outcomes below.
        val result = withContext(
            Dispatchers.IO,
            HistoryFetchTask(epgFragment, context, forceRefresh, timestamp, 0),
        ) as Boolean?

        if (!epgFragment.isStillCurrent(capturedPlaylistId, channel)) return
        // The playlist or channel may have changed during the IO switch, so a stale result is
        // dropped. A missing overlay or holder also ends the block silently, without closing the
        // panel.
        val h = epgFragment.overlay ?: return
        val views = h.overlayHolder as PlayerOverlayViews? ?: return

        when {
            // null = erreur technique → fermer le panneau.
            result == null -> {
                epgFragment.closeHistoryPanel(views)
            }
            // On true, the recycler loses its key listener and adapter before the adapter is
            // released, so the list keeps no reference to it.
            result -> {
                epgFragment.showToast(R.string.toast_historique_effac)
                views.channelHistoryLayout?.findViewById<RecyclerView?>(R.id.historyRecyclerView)
                    ?.let { rv ->
                        rv.setOnKeyListener(null)
                        rv.adapter = null
                    }
                epgFragment.channelHistoryAdapter?.release()
                epgFragment.channelHistoryAdapter = null
                epgFragment.panelHelper.setVisibleAnimated(views, true, HistoryClearedCallback(epgFragment, 0))
            }
            else -> {
                // On false, only a toast is shown and the panel is left as it is.
                epgFragment.showToast(R.string.toast_erreur_lors_du_chargement_de_lhistorique)
            }
        }
    }

    // -------------------------------------------------------------------------
    // Autre mode : chargement de la liste d'historique puis montage du panneau.
    // -------------------------------------------------------------------------
    private suspend fun renderProgramMode(
        epgFragment: EpgFragment,
        capturedPlaylistId: Long,
        channel: PlaybackParams,
        context: Context,
        forceRefresh: Boolean,
        timestamp: Long,
    ) {
        // This is the same fetch with task mode 1. The unchecked cast does not verify element
        // types; a wrong element type would only fail later, when an item is read.
        @Suppress("UNCHECKED_CAST")
        val items = withContext(
            Dispatchers.IO,
            HistoryFetchTask(epgFragment, context, forceRefresh, timestamp, 1),
        ) as List<ProgramProgress>?

        if (!epgFragment.isStillCurrent(capturedPlaylistId, channel)) return
        // A stale result or missing views end the block here, as in the clear path.
        val h = epgFragment.overlay ?: return
        val views = h.overlayHolder as PlayerOverlayViews? ?: return
        // When history is not allowed for this context, the panel closes whatever was fetched.
        if (!EpgFragment.isHistoryAllowed(context)) {
            epgFragment.closeHistoryPanel(views)
            return
        }
        // Null and an empty list both close the panel; only null also shows the error toast.
        if (items == null) {
            // Erreur technique → fermer plutôt qu'afficher une liste vide.
            epgFragment.showToast(R.string.toast_erreur_lors_du_chargement_de_lhistorique)
            epgFragment.closeHistoryPanel(views)
            return
        }
        if (items.isEmpty()) {
            epgFragment.closeHistoryPanel(views)
            return
        }
        // With the panel disabled, the block returns without closing the panel or showing a toast.
        if (!EpgFragment.isHistoryPanelEnabled()) return
        val ctx = epgFragment.context ?: return

        // The previous adapter is released before it is replaced, so the fragment holds at most
        // one live history adapter.
        epgFragment.channelHistoryAdapter?.release()
        val adapter = ChannelHistoryAdapter(ctx).apply {
            active = false
            setOnChannelHistoryItemClickListener(EpgPlayerListener(epgFragment, channel))
            logoLoader = EpgPlayerListener(epgFragment, channel)
            setChannels(items)
        }
        epgFragment.channelHistoryAdapter = adapter

        val manager = StickyLinearLayoutManager()
        manager.setOrientation(1)
        manager.setAnchorFraction(0.38f)
        manager.stickyEnabled = true
        val panelHelper = epgFragment.panelHelper
        val keyListener = HistoryKeyListener(epgFragment, 0)
        // Position à focaliser : juste après l'entrée courante, sinon 1 (0 si liste vide).
        val currentIndex = items.indexOfFirst { PlaybackState.isCurrentChannel(it.channel.sourceId, it.channel.id) }
        // If the current channel is at index 2, focus goes to position 3. If no item matches,
        // focus goes to 1.
        val focusPosition = if (currentIndex >= 0) currentIndex + 1 else if (items.isNotEmpty()) 1 else 0

        val historyLayout = views.channelHistoryLayout
        // Rendering needs both the history layout and a recycler view inside it; otherwise
        // rendered stays false.
        val panel = if (historyLayout == null) null else SidePanelViews(historyLayout, 1)
        val recyclerView = panel?.recyclerView
        val rendered: Boolean
        if (panel != null && recyclerView != null) {
            panelHelper.resetPanel(panel)
            // The identity checks only reassign when the value differs, because setting an adapter
            // again makes the recycler rebind its contents.
            if (recyclerView.layoutManager !== manager) {
                recyclerView.layoutManager = manager
            }
            manager.stickyEnabled = true
            if (recyclerView.adapter !== adapter) {
                recyclerView.adapter = adapter
            }
            recyclerView.setHasFixedSize(true)
            recyclerView.itemAnimator = null
            recyclerView.isFocusable = true
            recyclerView.isFocusableInTouchMode = false
            recyclerView.isClickable = true
            // The recycler takes focus itself only when none of its children wants it.
            recyclerView.descendantFocusability = ViewGroup.FOCUS_AFTER_DESCENDANTS
            recyclerView.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_AUTO
            // This is the listener that the clear path removes.
            recyclerView.setOnKeyListener(keyListener)
            recyclerView.visibility = View.VISIBLE
            panel.emptyMessageView?.visibility = View.GONE
            panel.loadingIndicator?.visibility = View.GONE
            PanelViewUtils.linkFocus(panel.panelRoot, recyclerView)
            RecyclerFocusHelper.scheduleScroll(recyclerView, focusPosition, StickyScrollCallback(manager, 1))
            rendered = true
        } else {
            rendered = false
        }

        if (rendered) {
            // After rendering, DeferredTask with code 29 receives the adapter and views and runs
            // 180 ms later on the overlay root.
            views.root.postDelayed(DeferredTask(epgFragment, adapter, views, 29), 180L)
        } else {
            // Rendu impossible : libérer l'adapter créé ci-dessus.
            adapter.release()
            // The field is cleared only if it still points to this adapter, so an adapter
            // installed meanwhile is kept.
            if (epgFragment.channelHistoryAdapter === adapter) epgFragment.channelHistoryAdapter = null
        }
        // The controller is told the outcome whether the panel rendered or not.
        epgFragment.sidePanelController().setHistoryVisible(rendered)
    }
}
