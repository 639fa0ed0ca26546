// Kinds of ClickHandler that nothing in this tree builds and that cannot compile here (classes that exist nowhere / private library members / another version of the screen); set apart as they are, out of the build.
// ClickHandler kinds 5 (the My Wave row's open-grid button, built by MyWaveSectionViewHolder) and 11 (the sports search row) are built, so those two are reached; their recovered bodies read another version of their host (MyWaveFragment.clock and another MyWaveViewModel's loader, sync clock and page caches; an option row instead of a search result), so they stay here and ClickHandler holds the tree's kinds.
package app.dispatch

import android.view.View
import app.sports.SportsGroupAdapter
import sports.SportsGroupItem
import app.sports.SportsLeagueKey
import sports.SportsLeagueViewHolder
import app.sports.SportsWindowOption
import app.sports.SportsWindowOptionAdapter
import app.widgets.PendingAction
import app.ui.adapter.PreviewAdapter
import sections.PlaybackGate
import app.sports.SportsCenterAdapter
import sports.SportsOptionItem
import android.text.TextUtils
import com.albevo.wavetvplayer.R
import app.ui.MyWaveSectionViewHolder
import app.epg3.MyWaveCallbacks
import app.epg3.CallbackDispatcher
import app.epg3.FragmentFocusListener
import app.grid.RowGridModel
import timeutil.TimeZones
import trakt.sync.GridLoader
import trakt.sync.GridPager
import trakt.sync.TraktSectionBuilder
import java.util.concurrent.ConcurrentHashMap
import app.dao.SyncManager
import app.epg3.MyWaveTask

class ClickHandlerUnbuiltKinds(val listener: Any?, val payload: Any?, val mode: Int) : View.OnClickListener {
	@Suppress("UNCHECKED_CAST")
	override fun onClick(view: View) {
		when (mode) {
			16 -> {
				val item = listener as SportsGroupItem
				(payload as SportsGroupAdapter).onGroupClick(item)
			}
			17 -> (listener as SportsWindowOptionAdapter).onWindowClick(payload as SportsWindowOption)
			18 -> {
				val holder = listener as SportsLeagueViewHolder
				val league = payload as SportsLeagueKey
				val adapter = holder.adapter
				if (holder.bindingAdapterPosition != -1) {
					val position = holder.bindingAdapterPosition
					if (position != -1) {
						// The selection is stored before focus and the callback, so the listener
						// sees the new position.
						adapter.selectedPosition = position
					}
					holder.itemView.requestFocus()
					adapter.onLeagueClick.invoke(league)
				}
			}
			8 -> {
				val gate = listener as PlaybackGate
				val action = payload as PendingAction
				// The action runs only when the gate is prepared, attached, not released and not
				// loading. Otherwise the click is dropped.
				if (!gate.isReleased && gate.isPrepared && gate.isAttached && !gate.isLoading) {
					action.run()
				}
			}
			// Another version's option-row body; the tree's kind 11 (search row) is in ClickHandler.
			11 -> {
				val adapter = listener as SportsCenterAdapter
				val option = payload as SportsOptionItem
				if (adapter.ready) {
					// A selected option goes to its own callback and does not go through
					// onOptionClick.
					if (option.isSelected) {
						adapter.onSelectedOptionClick.invoke(option)
					} else {
						adapter.onOptionClick.invoke(option)
					}
				}
			}
			// Another version's open-grid body (it reads MyWaveFragment.clock and another MyWaveViewModel's
			// loader, sync clock and page caches); the tree's kind 5 (the loaded items, unpaged) is in ClickHandler.
			5 -> {
				val holder = listener as MyWaveSectionViewHolder
				val callbacks = payload as MyWaveCallbacks?
				val position = holder.bindingAdapterPosition
				val section = holder.section
				if (section != null) {
					var title: String? = section.title
					// The grid opens only for a bound holder, an idle fragment and a present
					// grid overlay.
					if (callbacks != null && position != -1) {
						val anchor = holder.openButton
						val fragment = callbacks.owner
						if (!fragment.isBusy() && fragment.overlayController != null) {
							val type = section.header
							val items = section.items
							// An empty or null title falls back to the My Wave string.
							if (TextUtils.isEmpty(title)) {
								title = fragment.getString(R.string.ui_my_wave)
							}
							val now = fragment.clock.currentTime()
							val localTime = TimeZones.toLocalTime(fragment.requireContext(), now)
							val viewModel = fragment.viewModel
							val source = viewModel.contentType
							val viewMode = viewModel.sourceMode
							// modes 3 and 4 load their rows page by page
							val paged = viewMode == 3 || viewMode == 4
							// Only mode 2 builds a pager. It needs a matching section and a sync
							// time above zero, otherwise it is null.
							val pager: GridPager? = if (viewMode == 2) {
								val loader = viewModel.loader
								val syncTime = viewModel.syncClock.currentTime()
								val windowEnd = viewModel.windowEnd()
								val currentSource = viewModel.contentType
								val listSection = TraktSectionBuilder.sectionFromCode(currentSource, type)
								if (listSection != null && syncTime > 0L) {
									GridPager(GridLoader(loader.scope, loader, syncTime, windowEnd, currentSource, listSection), loader.dispatcher, items)
								} else {
									null
								}
							} else {
								null
							}
							// Page size is 40 in mode 4 and the cached size for this key in mode 3
							// (default 30). Otherwise every item is shown at once.
							val pageSize: Int = if (paged) {
								val current = fragment.viewModel
								if (current.sourceMode == 4) {
									40
								} else {
									val sync = current.syncManager
									val currentSource = current.contentType
									sync.pageSizes.getOrDefault(SyncManager.cacheKey(sync.prefix(), type, currentSource), 30) as Int
								}
							} else {
								items.size
							}
							// A one-element array lets the page task and this model share one
							// mutable size.
							val pageSizeHolder = intArrayOf(pageSize)
							val model = RowGridModel()
							model.title = title ?: ""
							model.columns = 1
							model.items = ArrayList(items)
							model.totalCount = Math.max(0, items.size)
							// With a pager there is always more to load. Mode 4 has more when the
							// stored count exceeds one 40-item page. Mode 3 reads the
							// moreAvailable flag.
							val hasMore = if (pager == null) {
								if (paged) {
									val current = fragment.viewModel
									val currentMode = current.sourceMode
									if (currentMode == 4) {
										val repository = current.syncRepository()
										val currentSource = current.contentType
										(repository.itemCounts as ConcurrentHashMap<String, Int>).getOrDefault("$currentSource:${type.toKey()}", 0) > 40
									} else if (currentMode == 3) {
										val sync = current.syncManager
										val currentSource = current.contentType
										sync.moreAvailable.get(SyncManager.cacheKey(sync.prefix(), type, currentSource)) == true
									} else {
										false
									}
								} else {
									false
								}
							} else {
								true
							}
							model.hasMore = hasMore
							// A grid that is neither paged nor pager-backed gets no loader and
							// stays static.
							model.loader = if (!paged && pager == null) {
								null
							} else {
								MyWaveTask(fragment, now, localTime, source, viewMode, pager, section, pageSizeHolder)
							}
							model.selectListener = CallbackDispatcher(fragment, section, 8)
							model.bindListener = FragmentFocusListener(fragment, position)
							model.viewSource = FragmentFocusListener(fragment, position)
							model.dataSource = MyWaveCallbacks(fragment, 9)
							fragment.overlayController.show(RowGridModel(model), anchor)
						}
					}
				}
			}
		}
	}
}
