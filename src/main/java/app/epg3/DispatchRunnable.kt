/*
 * Each type code runs one small action on target: it moves focus, refreshes an adapter, resets a
 * view, sets a flag, clears a mapping, or forwards to a callback the target holds. The action runs
 * synchronously on the thread that calls run, and nothing is returned. Type 13 does the most work.
 * It walks the visible rows of the search results grid and starts a detail fetch for each film
 * that needs one.
 */
package app.epg3

import android.content.Context
import android.widget.NumberPicker
import android.view.View
import androidx.media3.exoplayer.source.preload.BackgroundTask
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import anim.AnimatorEndListener
import app.callbacks.ScrollDispatcher
import app.misc.MultiRoleHandler
import playlistui.DelayedSelector
import app.timeshift.DeferredAction
import account.SessionManager
import com.albevo.wave_iptv.EpgChannelAssignmentActivity
import com.albevo.wave_iptv.FavoriteChannelsFragment
import com.albevo.wave_iptv.FilmEntity
import com.albevo.wave_iptv.FilmsActivity
import com.albevo.wave_iptv.GlobalSearchActivity
import com.albevo.wave_iptv.GroupListFragment
import com.albevo.wave_iptv.GroupVisibilityFragment
import com.albevo.wave_iptv.PlaylistGeneralFragment
import com.albevo.wave_iptv.ProgramGuideRowGridView
import com.albevo.wave_iptv.QRConnectionFragment
import com.albevo.wave_iptv.StaticMenuPreferencesFragment
import com.albevo.wave_iptv.SynopsisAutoScrollView
import com.albevo.wave_iptv.ui.views.PreviewDotsLoadingView
import com.albevo.wave_iptv.utils.StickyLinearLayoutManager
import com.albevo.wavetvplayer.R
import kotlin.jvm.internal.Ref

// Shared Runnable for many small posted actions; `type` selects the action run on `target`.
class DispatchRunnable(@JvmField val target: Any, @JvmField val type: Int) : Runnable {
    override fun run() {
        // Any type outside 0 to 28, and types 6 and 21 (set apart in DispatchRunnableUnbuiltKinds), lands in
        // the else branch, so the target there must be a SynopsisAutoScrollView. A target that does
        // not match its type throws ClassCastException when the action runs.
        when (type) {
            // The user id and playlist id are read now and passed, with the application context,
            // to a BackgroundTask of kind 2 queued on the activity's shared prepareExecutor.
            0 -> {
                val outer = target as EpgChannelAssignmentActivity
                val context: Context = outer.applicationContext
                val inboundHandle = outer.userId
                val outboundHandle = outer.playlistId
                EpgChannelAssignmentActivity.prepareExecutor.execute(
                    BackgroundTask(2, inboundHandle, outboundHandle, context)
                )
            }
            1 -> {
                (target as FullscreenPlaybackAction).invoke()
            }
            2 -> {
                val outer = target as PreviewDotsLoadingView
                // Alpha is reset to 1 after hiding, so the view is fully opaque the next time it
                // is made visible.
                outer.setVisibility(View.GONE)
                outer.setAlpha(1f)
            }
            3 -> {
                (target as Function0<*>).invoke()
            }
            4 -> {
                (target as DeferredAction).invoke()
            }
            5 -> {
                val holder = target as Ref.BooleanRef
                // Sets the shared flag so that code holding the same Ref sees true.
                holder.element = true
            }
            7 -> {
                val outer = target as FavoriteChannelsFragment
                // findViewHolderForAdapterPosition returns null when row 0 is not laid out, and
                // then no focus is requested.
                val vh = outer.recyclerView.findViewHolderForAdapterPosition(0)
                if (vh != null) {
                    vh.itemView.requestFocus()
                }
            }
            8 -> {
                val outer = target as FavoritesManager
                val sm = SessionManager.getInstance(outer.context)
                // observeForever is not bound to a lifecycle, so both observers stay registered
                // until removed; RefreshObserver kind 0 follows the user id and kind 1 the
                // playlist id, and running this type twice registers duplicates.
                sm.activeUserIdLive.observeForever(RefreshObserver(outer, 0))
                sm.activePlaylistIdLive.observeForever(RefreshObserver(outer, 1))
            }
            9 -> {
                val outer = target as StickyLinearLayoutManager
                outer.scrollSuppressed = false
            }
            10 -> {
                val outer = target as AnimatorEndListener
                val activity = outer.target as FilmsActivity
                // Nothing is refreshed while autoRestore or isActive is true; otherwise the films
                // are refreshed before the menu layout is updated.
                if (activity.autoRestore || activity.isActive) return
                activity.refreshFilms()
                activity.updateMenuLayout()
            }
            11 -> {
                val outer = target as EdgeFadeDecoration
                // When the reference no longer yields a RecyclerView, no invalidate happens.
                val recyclerView = outer.viewRef.get() as RecyclerView?
                recyclerView?.invalidate()
            }
            12 -> {
                val outer = target as FilmViewHolder
                outer.nameView.setSelected(true)
            }
            13 -> {
                val wrapper = target as ScrollDispatcher
                val outer = wrapper.target as GlobalSearchActivity
                // When scroll updates are suppressed the whole scan is skipped, but
                // pendingRunnable is still cleared below.
                if (!outer.scrollUpdatesSuppressed) {
                    val recycler = outer.resultsRecycler
                    // The scan runs only when the recycler, adapter and layout manager exist and
                    // the layout manager is a GridLayoutManager.
                    if (recycler != null && outer.resultsAdapter != null && recycler.layoutManager != null
                        && outer.resultsRecycler.layoutManager is GridLayoutManager
                    ) {
                        val gridLayoutManager: LinearLayoutManager =
                            outer.resultsRecycler.layoutManager as GridLayoutManager
                        val firstVisible =
                            gridLayoutManager.findFirstVisibleItemPosition()
                        val lastVisible = gridLayoutManager.findLastVisibleItemPosition()
                        // Either position is -1 when no item is visible, and then nothing is
                        // fetched.
                        if (firstVisible != -1 && lastVisible != -1) {
                            var i = firstVisible
                            while (i <= lastVisible) {
                                val adapter = outer.resultsAdapter!!
                                val loadedKeys = adapter.loadedKeys
                                val fetchingKeys = adapter.fetchingKeys
                                val items = adapter.items
                                // The index is checked against the current item list, so a visible
                                // position beyond its end is skipped, and a disabled adapter
                                // fetches nothing.
                                if (adapter.enabled && i >= 0 && i < items.size) {
                                    val item = items[i]
                                    if (item is FilmEntity) {
                                        val film = item
                                        val filmKey = adapter.itemKey(film)
                                        val needsFetch = adapter.needsFilmDetails(film)
                                        val alreadyFetching = fetchingKeys.contains(filmKey)
                                        val alreadyLoaded = loadedKeys.contains(filmKey)
                                        // A fetch starts only when the film lacks details and its
                                        // key is neither being fetched nor already loaded, so
                                        // repeated scroll passes over the same rows do not fetch
                                        // the same film twice.
                                        if (needsFetch && !alreadyFetching && !alreadyLoaded) {
                                            adapter.fetchFilmDetails(film, filmKey)
                                        }
                                    } else if (item is SearchResult) {
                                        val result = item
                                        // Only search results whose type equals "film" ignoring
                                        // case, such as "FILM", and whose payload is a FilmEntity,
                                        // are checked the same way as direct FilmEntity items.
                                        if ("film".equals(result.type, ignoreCase = true)) {
                                            val resultData = result.payload
                                            if (resultData is FilmEntity) {
                                                val film = resultData
                                                val filmKey = adapter.itemKey(film)
                                                val needsFetch = adapter.needsFilmDetails(film)
                                                val alreadyFetching = fetchingKeys.contains(filmKey)
                                                val alreadyLoaded = loadedKeys.contains(filmKey)
                                                if (needsFetch && !alreadyFetching && !alreadyLoaded) {
                                                    adapter.fetchFilmDetails(film, filmKey)
                                                }
                                            }
                                        }
                                    }
                                }
                                i++
                            }
                        }
                    }
                }
                // Cleared on every path, whether the scan ran, was suppressed or found no
                // recycler.
                outer.pendingRunnable = null
            }
            14 -> {
                SearchSectionItemAdapter.refreshIfLanguageChanged(target as SearchSectionItemAdapter)
            }
            15 -> {
                (target as GuideChannelAdapter).notifyDataSetChanged()
            }
            16 -> {
                val outer = target as FilmsGroupListAdapter
                // With an empty group list no change is sent; otherwise every row from 0 to size -
                // 1 is redrawn.
                if (outer.groups.size > 0) {
                    outer.notifyItemRangeChanged(0, outer.groups.size)
                }
            }
            17 -> {
                val wrapper = target as MultiRoleHandler
                val outer = wrapper.target as GroupListFragment
                val rv = outer.recyclerView
                val focused = rv.focusedChild
                // Focus goes to the child that already has it, else to the first child, and when
                // the list has no children, to the RecyclerView itself.
                if (focused != null) {
                    focused.requestFocus()
                } else {
                    if (rv.childCount > 0) {
                        val child = rv.getChildAt(0)
                        if (child != null) {
                            child.requestFocus()
                        }
                    } else {
                        rv.requestFocus()
                    }
                }
            }
            18 -> {
                val outer = target as GroupAdapterHolder
                val rv = outer.recyclerView
                if (rv == null) {
                    // A missing RecyclerView is reported as unfocused.
                    outer.onFocusChanged(false)
                } else {
                    outer.onFocusChanged(rv.hasFocus())
                }
            }
            19 -> {
                val outer = target as GroupVisibilityFragment
                if (outer.tabRecyclerView.childCount > 0) {
                    outer.tabRecyclerView.getChildAt(0).requestFocus()
                }
                // The state becomes 1 and the help text is updated even when there is no tab child
                // to focus.
                outer.listState = 1
                outer.updateHelpText()
            }
            20 -> {
                val outer = target as PlaylistGeneralFragment
                outer.activeProfileSelector.requestFocus()
            }
            22 -> {
                val picker = target as NumberPicker
                picker.requestFocus()
            }
            23 -> {
                val outer = target as ChannelRowHolder
                val recycler = outer.rowGrid
                ProgramGuideRowGridView.runDeferredUpdate(recycler)
            }
            24 -> {
                val outer = target as QRConnectionFragment
                // Listening stops before the timeout message is shown, and the message is skipped
                // when the status view is null.
                outer.stopListening()
                val qrStatusText = outer.qrStatusText
                qrStatusText?.setText(R.string.qr_status_timeout)
            }
            25 -> {
                (target as CallbackDispatcher).assignMapping(null)
            }
            26 -> {
                (target as CallbackDispatcher).assignPlayerMapping(null)
            }
            27 -> {
                (target as DelayedSelector).fire()
            }
            28 -> {
                val outer = target as StaticMenuPreferencesFragment
                outer.focusPreviousTab()
            }
            else -> {
                // SynopsisAutoScrollView: re-run its layout listener if one is attached.
                val outer = target as SynopsisAutoScrollView
                val listener = outer.layoutListener
                listener?.onGlobalLayout()
            }
        }
    }
}
