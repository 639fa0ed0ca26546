/*
 * Routes clicks on the sports center screen to one of six behaviours, chosen by the constant given
 * at construction. Every branch reads and writes state on the fragment and its view model. The
 * largest branch builds the sports settings dialog. It seeds one shared settings holder from the
 * current view-model state and wires three horizontal lists to adapters whose callbacks reach that
 * holder, and each other, through Ref wrappers. It then groups the lists into header-led sections,
 * shows the dialog and observes the state while the fragment's view lives. The other branches pick
 * a sport, flip the expanded flag, show or hide event search with a short fade, or submit or clear
 * the query.
 */
package app.sports

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import app.callbacks.KeyNavListener
import app.core.AppUtils
import app.core.FontApplier
import dispatch.DispatchFunction
import app.playback.DialogStyler
import app.ui.ClickDispatcher
import app.ui.ActionQueueHolder
import app.ui.KeyEventRouter
import ui.DialogUtils
import com.albevo.wave_iptv.tvmywave.sports.TvMyWaveSportsFragment
import com.albevo.wave_iptv.utils.StickyLinearLayoutManager
import com.albevo.wavetvplayer.R
import kotlin.jvm.internal.Ref

/**
 * Click listener for the sports center screen; [actionId] selects the action:
 *   - 0: opens the sports settings dialog
 *   - 1: picks a sport
 *   - 2: toggles sync
 *   - 3: shows or hides the event search
 *   - 4: submits the search query
 *   - any other value: clears the search field
 */
class SportsCenterClickHandler(
    val fragment: TvMyWaveSportsFragment,
    val actionId: Int
) : View.OnClickListener {

    /**
     * Each branch reads the fragment's state at click time, not at construction, so one handler
     * instance stays valid as that state changes. Branches 0, 2 and 3 return early when sports are
     * disabled or the tab is inactive. Branches 0 and 1 return when the live data holds no value.
     */
    override fun onClick(view: View) {
        when (actionId) {
            0 -> {
                // requireContext below throws if the fragment is not attached, so isAdded is
                // checked before anything is inflated.
                if (!fragment.isSportsEnabled() || !fragment.isAdded || !fragment.isTabActive) return
                val existingDialog = fragment.settingsDialog
                // Repeated clicks cannot stack a second dialog. A dialog still held in
                // settingsDialog but no longer showing does not block a new one.
                if (existingDialog != null && existingDialog.isShowing) return
                val state = fragment.viewModel.stateLiveData.value ?: return
                // Falls back to the current sport list when the full list is empty. For example,
                // an empty allSports with four sports in state.sports gives four rows.
                val sports = if (state.allSports.isEmpty()) state.sports else state.allSports
                val playlists = state.localPlaylists
                val settingsButton = fragment.settingsButton
                // This one themed context is used for inflation, for the default-sport button and
                // its click handler, and for the dialog builder.
                val dialogContext = DialogUtils.createThemedDialog(0, fragment.requireContext())
                // Inflated with no parent and without attaching, because the view is attached
                // later through the builder's setView.
                val dialogView = LayoutInflater.from(dialogContext)
                    .inflate(R.layout.dialog_tv_my_wave_sports_settings, null as ViewGroup?, false)

                val windowTitle = dialogView.findViewById<TextView>(R.id.tvSportsSettingsWindowTitle)
                val checkFullscreen = dialogView.findViewById<CheckBox>(R.id.checkSportsSettingsFullscreen)
                val checkPreview = dialogView.findViewById<CheckBox>(R.id.checkSportsSettingsPreview)
                val buttonDefaultSport = dialogView.findViewById<Button>(R.id.btnSportsSettingsDefaultSport)
                val windowRecycler = dialogView.findViewById<RecyclerView>(R.id.rvSportsSettingsWindow)
                val playlistsTitle = dialogView.findViewById<TextView>(R.id.tvSportsSettingsPlaylistsTitle)
                val playlistRecycler = dialogView.findViewById<RecyclerView>(R.id.rvSportsSettingsPlaylists)
                val visibleSportsTitle = dialogView.findViewById<TextView>(R.id.tvSportsSettingsVisibleSports)
                val sportsRecycler = dialogView.findViewById<RecyclerView>(R.id.rvSportsSettingsSports)
                val buttonBrowseFilters = dialogView.findViewById<View>(R.id.btnSportsSettingsBrowseFilters)
                DialogStyler.padCompactRow(buttonBrowseFilters)
                DialogStyler.padCompactRow(windowTitle)
                DialogStyler.padCompactRow(playlistsTitle)
                DialogStyler.padCompactRow(visibleSportsTitle)
                DialogStyler.padCompactRow(buttonDefaultSport)

                // Shared with the listeners below, which may replace the settings
                val filtersRef = Ref.ObjectRef<SportsCenterSettings>()
                // The stored settings are passed together with the sports and playlists this
                // dialog will list. The checkboxes and lists below are all seeded from this
                // result, not from state.settings.
                filtersRef.element = TvMyWaveSportsFragment.sanitizeSettings(state.settings, sports, playlists)
                buttonBrowseFilters.setOnClickListener(
                    ClickDispatcher(fragment, buttonBrowseFilters, filtersRef, 5)
                )
                buttonBrowseFilters.setOnKeyListener(
                    KeyEventRouter(buttonDefaultSport, windowTitle, 7)
                )
                // The checked value is set before the listener is attached, here and for the
                // fullscreen box below, so seeding the initial value does not trigger
                // SportsToggleListener.
                checkPreview.isChecked = filtersRef.element.previewOnFocus
                checkPreview.setOnCheckedChangeListener(
                    SportsToggleListener(fragment, filtersRef, 0)
                )
                checkPreview.setOnKeyListener(
                    KeyDispatcher(checkFullscreen, buttonDefaultSport, windowTitle, 3)
                )
                TvMyWaveSportsFragment.updateDefaultSportButton(fragment, buttonDefaultSport, dialogContext)
                buttonDefaultSport.setOnClickListener(
                    ViewClickDispatcher(0, fragment, buttonDefaultSport, filtersRef, dialogContext)
                )
                buttonDefaultSport.setOnKeyListener(
                    KeyEventRouter(checkPreview, buttonBrowseFilters, 4)
                )
                checkFullscreen.isChecked = filtersRef.element.fullscreenByDefault
                checkFullscreen.setOnCheckedChangeListener(
                    SportsToggleListener(fragment, filtersRef, 1)
                )
                checkFullscreen.setOnKeyListener(
                    ActionQueueHolder(checkPreview, 3)
                )

                // String forms are built here but not used further
                val playlistIds = playlists.map { it.playlistId }
                val selectedIds = filtersRef.element.localPlaylistIds
                playlistIds.toString()
                selectedIds.toString()

                // These adapters and sections sit in Ref holders because callbacks built next need
                // them before they exist. For example, the window adapter's own
                // BroadcastFilterAction receives windowAdapterRef while that ref is still empty.
                // The section refs are filled only after all three lists are wired.
                val windowAdapterRef = Ref.ObjectRef<SportsWindowOptionAdapter>()
                val playlistAdapterRef = Ref.ObjectRef<SportsOptionAdapter>()
                val settingsAdapterRef = Ref.ObjectRef<SettingsAdapter>()
                val windowSectionRef = Ref.ObjectRef<Section>()
                val playlistSectionRef = Ref.ObjectRef<Section>()
                val sportsSectionRef = Ref.ObjectRef<Section>()
                val settingsSectionsRef = Ref.ObjectRef<List<Section>?>()
                val decelerate = DecelerateInterpolator()
                val accelerate = AccelerateInterpolator()
                // Eight dp converted to pixels, for example 16 px at density 2.0. Every section
                // header listener below shares this value.
                val sectionShift = fragment.resources.displayMetrics.density * 8.0f
                // Starts at 0 and is shared by every header click and key listener created in the
                // loop below.
                val focusedSectionIndex = Ref.IntRef()

                // The same action class serves this window list with mode 0 and the playlist list
                // below with mode 1. The sports and playlists arguments are swapped between the
                // two.
                windowAdapterRef.element = SportsWindowOptionAdapter(
                    BroadcastFilterAction(
                        filtersRef, fragment, sports, playlists, windowAdapterRef, playlistAdapterRef,
                        settingsAdapterRef, buttonDefaultSport, dialogContext, 0
                    ),
                    SectionRefresher(windowSectionRef, 0),
                    SectionSupplier(windowSectionRef, settingsSectionsRef, 0)
                )
                val windowAdapter = windowAdapterRef.element
                val windowLayoutManager = StickyLinearLayoutManager(0)
                windowLayoutManager.anchorFraction = 0.5f
                windowLayoutManager.setStickyCount(1)
                windowRecycler.layoutManager = windowLayoutManager
                windowRecycler.adapter = windowAdapter
                // With no item animator, the full notifyDataSetChanged refreshes below redraw rows
                // without change animations.
                windowRecycler.itemAnimator = null
                windowRecycler.isHorizontalFadingEdgeEnabled = true
                val displayMetrics = fragment.resources.displayMetrics
                // The fade length is 44 dp in pixels, for example 88 px at density 2.0. The
                // playlist list uses the same length, while the sports list uses 36 dp.
                windowRecycler.setFadingEdgeLength((displayMetrics.density * 44.0f).toInt())
                windowRecycler.setOnKeyListener(
                    SectionKeyListener(fragment, windowAdapterRef, windowRecycler, windowSectionRef, settingsSectionsRef, 0)
                )

                playlistAdapterRef.element = SportsOptionAdapter(
                    BroadcastFilterAction(
                        filtersRef, fragment, playlists, sports, windowAdapterRef, playlistAdapterRef,
                        settingsAdapterRef, buttonDefaultSport, dialogContext, 1
                    ),
                    SectionRefresher(playlistSectionRef, 1),
                    SectionSupplier(playlistSectionRef, settingsSectionsRef, 1)
                )
                val playlistAdapter = playlistAdapterRef.element
                val playlistLayoutManager = StickyLinearLayoutManager(0)
                playlistLayoutManager.anchorFraction = 0.5f
                playlistLayoutManager.setStickyCount(1)
                playlistRecycler.layoutManager = playlistLayoutManager
                playlistRecycler.adapter = playlistAdapter
                playlistRecycler.itemAnimator = null
                playlistRecycler.isHorizontalFadingEdgeEnabled = true
                val dp44 = fragment.resources.displayMetrics.density * 44.0f
                playlistRecycler.setFadingEdgeLength(dp44.toInt())
                playlistRecycler.setOnKeyListener(
                    SectionKeyListener(fragment, playlistAdapterRef, playlistRecycler, playlistSectionRef, settingsSectionsRef, 1)
                )

                // The sports list uses its own adapter type and ChannelFilterLambda instead of
                // BroadcastFilterAction. It gets two SectionRefreshers on the same section, with
                // modes 2 and 3, instead of a refresher and a supplier.
                settingsAdapterRef.element = SettingsAdapter(
                    ChannelFilterLambda(
                        fragment, filtersRef, sports, playlists, windowAdapterRef, playlistAdapterRef,
                        settingsAdapterRef, buttonDefaultSport, dialogContext
                    ),
                    SectionRefresher(sportsSectionRef, 2),
                    SectionRefresher(sportsSectionRef, 3)
                )
                val sportsAdapter = settingsAdapterRef.element
                val sportsLayoutManager = StickyLinearLayoutManager(0)
                sportsLayoutManager.anchorFraction = 0.5f
                sportsLayoutManager.setStickyCount(1)
                sportsRecycler.layoutManager = sportsLayoutManager
                sportsRecycler.adapter = sportsAdapter
                sportsRecycler.itemAnimator = null
                sportsRecycler.isHorizontalFadingEdgeEnabled = true
                val dp36 = fragment.resources.displayMetrics.density * 36.0f
                sportsRecycler.setFadingEdgeLength(dp36.toInt())
                // Unlike the other two lists, this list's key listener is a KeyNavListener, and it
                // receives no settingsSectionsRef.
                sportsRecycler.setOnKeyListener(
                    KeyNavListener(5, fragment, sportsSectionRef, settingsAdapterRef, sportsRecycler)
                )

                // Initialize adapter data
                val windowOptions = TvMyWaveSportsFragment.WINDOW_OPTIONS
                val selectedWindowLabel = TvMyWaveSportsFragment.windowKey(filtersRef.element)
                // The adapter's own list is cleared and refilled in place rather than replaced, so
                // the adapter keeps the same list instance.
                val windowItems = windowAdapter.items
                windowItems.clear()
                windowItems.addAll(windowOptions)
                windowAdapter.selectedValue = selectedWindowLabel
                var selectedWindowIndex = windowAdapter.selectedIndex
                // If the stored label is not in WINDOW_OPTIONS, the index is resolved again by
                // value. Any negative result is stored as -1.
                if (selectedWindowIndex !in windowItems.indices) {
                    // For example, with four options, a selectedIndex of -1 or 4 lies outside 0..3
                    // and reaches this lookup.
                    selectedWindowIndex = windowAdapter.findSelectedValueIndex()
                    windowAdapter.selectedIndex = if (selectedWindowIndex >= 0) selectedWindowIndex else -1
                }
                // A single refresh runs after both the items and the selection are set, so rows
                // bind with the final selection.
                windowAdapter.notifyDataSetChanged()

                // Create playlist options list
                val allPlaylistsLabel = fragment.getString(R.string.sports_center_settings_all_playlists)
                // The first option stands for all playlists, with a fixed key and a null
                // playlistId. Each real playlist follows with its id as the key, so two playlists
                // give three options.
                val playlistOptions = listOf(SportsSettingsPlaylistOption(key = "all", title = allPlaylistsLabel, playlistId = null)) +
                        playlists.map { SportsSettingsPlaylistOption(key = it.playlistId.toString(), title = it.displayName, playlistId = it.playlistId) }
                val selectedLocalPlaylistIds = filtersRef.element.localPlaylistIds
                val playlistOptionsList = playlistAdapter.items
                playlistOptionsList.clear()
                playlistOptionsList.addAll(playlistOptions)
                // Only positive ids become selections, and the set also removes duplicates. For
                // example, stored ids [0, 7, 7] give {7}.
                playlistAdapter.selectedIds =
                    selectedLocalPlaylistIds.filter { it > 0L }.toSet()
                val playlistSelectedIndex = playlistAdapter.selectedPosition
                val playlistItemCount = playlistOptionsList.size
                // This is the same recovery as for the window list, bounded by the option count,
                // which includes the all-playlists row.
                if (playlistSelectedIndex !in 0 until playlistItemCount) {
                    val resolvedIndex = playlistAdapter.findSelectedIndex()
                    playlistAdapter.selectedPosition =
                        if (resolvedIndex >= 0) resolvedIndex else -1
                }
                playlistAdapter.notifyDataSetChanged()

                // Initialize sports adapter
                val availableSports = sports
                val visibleSportNames = filtersRef.element.visibleSportNames
                val sportsItems = sportsAdapter.getItems()
                sportsItems.clear()
                sportsItems.addAll(availableSports)
                sportsAdapter.setSelectedSet(visibleSportNames)
                sportsAdapter.notifyDataSetChanged()

                // Build settings sections
                windowSectionRef.element = Section(
                    windowTitle,
                    listOf(windowRecycler),
                    ItemClickAction(fragment, windowRecycler, windowAdapterRef, 3)
                )
                playlistSectionRef.element = Section(
                    playlistsTitle,
                    listOf(playlistRecycler),
                    ItemClickAction(fragment, playlistRecycler, playlistAdapterRef, 4)
                )
                // The sports section's click action is a DispatchFunction, not an ItemClickAction,
                // and it takes the header view as well as the list.
                sportsSectionRef.element = Section(
                    visibleSportsTitle,
                    listOf(sportsRecycler),
                    DispatchFunction(fragment, sportsRecycler, visibleSportsTitle, 3)
                )
                // The order is window, playlists, sports. SectionSupplier and SectionKeyListener
                // instances created above already hold this ref, which stays empty until this
                // assignment.
                settingsSectionsRef.element = listOf(
                    windowSectionRef.element,
                    playlistSectionRef.element,
                    sportsSectionRef.element
                )

                // Each header shares focusedSectionIndex, the 8 dp shift and both interpolators
                // with the other headers. Its key listener also gets the browse-filters button.
                // Only the window section starts selected, so exactly one of the three is marked
                // when the dialog opens.
                settingsSectionsRef.element!!.forEach { section ->
                    section.header.setOnClickListener(
                        SettingsSectionClickListener(
                            section, focusedSectionIndex, settingsSectionsRef, sectionShift, decelerate, accelerate
                        )
                    )
                    section.header.setOnKeyListener(
                        SettingsKeyListener(
                            fragment, section, focusedSectionIndex, settingsSectionsRef, sectionShift,
                            decelerate, accelerate, buttonBrowseFilters
                        )
                    )
                    section.selected = (section === windowSectionRef.element)
                    fragment.setSectionSelected(section, section === windowSectionRef.element)
                    // The header is updated after selected is set, so it reflects the initial
                    // selection.
                    TvMyWaveSportsFragment.updateSectionHeader(section)
                }

                // The font is applied over the whole inflated tree after every view exists and
                // before the dialog is built.
                FontApplier.applyFontRecursively(AppUtils.getTextFontId(fragment.requireContext()), dialogView)
                val dialogBuilder = AlertDialog.Builder(dialogContext, R.style.AlertDialogTheme).setView(dialogView)
                // TargetDialogShowListener gets the window section ref, which is already filled at
                // this point.
                val sortDialog = DialogUtils.buildAppDialog(
                    dialogBuilder,
                    TargetDialogShowListener(windowSectionRef, 1)
                )
                // This same observer is handed to the dismiss listener, together with the three
                // lists and the settings button.
                val dialogObserver = DialogObserver(fragment, sortDialog, buttonDefaultSport, dialogContext)
                DialogUtils.setDismissCallback(
                    sortDialog,
                    DialogDismissListener(
                        fragment, sortDialog, dialogObserver,
                        windowRecycler, playlistRecycler, sportsRecycler, settingsButton
                    )
                )
                // The dialog is stored before show(), so the isShowing guard above sees it on the
                // next click.
                fragment.settingsDialog = sortDialog
                // Observing with viewLifecycleOwner ties the observer to the fragment's view
                // lifecycle, so it is dropped when that view is destroyed. While the owner is
                // active, LiveData also delivers the current value to the observer right away.
                fragment.viewModel.stateLiveData.observe(fragment.viewLifecycleOwner, dialogObserver)
                sortDialog.show()
                // Posting to the decor view runs the follow-up on a later pass of the main loop,
                // after show() has returned.
                sortDialog.window?.decorView?.post(
                    androidx.fragment.app.PostedFollowUp(sortDialog, fragment, windowSectionRef, 10)
                )
            }

            1 -> {
                // The selected sport's name is passed as the preselection, and a null selected
                // sport passes null.
                val state = fragment.viewModel.stateLiveData.value ?: return
                fragment.showSportPicker(
                    fragment.sportButton,
                    R.string.sports_center_choose_sport,
                    state.sports,
                    state.selectedSport?.name,
                    false,
                    SportsFragmentCallback(fragment, 1)
                )
            }

            2 -> {
                if (!fragment.isSportsEnabled() || !fragment.isTabActive) return
                fragment.hideKeyboard()
                // Toggles the expanded state: enabled only when not expanded now. A null state counts as
                // not expanded and passes true.
                fragment.viewModel.setSyncEnabled(
                    fragment.viewModel._refreshState.value?.expanded != true
                )
            }

            3 -> {
                if (!fragment.isSportsEnabled() || !fragment.isTabActive) return
                // A missing state defaults to not expanded with search hidden. That changes
                // nothing and falls through to the keyboard-hiding path below.
                val state = fragment.viewModel._refreshState.value ?: SportsPresentationState(false, false)
                // Visibility only changes while expanded. An open search gets its query cleared;
                // a closed one is set visible.
                if (state.expanded) {
                    if (state.eventSearchVisible) {
                        fragment.viewModel.clearSearchQuery()
                    } else {
                        fragment.viewModel._refreshState.value =
                            SportsPresentationState(state.expanded, true)
                    }
                }
                // The state is read again instead of reusing state, because the branch above may
                // have just replaced it. For example, an expanded state with search hidden becomes
                // visible here and takes the animated path.
                if (fragment.viewModel._refreshState.value?.eventSearchVisible == true) {
                    // Any running animation is cancelled first, so the reset alpha and offset are
                    // not overwritten mid-flight.
                    fragment.filtersLayout.animate().cancel()
                    fragment.filtersLayout.alpha = 0.0f
                    // The layout starts 6 dp above its place, for example -12 px at density 2.0,
                    // and slides to 0 while fading in over 160 ms.
                    fragment.filtersLayout.translationY = fragment.resources.displayMetrics.density * -6.0f
                    fragment.filtersLayout.animate()
                        .alpha(1.0f)
                        .translationY(0.0f)
                        .setDuration(160L)
                        .start()
                    // Focus moves into the search field when it is shown. Otherwise the keyboard
                    // is hidden and focus returns to the toggle button.
                    fragment.searchEdit.requestFocus()
                } else {
                    fragment.hideKeyboard()
                    fragment.toggleSearchButton.requestFocus()
                }
            }

            4 -> {
                // Submits with true. The default branch below submits with false, after clearing
                // the field.
                fragment.submitSearch(true)
            }

            else -> {
                // The text is cleared before submitting, so the submit with false sees an empty
                // field. Focus then returns to the field.
                fragment.searchEdit.setText("")
                fragment.submitSearch(false)
                fragment.searchEdit.requestFocus()
            }
        }
    }
}
