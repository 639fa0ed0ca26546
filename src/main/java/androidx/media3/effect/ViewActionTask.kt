/*
 * Runs one deferred UI action on a target object, chosen by an integer kind, with one integer
 * argument. The task is posted to a view or handler queue, as kind 4 does below, so the action
 * runs later on that queue's thread. run casts target to the type its kind expects. position then
 * serves as an adapter position, scroll offset, progress value, request sequence, series id or
 * transition token, depending on the branch. The task keeps no state of its own; branches read and
 * write their target's fields, and some post further tasks, such as kind 5 from kind 4 or
 * ViewActionRunnable from the fallback branch.
 */
package androidx.media3.effect

import android.support.v4.media.e_2
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.ScrollView
import androidx.media3.exoplayer.audio.AudioRendererEventListener
import androidx.media3.ui.MultiDialogClickListener
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.callbacks.ViewActionRunnable
import app.callbacks2.ChildAttachListener
import app.callbacks2.DialogClickListener
import app.callbacks2.SectionBinding
import app.epg3.ActivityDataSupplier
import app.epg3.AnimatedViewHolder
import app.epg3.ChannelNavigatorAdapter
import app.epg3.EpisodeViewHolder
import app.epg3.GroupAdapterHolder
import app.epg3.GroupItem
import app.epg3.LoadingRunnable
import app.epg3.ProgramListAdapter
import app.epg3.SeriesInfoCache
import app.onboarding.callbacks.IntroPlaylistImportTask
import app.jaldavik.JaldaVik
import app.jalmevan.CloneEvent
import app.jalmevan.CloneManager
import app.sports.DismissDispatcher
import app.ui2.DialogShowAction
import ui.DialogUtils
import app.ui2.MultiTypeAdapter
import com.google.android.material.imageview.ShapeableImageView
import com.google.android.material.sidesheet.SideSheetBehavior
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.albevo.wave_iptv.AppVersionFragment
import com.albevo.wave_iptv.ChannelVisibilityManagementFragment
import com.albevo.wave_iptv.EpgChannelAssignmentCatalogFragment
import com.albevo.wave_iptv.EpgChannelAssignmentEditorFragment
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.EpgSourcesAdvancedActivity
import com.albevo.wave_iptv.FavoriteChannelsFragment
import com.albevo.wave_iptv.FilmDetailsActivity
import com.albevo.wave_iptv.GroupListFragment
import com.albevo.wave_iptv.LoadingActivity
import com.albevo.wave_iptv.PreferencesFragment
import com.albevo.wave_iptv.ProfileSelectionActivity
import com.albevo.wave_iptv.ProgramGuideGridView
import com.albevo.wave_iptv.SettingsActivity
import com.albevo.wave_iptv.onboarding.AppIntroActivity
import com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity
import com.albevo.wave_iptv.ui.dialogs.TechnicalDiagnosticsRowsView
import com.albevo.wavetvplayer.R
import java.lang.ref.Reference
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.ViewCompat
import app.core.PlaylistUtils

/**
 * Deferred UI action: [kind] selects what to do with [target] and [position].
 */
class ViewActionTask(val target: Any, val position: Int, val kind: Int) : Runnable {

    /**
     * Each kind casts target to a different type, so a kind posted with the wrong target throws
     * ClassCastException here. Any kind above 28, and kinds 0, 9, 12 and 26 (set apart in
     * ViewActionTaskUnbuiltKinds), falls through to the SettingsActivity branch.
     */
    override fun run() {
        when (kind) {
            1 -> {
                val h = target as AudioRendererEventListener.EventDispatcher
                // position is passed on unchanged as the new audio session id.
                h.audioSessionIdChanged(position)
            }
            2 -> {
                val c = target as JaldaVik
                val e1 = c.recyclerView
                // Focus moves only while the JaldaVik is active, its selector view holds focus and
                // the overlay is not active; otherwise the task does nothing.
                if (c.isActive() && c.selectorView.hasFocus() && !c.overlay.active) {
                    val layoutManager = e1.getLayoutManager()
                    val view = layoutManager?.findViewByPosition(position)
                    // findViewByPosition returns null when the row at position is not laid out,
                    // for example when scrolled off, so focus falls back to the RecyclerView
                    // itself.
                    if (view != null) {
                        view.requestFocus()
                    } else {
                        e1.requestFocus()
                    }
                }
            }
            3 -> {
                val c = target as SectionBinding
                val unusedFlag = CustomGroupManagementActivity.DEFAULT_FLAG
                val holder = c.recycler.findViewHolderForAdapterPosition(position)
                // hasFocus is also true when a descendant holds focus, so an item that already
                // contains focus is left alone rather than refocused.
                if (holder != null) {
                    val itemView = holder.itemView
                    if (itemView != null && itemView.hasFocus()) {
                        return
                    }
                }
                // A null holder means the position is not laid out, and nothing is focused.
                if (holder != null) {
                    val itemView = holder.itemView
                    if (itemView != null) {
                        itemView.requestFocus()
                    }
                }
            }
            4 -> {
                val c = target as CustomGroupManagementActivity
                val layoutManager = c.contentRecycler.getLayoutManager()
                if (layoutManager != null) {
                    val view2 = layoutManager.findViewByPosition(position)
                    if (view2 != null) {
                        view2.requestFocus()
                    } else {
                        c.contentRecycler.scrollToPosition(position)
                        c.contentRecycler.post(ViewActionTask(layoutManager, position, 5))
                    }
                }
            }
            5 -> {
                val c = target as RecyclerView.LayoutManager
                val unusedFlag = CustomGroupManagementActivity.DEFAULT_FLAG
                // Second stage of kind 4. If the view is still missing, no further attempt is
                // made.
                val view1 = c.findViewByPosition(position)
                if (view1 != null) {
                    view1.requestFocus()
                }
            }
            6 -> {
                val h = target as IntroPlaylistImportTask
                // position is passed on as the loading value for the "live" list of the task's
                // playlist.
                AppIntroActivity.onListLoadingProgress(h.activity, "live", h.playlistName, position, true)
            }
            7 -> {
                val h = target as e_2
                val fut = CloneManager.tracker
                // Identity check: only the object currently held in CloneManager.tracker may
                // publish, so a replaced one is ignored. It also publishes only while CloneManager
                // is running and the tracker is not cancelled.
                if (fut === h) {
                    if (CloneManager.running.get() && !h.isCancelled()) {
                        CloneManager.state.setValue(CloneEvent(2, position))
                    }
                }
            }
            8 -> {
                val v = target as ScrollView
                val unusedRowType = TechnicalDiagnosticsRowsView.DEFAULT_ROW
                // position is the vertical scroll offset in pixels, and x stays at 0.
                v.scrollTo(0, position)
            }
            10 -> {
                val h = target as ResourcesCompat.FontCallback
                // position is handed on as the failure reason code.
                h.onFontRetrievalFailed(position)
            }
            11 -> {
                val f = target as AppVersionFragment
                f.updateProgress(position, true, false)
                // The same position feeds the progress call and is the format argument of the
                // status string.
                f.setStatusText(f.getString(R.string.app_version_download_progress, position))
            }
            13 -> {
                val c = target as ChannelNavigatorAdapter
                // The bounds check drops a position that no longer exists when the task runs. For
                // example, position 5 with 5 items is skipped. A non-null payload makes
                // RecyclerView pass it to the payload-taking onBindViewHolder, so the adapter can
                // update only the selection.
                if (position >= 0 && position < c.getItemCount()) {
                    c.notifyItemChanged(position, "SELECTION_CHANGED")
                }
            }
            14 -> {
                val c = target as ChannelVisibilityManagementFragment
                // The task may run after the fragment was detached, and then nothing is done.
                if (c.isAdded()) {
                    c.tabAdapter.selectTab(position)
                    val layoutManager = c.tabsRecycler.getLayoutManager()
                    val view = layoutManager?.findViewByPosition(position)
                    if (view != null) {
                        view.requestFocus()
                    } else {
                        c.tabsRecycler.requestFocus()
                    }
                }
            }
            15 -> {
                val c = target as EpgChannelAssignmentCatalogFragment
                val rv = c.catalogList
                // This only brings the row into view and does not move focus.
                rv.scrollToPosition(position)
            }
            16 -> {
                val c = target as EpgChannelAssignmentEditorFragment
                val list = c.candidates
                // Here position is a request sequence number, not an index. Only the result for
                // the latest request empties the candidates and shows the toast. For example, with
                // requestSequence at 3, a task posted with 2 does nothing.
                if (position == c.requestSequence) {
                    c.updateCandidateVisibility(false)
                    list.clear()
                    // The same list object, now emptied, is handed to updateCandidates.
                    c.updateCandidates(list)
                    PlaylistUtils.makeWaveToast(c.requireContext(), c.getString(R.string.epg_channel_assignment_dialog_auto_no_candidate), 0).show()
                }
            }
            17 -> {
                val c = target as ProgressBar
                val regex = EpgFragment.REGEX
                // ProgressBar ignores a call that sets its current value. Passing through 0 first
                // makes the second call a real change even when position equals the current
                // progress.
                c.setProgress(0)
                c.setProgress(position)
            }
            18 -> {
                val c = target as ProgramGuideGridView<*>
                val lm = c.getLayoutManager()
                // Only LinearLayoutManager offers scrollToPositionWithOffset. Offset 0 aligns the
                // row with the start edge, and any other layout manager leaves the grid unchanged.
                if (lm is LinearLayoutManager) {
                    lm.scrollToPositionWithOffset(position, 0)
                }
            }
            19 -> {
                val c = target as EpgSourcesAdvancedActivity
                val z = c.sourceEntries
                // The bounds check guards against a stale index, such as a second removal of the
                // last row. renumberSources runs before the notifications, so rebound rows show
                // the new numbers. Every row from position onward shifts up by one and is rebound.
                // For example, with 5 entries, removing index 2 leaves size 4, so the range starts
                // at 2 with count 2.
                if (position >= 0 && position < z.size) {
                    z.removeAt(position)
                    c.renumberSources()
                    c.adapter.notifyItemRemoved(position)
                    c.adapter.notifyItemRangeChanged(position, z.size - position)
                    c.updateEmptyState()
                }
            }
            20 -> {
                val h = target as MultiTypeAdapter
                // The adapter's owner must be a FavoriteChannelsFragment, or the cast throws.
                val f = h.owner as FavoriteChannelsFragment
                val vh0 = f.recyclerView.findViewHolderForAdapterPosition(position)
                if (vh0 != null) {
                    vh0.itemView.requestFocus()
                }
            }
            21 -> {
                val a = target as FilmDetailsActivity
                val vh0 = a.actionsList.findViewHolderForAdapterPosition(position)
                if (vh0 != null) {
                    vh0.itemView.requestFocus()
                }
            }
            22 -> {
                val cl = target as ChildAttachListener
                val holderTarget = cl.onChildViewAttachedToWindow as AnimatedViewHolder
                // The holder receives position, an offset of 0 and its own animateFocus flag.
                holderTarget.scrollAndFocus(position, 0, holderTarget.animateFocus)
            }
            23 -> {
                val c = target as GroupListFragment
                // Opens a rename dialog for the group at position, but only when the fragment
                // reports its view ready and the index is in range.
                if (c.isViewReady()) {
                    val g = c.items
                    if (position >= 0 && position < g.size) {
                        val item = g[position] as GroupItem
                        // Reorder mode is left before the dialog opens.
                        if (c.reorderMode) {
                            c.exitReorderMode(true)
                        }
                        // getContext is null once the fragment is detached, and requireContext
                        // below would then throw, so this check comes first.
                        if (c.getContext() != null) {
                            val lInflater = LayoutInflater.from(DialogUtils.themedContext(0, c.requireContext()))
                            val dialogView = lInflater.inflate(R.layout.dialog_custom_group_text_input, null)
                            val textInputLayout = dialogView.findViewById<TextInputLayout>(R.id.dialogInputLayout)
                            val textInputEditText = dialogView.findViewById<TextInputEditText>(R.id.dialogInputEditText)
                            val currentName = item.name
                            textInputLayout?.hint = c.getString(R.string.custom_groups_dialog_name_hint)
                            if (textInputEditText != null) {
                                textInputEditText.setText(currentName)
                                // The cursor is placed after the prefilled name. A null text gives
                                // position 0.
                                textInputEditText.setSelection(textInputEditText.getText()?.length ?: 0)
                            }

                            // The positive button is registered with a null listener. The edit
                            // text, current name and item are handed to DialogShowAction when the
                            // dialog is created.
                            val b = DialogUtils.builder(c.requireContext())
                                .setTitle(c.getString(R.string.dialog_renommer_le_groupe))
                                .setView(dialogView)
                                .setNegativeButton(R.string.text_annuler, MultiDialogClickListener(c, textInputEditText, 24))
                                .setPositiveButton(R.string.btn_renommer, null)

                            // The restore-original-name button appears only for groups already
                            // marked as renamed.
                            if (item.renamed) {
                                b.setNeutralButton(R.string.button_group_restore_original_name, DialogClickListener(c, item, textInputEditText, 5))
                            }

                            val dialog = DialogUtils.createDialog(b, DialogShowAction(c, textInputEditText, currentName, item, 2))
                            // The dismiss handler is attached before show, so a dismissal is
                            // always delivered to it.
                            DialogUtils.setOnDismiss(dialog, DismissDispatcher(c, textInputEditText, 12))
                            dialog.show()
                        }
                    }
                }
            }
            24 -> {
                val c = target as GroupAdapterHolder
                // Same guard as kind 13: stale positions are skipped, and the payload allows a
                // partial rebind.
                if (position >= 0 && position < c.getItemCount()) {
                    c.notifyItemChanged(position, "SELECTION_CHANGED")
                }
            }
            25 -> {
                val c = target as LoadingActivity
                val requestOptions = LoadingActivity.REQUEST_OPTIONS
                // Prefetches backdrop and poster for series id position, waiting at most 2
                // seconds, on whatever thread runs this task. On success, timeout or any other
                // exception, the next intent gets serieId and the same LoadingRunnable is posted.
                // A failed prefetch therefore never blocks navigation, and timed-out futures are
                // not cancelled.
                try {
                    val fd = SeriesInfoCache.getInstance(c)
                    val s1 = fd.getBackdropUrl(position)
                    fd.syncVersion()
                    val s2: String?
                    synchronized(fd.lock) {
                        s2 = fd.stringCache.get("poster_$position") as String?
                    }
                    val list = ArrayList<CompletableFuture<*>>()
                    // A backdrop of "[]" counts as absent, like null or empty. The poster is
                    // fetched only when it differs from the backdrop, so one URL is never
                    // requested twice.
                    if (!s1.isNullOrEmpty() && s1 != "[]") {
                        list.add(CompletableFuture.supplyAsync(ActivityDataSupplier(c, s1, 3), c.executor))
                    }
                    if (!s2.isNullOrEmpty() && s2 != s1) {
                        list.add(CompletableFuture.supplyAsync(ActivityDataSupplier(c, s2, 0), c.executor))
                    }
                    // allOf over an empty array completes at once, so with no URLs there is no
                    // wait. A TimeoutException after 2 seconds lands in the catch.
                    CompletableFuture.allOf(*list.toTypedArray()).get(2, TimeUnit.SECONDS)
                    c.nextIntent.putExtra("serieId", position)
                    c.handler.post(LoadingRunnable(c, 1))
                } catch (e1: Exception) {
                    c.nextIntent.putExtra("serieId", position)
                    c.handler.post(LoadingRunnable(c, 1))
                }
            }
            27 -> {
                val c = target as ProfileSelectionActivity
                // Focus prefers the avatar image inside the profile row and falls back to the row
                // itself. Nothing happens when the row is not laid out.
                val view1 = c.profilesRecyclerView.getLayoutManager()?.findViewByPosition(position)
                if (view1 != null) {
                    val view2: View? = view1.findViewById<ShapeableImageView>(R.id.ivProfileAvatar)
                    if (view2 != null) {
                        view2.requestFocus()
                    } else {
                        view1.requestFocus()
                    }
                }
            }
            28 -> {
                val c = target as ProgramListAdapter
                val progress = position
                // Here position is a progress value, not an index; the row to update is the
                // adapter's liveIndex.
                val c1 = c.liveIndex
                var n: View? = c.firstItemView
                // Walk up the parents until the enclosing RecyclerView is found
                while (n != null && n !is RecyclerView) {
                    val parent = n.parent
                    n = parent as? View
                }
                // If firstItemView is null or not inside any RecyclerView, the walk ends at null
                // and no row is updated.
                val view1 = n as? RecyclerView
                val holder = if (view1 != null) view1.findViewHolderForAdapterPosition(c1) else null
                // Only an EpisodeViewHolder carries the bar and status view. For example, progress
                // 42 sets the bar to 42 and the text to "42%".
                if (holder != null && holder is EpisodeViewHolder) {
                    val progressBar = holder.progressBar
                    if (progressBar != null) {
                        progressBar.setProgress(progress)
                    }
                    val statusView = holder.statusView
                    if (statusView != null) {
                        statusView.setText("$progress%")
                    }
                }
            }
            else -> {
                // Closes the subtitles overlay.
                val c = target as SettingsActivity
                val fragmentManager = c.fragmentManager
                val i0: androidx.fragment.app.Fragment? = if (fragmentManager != null) {
                    fragmentManager.findFragmentByTag("open_subtitles_settings_panel")
                } else {
                    null
                }
                // position is a transition token. The task acts only if it still equals
                // transitionToken, so a close posted before a newer transition is dropped.
                if (position != c.transitionToken) {
                    return
                }
                // While the open_subtitles_settings_panel fragment is attached and not being
                // removed, the overlay stays open.
                if (i0 != null && i0.isAdded() && !i0.isRemoving()) {
                    return
                }
                val view1 = c.settingsOverlayContainer
                if (view1 != null && c.subtitlesPanelOpen) {
                    // The token is bumped before anything else, so any other task carrying the old
                    // value becomes stale. For example, a task posted with 4 matches and moves the
                    // token to 5, and a second task with 4 then returns early.
                    c.transitionToken += 1
                    c.subtitlesPanelOpen = false
                    view1.clearFocus()
                    view1.setVisibility(View.GONE)
                    view1.setFocusable(false)
                    view1.setFocusableInTouchMode(false)
                    // The hidden overlay and all its descendants are also removed from
                    // accessibility.
                    view1.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS)
                    val view2 = c.settingsContentPanel
                    if (view2 is ViewGroup) {
                        // The content panel and nav view get back the focus and accessibility
                        // values kept in the saved fields.
                        view2.setDescendantFocusability(c.savedContentDescendantFocus)
                        view2.setImportantForAccessibility(c.savedContentImportance)
                    }
                    val y = c.navView
                    if (y != null) {
                        y.setDescendantFocusability(c.savedNavDescendantFocus)
                        c.navView.setImportantForAccessibility(c.savedNavImportance)
                        c.navView.setFocusable(c.savedNavFocusable)
                        c.navView.setFocusableInTouchMode(c.savedNavFocusableTouch)
                    }
                    // An added PreferencesFragment is refreshed and asked to restore its focus
                    // before the saved view is tried.
                    val i0_1 = c.getCurrentContentFragment()
                    if (i0_1 is PreferencesFragment) {
                        val fragment = i0_1
                        if (fragment.isAdded()) {
                            fragment.refreshPanel()
                            fragment.restoreFocus()
                        }
                    }
                    val s0: Reference<*>? = c.savedFocusRef
                    // The saved reference is cleared before use, so it is consumed at most once.
                    c.savedFocusRef = null
                    var view: View? = null
                    if (s0 != null) {
                        view = s0.get() as View?
                    }
                    // The saved view gets focus only if it is still shown, enabled, focusable and
                    // attached. The request is posted, and returning here skips the fallback.
                    if (view != null && view.isShown() && view.isEnabled() && view.isFocusable()) {
                        if (view.isAttachedToWindow()) {
                            view.post(ViewActionRunnable(view, 12))
                            return
                        }
                    }
                    // Fallback: the topmost focusable view in the preferences fragment's root
                    // receives a posted focus request. Nothing happens if there is none.
                    if (i0_1 is PreferencesFragment) {
                        val fragment = i0_1
                        val root = fragment.getView()
                        if (root != null) {
                            val view3 = SettingsActivity.findTopmostFocusable(root)
                            if (view3 != null) {
                                view3.post(ViewActionRunnable(view3, 12))
                            }
                        }
                    }
                }
            }
        }
    }
}
