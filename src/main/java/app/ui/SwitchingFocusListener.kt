/*
 * Handles focus changes for many screens through a single View.OnFocusChangeListener whose integer
 * kind, fixed at construction, picks one branch. Each branch casts the two untyped targets to the
 * pair it expects, so the kind and the pair must be chosen together when the listener is built.
 * Some branches share a mutable holder with the code that created the listener: a Ref.BooleanRef,
 * a Ref.ObjectRef or a one-slot array. The ObjectRef and the array hold a posted Runnable, so a
 * later focus event can cancel it. List branches read the holder's binding position and skip
 * selection work when it is NO_POSITION.
 */
package app.ui

import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView

import androidx.core.widget.NestedScrollView
import androidx.media3.common.video.TaskRunnable
import androidx.recyclerview.widget.RecyclerView

import app.sports.SportsEventMatchGroup
import app.sports.SportsFilterAdapter
import app.sports.SportsGroupAdapter
import app.sports.SportsCenterAdapter

import com.google.android.material.textfield.TextInputEditText
import com.albevo.wave_iptv.ChaineTVEntity
import com.albevo.wave_iptv.EPGEntity
import com.albevo.wave_iptv.EPGGuideActivity
import com.albevo.wave_iptv.EpgChannelAssignmentEditorFragment
import com.albevo.wave_iptv.EpisodeEntity
import com.albevo.wave_iptv.FilmsActivity
import com.albevo.wave_iptv.GroupVisibilityListFragment
import com.albevo.wave_iptv.SerieDetailsActivity
import com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity
import com.albevo.wave_iptv.ui.dialogs.EditEpgSourceDialogFragment
import com.albevo.wavetvplayer.R

import kotlin.jvm.internal.Ref

import app.epg3.GuideChannelViewHolder
import app.epg3.GuideChannelAdapter
import app.epg3.EpisodeCardViewHolder
import app.epg3.EpisodeAdapter
import app.epg3.DispatchRunnable
import app.epg3.SettingsAdapter
import app.epg3.TabViewHolder
import app.epg3.DeferredTargetRunnable
import app.epg3.AssignmentEditorFocusRunnable
import app.epg3.GroupAdapterHolder
import app.epg3.SettingsViewHolder
import app.epg3.ProgressChannelViewHolder
import app.epg3.EpgMiniAdapter
import app.epg3.SimpleViewHolder
import app.epg3.IntArgUiActionTask

import app.grid.PosterViewHolder

import app.callbacks2.ForwardingCallback

import app.callbacks2.ViewFocusTask
import app.ui2.EditFocusRunnable


import app.playback.PlayerOverlayViews
import app.playback.PlayerHolder
import app.playback.MultiTileController

import app.theme2.ThemeHelper


import app.misc.DispatchHolder

import app.ui.adapter.MixedRowAdapter

import app.dispatch.MultiTypeAdapter

import app.ui3.PrivaViaSyncClient

import app.settings.panel.EntryViewHolder
import app.settings.panel.SettingsSectionsPanel

import app.adapters.ProfileViewHolder

// Marker used by the guide for "no time given".
private const val TIME_UNSET = -9223372036854775807L

/**
 * Focus listener shared by many views; [kind] picks the behaviour, [first] and [second] hold its targets.
 */
class SwitchingFocusListener(
    val first: Any,
    val second: Any?,
    val kind: Int
) : View.OnFocusChangeListener {
    // The int argument is not used; this form gives kind 16 (the grid channel listener, set apart in
    // SwitchingFocusListenerUnbuiltKinds).
    constructor(holder: GuideChannelViewHolder, ignored: Int, adapter: GuideChannelAdapter) : this(holder, adapter, 16)

    /**
     * Each kind casts first and second to fixed types, so passing the wrong pair for a kind throws
     * ClassCastException on the first focus change. Any kind outside 0 to 23, and kinds 9, 10, 11,
     * 13, 16 and 21 (set apart in SwitchingFocusListenerUnbuiltKinds), falls into the last branch and must
     * carry a MultiTileController and a PlayerHolder.
     */
    @Suppress("UNCHECKED_CAST")
    override fun onFocusChange(v: View?, isFocused: Boolean) {
        // Only the matched branch runs, and v is asserted non-null only inside the branches that
        // use it.
        when (kind) {
            // Sectioned card list: the hover animation follows focus on both gain and loss, while
            // the selection callback fires only on gain.
            0 -> {
                val holder = first as MyWaveCardViewHolder
                val adapter = second as CardAdapter
                val focusCallback = adapter.callbacks
                holder.hoverAnimator.updateFocus(isFocused, true)
                if (isFocused && focusCallback != null) {
                    val idx = holder.bindingAdapterPosition
                    // The section index comes from the adapter listener's owner cast to
                    // MyWaveSectionViewHolder, and both indices must be bound. For example, card 3
                    // in section 1 calls onSelected(sort, 1, 3).
                    val parentIdx = (adapter.listener.owner as MyWaveSectionViewHolder).bindingAdapterPosition
                    if (idx != RecyclerView.NO_POSITION && parentIdx != RecyclerView.NO_POSITION) {
                        focusCallback.onSelected(adapter.sort, parentIdx, idx)
                    }
                }
            }
            // Gaining focus runs the reload callback. Losing focus only clears the BooleanRef
            // shared with the creating code and does not reload.
            1 -> {
                val callback = first as SportsCenterAdapter
                val isReloadNeeded = second as Ref.BooleanRef
                if (isFocused) callback.onReload.invoke() else isReloadNeeded.element = false
            }
            // The header binder receives the group and the focused view, and only on gain.
            2 -> {
                val headerBinder = first as SportsGroupAdapter
                val headerContainer = second as SportsEventMatchGroup
                if (isFocused) headerBinder.headerBinder.invoke(headerContainer, v!!)
            }
            3 -> {
                val matchesListView = first as SportsFilterAdapter
                val listView = second as ListView
                // The open indicators of the whole list are refreshed on both gain and loss,
                // whatever isFocused is.
                SportsFilterAdapter.updateOpenIndicators(listView)
            }
            // The search view stays activated while either this view or searchET holds focus, so
            // moving focus between the two keeps it highlighted. A null searchET counts as
            // unfocused.
            4 -> {
                val ctx = first as CustomGroupManagementActivity
                val searchET = second as EditText?
                val searchViewReal = ctx.searchView
                searchViewReal.setActivated(
                    isFocused
                            || (searchET != null && searchET.isFocused)
                )
            }
            5 -> {
                val ctx = first as CustomGroupManagementActivity
                // The ObjectRef holds the pending blur runnable for this view, shared with the
                // code that installed the listener.
                val task = second as Ref.ObjectRef<Runnable?>
                val searchViewReal = ctx.searchView
                searchViewReal.setActivated(isFocused)
                if (isFocused) {
                    // On gain, any queued blur is removed, so regaining focus within 120 ms
                    // cancels the blur completely.
                    task.element?.let { v!!.removeCallbacks(it) }
                    task.element = null
                    (v as? TextView)?.isCursorVisible = false
                } else {
                    // The earlier task is removed before a new one is posted, so at most one blur
                    // task stays queued for the view.
                    task.element?.let { v!!.removeCallbacks(it) }
                    // Deferred so that a quick refocus can cancel it.
                    val blurTask = ViewFocusTask(v, ctx, 0)
                    task.element = blurTask
                    // The task runs 120 ms after focus loss unless a gain removes it first.
                    v!!.postDelayed(blurTask, 120)
                }
            }
            // Hides the cursor on gain. On loss, the activity is asked to hide the keyboard, with
            // v passed along.
            6 -> {
                val edit = first as TextInputEditText
                val ctx = second as CustomGroupManagementActivity
                if (isFocused) {
                    edit.isCursorVisible = false
                } else {
                    ctx.hideKeyboard(false, false, v)
                }
            }
            // Uses the same deferred pattern as kind 5, but the pending runnable lives in slot 0
            // of the shared array, and the runnable is built with the dialog.
            7 -> {
                val dialog = first as EditEpgSourceDialogFragment
                val task = second as Array<Runnable?>
                if (isFocused) {
                    task[0]?.let { v!!.removeCallbacks(it) }
                    task[0] = null
                    (v as EditText).apply {
                        // Move the caret to the end while keeping it hidden.
                        isCursorVisible = true
                        text?.let { setSelection(it.length) }
                        isCursorVisible = false
                    }
                } else {
                    task[0]?.let { v!!.removeCallbacks(it) }
                    // The new runnable replaces any pending one, so only the latest focus loss
                    // acts, 120 ms later.
                    val selectAll = EditFocusRunnable(dialog, v!!, 1)
                    task[0] = selectAll
                    v.postDelayed(selectAll, 120)
                }
            }
            // Poster grid: the overlay count and the bind listener are updated only for a bound
            // position.
            8 -> {
                val holder = first as PosterViewHolder
                val idx = holder.bindingAdapterPosition
                if (idx != RecyclerView.NO_POSITION) {
                    val delegate = holder.adapter.callbacks
                    if (isFocused && idx != RecyclerView.NO_POSITION) {
                        val rowAdapter = delegate.overlay
                        // The focused index and the count text move together. Focusing index 4 of
                        // a row with 12 items calls updateCountText(4, 12), and a null model
                        // passes 0 as the size.
                        rowAdapter.focusedPosition = idx
                        val row = rowAdapter.model
                        rowAdapter.updateCountText(idx, if (row != null) row.items.size else 0)
                    }
                    // The bind listener is told about both gain and loss, with second as its
                    // payload, so second must be non-null when a listener is set.
                    val listener = delegate.model.bindListener
                    if (listener != null && idx != RecyclerView.NO_POSITION) {
                        listener.onItemBound(v!!, second!!, idx, isFocused)
                    }
                }
                // The selected state follows focus even when the position is NO_POSITION.
                holder.setSelectedState(isFocused, true)
            }
            // 10 (the channel navigator row, reads ChannelNavigatorAdapter.listener): set apart in SwitchingFocusListenerUnbuiltKinds.
            12 -> {
                // Assignment editor text field: same caret and deferred-runnable handling as kind
                // 7, with the fragment passed to the runnable.
                val fragment = first as EpgChannelAssignmentEditorFragment
                val task = second as Array<Runnable?>
                if (isFocused) {
                    task[0]?.let { v!!.removeCallbacks(it) }
                    task[0] = null
                    (v as EditText).apply {
                        // Move the caret to the end while keeping it hidden.
                        isCursorVisible = true
                        text?.let { setSelection(it.length) }
                        isCursorVisible = false
                    }
                } else {
                    task[0]?.let { v!!.removeCallbacks(it) }
                    // This replaces any pending runnable and runs after 120 ms unless a focus gain
                    // removes it.
                    val selectAll = AssignmentEditorFocusRunnable(fragment, v!!, 1)
                    task[0] = selectAll
                    v.postDelayed(selectAll, 120)
                }
            }
            // Episode cards: the scaler follows focus, and the title switches between the accent
            // colour on gain and the primary text colour on loss.
            14 -> {
                val episodeAdapter = first as EpisodeAdapter
                val holder = second as EpisodeCardViewHolder
                holder.focusScaler.updateFocus(isFocused, true)
                val titleTextView: TextView = holder.titleView
                if (isFocused) {
                    titleTextView.setTextColor(ThemeHelper.resolveColorResource(R.color.accent_color, holder.itemView.context))
                    titleTextView.isSelected = true
                    if (episodeAdapter.focusListener != null) {
                        val position = holder.adapterPosition
                        if (position != RecyclerView.NO_POSITION) {
                            val episodesCollection = episodeAdapter.episodes
                            // The position is bounds-checked against the episode list before the
                            // cast, so a stale position past the end is ignored and no callback
                            // fires.
                            if (episodesCollection != null && position < episodesCollection.size) {
                                val listener = episodeAdapter.focusListener
                                val episode = episodeAdapter.episodes!![position] as EpisodeEntity
                                listener!!.onEpisodeFocused(episode, position)
                            }
                        }
                    }
                } else {
                    titleTextView.setTextColor(ThemeHelper.resolveColorResource(R.color.text_primary, holder.itemView.context))
                    titleTextView.isSelected = false
                }
            }
            // Category tabs: focusing a tab whose id differs from the current category key
            // switches category, while focusing the current tab calls onCategoryReselected. Losing
            // focus does nothing.
            15 -> {
                val activity1 = first as FilmsActivity
                val id = second as String
                if (isFocused) {
                    // TextUtils.equals treats two nulls as equal, so a null id with a null key
                    // counts as a reselect.
                    if (!TextUtils.equals(id, FilmsActivity.categoryKeyOf(activity1.selectedCategory))) {
                        // The focused view id is stored before selectCategory runs, with NO_ID
                        // used when v is null.
                        activity1.lastFocusedViewId = v?.id ?: View.NO_ID
                        activity1.selectCategory(id)
                    } else activity1.onCategoryReselected()
                }
            }
            // Group list: on gain, when the adapter has a listener, selection and a delayed
            // preview follow focus. On loss, the pending preview is cancelled and the adapter's
            // focus flag is cleared.
            17 -> {
                val adapter = first as GroupAdapterHolder
                val holder = second as SimpleViewHolder
                val enabled = adapter.listener
                if (isFocused) adapter.onFocusChanged(true)
                val position = holder.bindingAdapterPosition
                val itemView = holder.titleView
                // The row's selected state mirrors the adapter's own selection for this position
                // and is refreshed on both gain and loss.
                holder.itemView.isSelected = adapter.isItemSelected(position)
                if (isFocused) {
                    if (enabled != null) {
                        val index: Int = holder.getBindingAdapterPosition()
                        if (index != RecyclerView.NO_POSITION) {
                            // The selected position changes only when adapter.enabled is true, but
                            // the preview is scheduled either way.
                            if (adapter.enabled) adapter.setSelectedPosition(index)
                            val groupId = adapter.getGroupAt(index).id
                            adapter.cancelPendingScroll()
                            val preview = TaskRunnable(adapter, holder, groupId, 19)
                            adapter.pendingScroll = preview
                            // The preview waits 250 ms and any earlier one is cancelled first.
                            // Moving quickly through rows therefore fires only for a row that
                            // keeps focus for 250 ms.
                            adapter.handler.postDelayed(preview, 250L)
                            itemView.isSelected = true
                        }
                    }
                } else {
                    itemView.isSelected = false
                    adapter.cancelPendingScroll()
                    val listView = adapter.recyclerView
                    // The flag is cleared directly only when the adapter has no RecyclerView.
                    // Otherwise a DispatchRunnable is posted to the list.
                    if (listView == null) {
                        adapter.onFocusChanged(false)
                    } else {
                        listView.post(DispatchRunnable(adapter, 18))
                    }
                }
            }
            // Settings row: the title's selected state follows focus, and gaining focus sets the
            // fragment's visibility state to 4.
            18 -> {
                val listAdapter = first as MixedRowAdapter
                (second as SettingsViewHolder).titleView.setSelected(isFocused)
                val fragment = listAdapter.primary as GroupVisibilityListFragment
                if (isFocused) fragment.setVisibilityState(4)
            }
            // Mini guide list: like kind 17, except that a missing listener also takes the clear
            // path, even on gain.
            19 -> {
                val adapter = first as EpgMiniAdapter
                val holder = second as ProgressChannelViewHolder
                val icon = adapter.listener
                if (isFocused) adapter.setRecyclerFocused(true)
                holder.setItemSelected(adapter.isFocusedAt(holder.bindingAdapterPosition))
                // Both focus loss and a null listener cancel the pending preview and clear the
                // recycler focus, either directly or through a post when the list exists.
                if (!isFocused || icon === null) {
                    adapter.cancelPendingScroll()
                    val listView = adapter.recyclerView
                    if (listView == null) {
                        adapter.setRecyclerFocused(false)
                    } else {
                        listView.post(DispatchRunnable(adapter, 1))
                    }
                } else {
                    val index: Int = holder.getBindingAdapterPosition()
                    if (index != RecyclerView.NO_POSITION) {
                        adapter.setSelectedPosition(index)
                        // getOrNull turns an out-of-range index into null. That skips the preview,
                        // but the title is still marked selected.
                        val selectedProgram = adapter.currentList.getOrNull(index) as EPGEntity?
                        selectedProgram?.let {
                            adapter.cancelPendingScroll()
                            val preview = IntArgUiActionTask(adapter, it, index, 3)
                            adapter.pendingScrollTask = preview
                            // The program preview runs after 250 ms and replaces any earlier
                            // pending one.
                            adapter.mainHandler.postDelayed(preview, 250)
                        }
                        holder.titleView.setSelected(true)
                    } else holder.titleView.setSelected(false)
                }
            }
            // Guide program cell: on gain, the activity reached through object3's
            // ForwardingCallback target shows this program's info. Loss does nothing.
            20 -> {
                val adapter = first as MultiTypeAdapter
                val item = second as EPGEntity
                if (isFocused) ((adapter.object3 as ForwardingCallback).target as EPGGuideActivity).showProgramInfo(item)
            }
            // Profile row: the halo's activation follows avatarView's focus state on every change.
            22 -> {
                val adapter = first as ProfileViewHolder
                val editText = second as View
                // Activation follows avatarView's own focus, not v, and is refreshed on both gain
                // and loss.
                adapter.avatarHalo.isActivated = adapter.avatarView.hasFocus()
                // A DeferredTargetRunnable is posted to the second view on both gain and loss.
                editText.post(DeferredTargetRunnable(adapter, 9))
            }
            // Settings sections: a focused, bound entry selects its section in the panel reached
            // through the owner's delegate.
            23 -> {
                val holder = first as SettingsAdapter
                val panel = second as EntryViewHolder
                if (isFocused) {
                    val index: Int = panel.getBindingAdapterPosition()
                    if (index != RecyclerView.NO_POSITION) {
                        val settingsSectionsPanel = (holder.owner as PrivaViaSyncClient).delegate as SettingsSectionsPanel
                        // Focus changes are ignored while the panel is released or suppressed,
                        // so the shown section does not change mid-animation.
                        if (!settingsSectionsPanel.released && !settingsSectionsPanel.suppressed) {
                            // The adapter's selected position is set before selectSection is
                            // called with the same index.
                            settingsSectionsPanel.sectionsAdapter.setSelectedPosition(index)
                            settingsSectionsPanel.selectSection(index, true)
                        }
                    }
                }
            }
            else -> {
                // Fallback branch for multi-tile playback: first must be a MultiTileController and
                // second a PlayerHolder.
                val adapter = first as MultiTileController
                val holder = second as PlayerHolder
                // The selected state always follows focus. The active tile switches only while
                // multi-tile mode is active.
                v!!.setSelected(isFocused)
                // On gain in active mode, the tile's index becomes focusIndex first, then its
                // label is shown and the volumes are updated, in that order.
                if (adapter.active) {
                    if (isFocused) {
                        adapter.focusIndex = holder.index
                        adapter.showLabel(holder, holder.label)
                        adapter.updateVolumes()
                    }
                }
            }
        }
    }
}
