/*
 * Routes a view click to one of many actions, picked by the integer mode set at construction.
 * Listener and payload are untyped, and each branch casts them to the types its mode expects, so a
 * wrong pairing throws a cast exception when the view is clicked. Most branches pass the payload
 * to a callback held by the listener. Many first check that the adapter is ready or that the
 * holder still has an adapter position. Others do the work here: toggling a view's visibility,
 * flipping a switch, switching the sports tab in the view model's state, moving a single selection
 * in a dialog list, or editing a backup selection set.
 */
package app.dispatch

import app.ui2.BackupSelectionDialog
import app.ui2.EpgOptionsActionItem
import app.ui2.ExistingOptionHolder
import android.app.Activity
import android.text.TextUtils
import android.view.View
import androidx.appcompat.widget.SwitchCompat
import app.settings.PrefsCatalog
import app.settings.PrefsMenu
import app.settings.PrefsSection
import app.epg3.FragmentFocusListener
import app.epg3.CallbackDispatcher
import app.epg3.MoreInfoCallbacks
import app.epg3.MyWaveCallbacks
import app.widgets.PendingAction
import com.albevo.wave_iptv.entity.GroupEntity
import com.albevo.wave_iptv.tvmywave.sports.TvMyWaveSportsFragment
import com.albevo.wave_iptv.ui.activities.PremiumTrialPresentationActivity
import com.albevo.wave_iptv.ui.dialogs.EditEpgSourceDialogFragment
import com.albevo.wavetvplayer.R
import app.grid.RowGridModel
import app.callbacks2.CustomGroupCallbacks
import java.time.LocalDate
import app.ui.adapter.ContentPreviewItem
import app.ui.adapter.CustomGroupPreviewItem
import app.ui.adapter.MixedRowAdapter
import app.ui.adapter.PreviewAdapter
import app.namerules.ChannelListItem
import app.callbacks.ActionCallback
import app.ui.BooleanCallback
import app.ui.CardAdapter
import app.ui.MediaItem2
import app.ui.MyWaveCardViewHolder
import app.ui.MyWaveSectionViewHolder
import app.sports.SportsFragmentCallback
import app.sports.OptionsAdapter
import app.sports.SportsCenterAdapter
import app.sports.SportsEventClickHandler
import app.sports.SportsBroadcast
import app.sports.SportsEventViewHolder
import app.sports.SportsFollowUi
import app.sports.SportsGroupAdapter
import sportsdata.SportsTab
import app.sports.SportsLeagueKey
import app.sports.SportsEventMatchGroup
import app.sports.SportsSearchResult
import app.sports.SportsUiState
import app.sports.TabViewHolder
import app.support.AppUtils
import androidx.appcompat.app.AlertDialog

/**
 * mode is fixed per instance, so one object serves one kind of row or control, and listener and
 * payload are read afresh on every click.
 */
class ClickHandler(val listener: Any?, val payload: Any?, val mode: Int) : View.OnClickListener {
	@Suppress("UNCHECKED_CAST")
	override fun onClick(view: View) {
		// Only modes 0 to 2 accept a null listener and then skip the call. The other branches cast
		// to non-null types and throw on null. Any mode not listed falls to the last branch, which
		// expects a backup dialog and a preferences menu.
		when (mode) {
			0 -> {
				val callbacks = listener as MoreInfoCallbacks?
				val item = payload as MediaItem2?
				if (callbacks != null) {
					// Only the callbacks object is checked, so a null item is still passed on to
					// handleMediaItem.
					callbacks.activity.handleMediaItem(view, item)
				}
			}
			1 -> {
				val callbacks = listener as MoreInfoCallbacks?
				if (callbacks != null) {
					callbacks.activity.handleItem(payload)
				}
			}
			2 -> {
				val callbacks = listener as MoreInfoCallbacks?
				val entry = payload as ItemEntry?
				if (callbacks != null) {
					callbacks.activity.handleEntry(entry)
				}
			}
			3 -> {
				// The item is read from the holder when the click happens, so a holder whose
				// boundItem is null does nothing.
				val holder = listener as app.callbacks.MyWaveCardViewHolder
				val action = payload as (app.callbacks.TvMyWaveItem) -> Any?
				val item = holder.boundItem
				if (item != null) {
					action.invoke(item)
				}
			}
			4 -> {
				val holder = listener as MyWaveCardViewHolder
				val adapter = payload as CardAdapter
				// refreshParentAdapter runs on every click, even when the item lookup or section
				// check below fails.
				MyWaveCardViewHolder.refreshParentAdapter(view)
				val itemPosition = holder.bindingAdapterPosition
				// The section index comes from the adapter's listener, and -1 there blocks the
				// open.
				val sectionPosition = adapter.listener.asInt
				val item = CardAdapter.itemAt(adapter, itemPosition)
				if (item != null && sectionPosition != -1) {
					// onSelected gets the same sort and positions as the open call that follows,
					// e.g. the third card of section 1 gives (sort, 1, 2).
					adapter.imageLoader.onSelected(adapter.sort, sectionPosition, itemPosition)
					adapter.imageLoader.owner.openSectionItem(adapter.sort, item)
				}
			}
			5 -> {
				// Another version's body (grids paged through the view model's loader, sync clock and
				// page-size caches) is set apart in ClickHandlerUnbuiltKinds. This one opens the
				// section's loaded items in the grid overlay, as that body does for a section that is
				// neither paged nor pager-backed.
				val holder = listener as MyWaveSectionViewHolder
				val callbacks = payload as MyWaveCallbacks?
				val position = holder.bindingAdapterPosition
				// A null section ends the click. The position read above is -1
				// (RecyclerView.NO_POSITION) when the holder is not bound to an adapter row.
				val section = holder.section
				if (section != null) {
					var title: String? = section.title
					// The grid opens only for a bound holder, an idle fragment and a present
					// grid overlay.
					if (callbacks != null && position != -1) {
						val anchor = holder.openButton
						val fragment = callbacks.owner
						if (!fragment.isBusy() && fragment.overlayController != null) {
							val items = section.items
							if (TextUtils.isEmpty(title)) {
								// A null or empty section title falls back to the ui_my_wave
								// string resource.
								title = fragment.getString(R.string.ui_my_wave)
							}
							val model = RowGridModel()
							model.title = title ?: ""
							model.columns = 1
							// ArrayList(items) copies the list, so later changes to the section's
							// list don't reach the open grid.
							model.items = ArrayList(items)
							model.totalCount = Math.max(0, items.size)
							// Every loaded item is handed over at once, so the grid offers no
							// further page and gets no loader.
							model.hasMore = false
							model.loader = null
							// Selection goes back to the fragment with this section, and the bind
							// and view listeners carry the holder position captured above.
							model.selectListener = CallbackDispatcher(fragment, section, 8)
							model.bindListener = FragmentFocusListener(fragment, position)
							model.viewSource = FragmentFocusListener(fragment, position)
							model.dataSource = MyWaveCallbacks(fragment, 9)
							// The overlay gets a RowGridModel constructed from model, anchored at
							// the section's open button.
							fragment.overlayController.show(RowGridModel(model), anchor)
						}
					}
				}
			}
			6 -> {
				val content = listener as View
				val arrow = payload as View
				// VISIBLE content collapses to GONE with the arrow at 0 degrees. Any other state,
				// INVISIBLE included, expands to VISIBLE with the arrow turned 180 degrees.
				val isVisible = content.visibility == View.VISIBLE
				content.visibility = if (isVisible) View.GONE else View.VISIBLE
				arrow.rotation = if (isVisible) 0.0f else 180.0f
			}
			7 -> {
				val toggle = listener as SwitchCompat
				val callback = payload as BooleanCallback
				// The new state is worked out, set on the switch, then reported, so the callback
				// gets what the switch now shows, e.g. an unchecked switch becomes checked and the
				// callback gets true.
				val checked = !toggle.isChecked
				toggle.isChecked = checked
				callback.onResult(checked)
			}
			9 -> {
				val adapter = listener as OptionsAdapter
				val holder = payload as TabViewHolder
				// ref5 is read as the list of days, and getOrNull turns a -1 or out-of-range
				// position into null, which skips the callback.
				val day = (adapter.ref5 as List<*>).getOrNull(holder.bindingAdapterPosition) as LocalDate?
				if (day != null) {
					(adapter.ref1 as SportsFragmentCallback).invoke(day)
				}
			}
			10 -> {
				val adapter = listener as SportsCenterAdapter
				val holder = payload as SportsEventViewHolder
				// Modes 10 to 12 ignore the click while the adapter's ready flag is false.
				if (adapter.ready) {
					val event = holder.event
					if (event != null) {
						// A holder with no event is ignored. Otherwise the row's itemView is
						// passed along with the event.
						adapter.primaryHandler.invoke(holder.itemView, event)
					}
				}
			}
			11 -> {
				val adapter = listener as SportsCenterAdapter
				val result = payload as SportsSearchResult
				if (adapter.ready) {
					// A search row's click goes to the adapter's search-result click callback.
					adapter.onEventClick.invoke(result)
				}
			}
			12 -> {
				val adapter = listener as SportsCenterAdapter
				val follow = payload as SportsFollowUi
				if (adapter.ready) {
					adapter.onFollowClick.invoke(follow)
				}
			}
			13 -> {
				// Modes 13, 14, 15, 21 and 22 forward the payload to a handler held by the
				// adapter, with no readiness or position check.
				val builder = listener as MixedListAdapter
				val group = payload as SportsBroadcast
				(builder.sportsHandler as SportsEventClickHandler).invoke(group)
			}
			14 -> {
				val adapter = listener as SportsGroupAdapter
				val group = payload as SportsEventMatchGroup
				adapter.itemClickHandler.invoke(group)
			}
			15 -> {
				val viewHolder = listener as MultiTypeAdapter
				val item = payload as app.callbacks.TvMyWaveItem
				(viewHolder.object3 as ActionCallback).invoke(item)
			}
			19 -> {
				val fragment = listener as TvMyWaveSportsFragment
				val grouping = payload as SportsTab
				// Nothing changes if the fragment isn't ready or the clicked tab is already the
				// current mode.
				if (fragment.isReady()) {
					val viewModel = fragment.viewModel
					val uiState = viewModel.stateLiveData
					val current = uiState.value
					// A missing LiveData value is treated as a default SportsUiState, so the first
					// tab switch still goes through.
					val state = current ?: SportsUiState()
					if (state.mode != grouping) {
						// The running load is cancelled and loadGeneration is incremented before
						// the new state is set and refreshEvents starts again.
						viewModel.loadJob?.cancel(null)
						viewModel.loadGeneration += 1L
						var window = state.selectedSport
						// Grouping by sport needs a selected sport. When none is set, one is picked
						// from the sports list and the settings.
						if (grouping == SportsTab.BY_SPORT && window == null) {
							window = AppUtils.findCategory(state.sports, state.settings)
						}
						// Rows are cleared and isLoading is set, so the old tab's rows aren't
						// shown under the new tab while refreshEvents runs.
						uiState.value = state.copy(mode = grouping, isLoading = true, isRefreshing = false, isSearchingEvents = false,
								selectedSport = window, rows = emptyList(), messageResId = null)
						viewModel.refreshEvents()
					}
				}
			}
			20 -> {
				val activity: Activity = listener as PremiumTrialPresentationActivity
				val dialog = payload as AlertDialog
				// The dialog is dismissed before the activity finishes.
				dialog.dismiss()
				activity.finish()
			}
			21 -> {
				val adapter = listener as MixedRowAdapter
				val item = payload as ContentPreviewItem
				(adapter.primary as CustomGroupCallbacks).invoke(item)
			}
			22 -> {
				val adapter = listener as PreviewAdapter
				val item = payload as CustomGroupPreviewItem
				(adapter.itemClick as (Any?) -> Any?).invoke(item)
			}
			23 -> {
				val adapter = listener as PreviewAdapter
				val rule = payload as ChannelListItem
				// previewFocusListener may be null, and then the click does nothing.
				adapter.previewFocusListener?.invoke(rule)
			}
			// Modes 24 and 26 use the listener itself as the function and pass it the cast
			// payload.
			24 -> (listener as (Any?) -> Any?).invoke(payload as GroupEntity)
			25 -> {
				val adapter = listener as app.ui2.MultiTypeAdapter
				val position = (payload as ExistingOptionHolder).bindingAdapterPosition
				// The position must be bound and inside existingSources before the selection
				// moves.
				if (position != -1) {
					val dialog = adapter.owner as EditEpgSourceDialogFragment
					if (position >= 0 && position < dialog.existingSources.size) {
						val previous = dialog.selectedExistingPosition
						// Clicking the row that is already selected does nothing. Otherwise the
						// old and new rows are both redrawn, e.g. moving from 1 to 3 notifies item
						// 1 then item 3. With no previous selection (-1), only the new row is
						// notified.
						if (previous != position) {
							dialog.selectedExistingPosition = position
							val sourceAdapter = dialog.existingSourcesAdapter
							if (sourceAdapter != null) {
								if (previous != -1) {
									sourceAdapter.notifyItemChanged(previous)
								}
								sourceAdapter.notifyItemChanged(dialog.selectedExistingPosition)
							}
						}
					}
				}
			}
			26 -> (listener as (Any?) -> Any?).invoke(payload as EpgOptionsActionItem)
			27 -> {
				val dialog = listener as BackupSelectionDialog
				val section = payload as PrefsSection
				val viewModel = dialog.viewModel
				val key = section.name
				// contains is read before the update and decides the direction: a selected key is
				// removed and an unselected one is added.
				val contains = viewModel.selectedSectionNames.contains(key)
				// Keys not in availableSectionNames are never toggled, but the dialog refreshes either
				// way.
				if (viewModel.availableSectionNames.contains(key)) {
					val selected = viewModel.selectedSectionNames
					if (!contains) {
						selected.add(key)
					} else {
						selected.remove(key)
					}
				}
				dialog.updateState()
			}
			else -> {
				val dialog = listener as BackupSelectionDialog
				val menu = payload as PrefsMenu
				val viewModel = dialog.viewModel
				// Only a known menu with at least one entry becomes current. refresh runs
				// regardless.
				if (PrefsCatalog.MENUS.contains(menu) && viewModel.getSelectedSectionCount(menu, false) > 0) {
					viewModel.availableEntries = menu
				}
				dialog.refresh(null)
			}
		}
	}
}
