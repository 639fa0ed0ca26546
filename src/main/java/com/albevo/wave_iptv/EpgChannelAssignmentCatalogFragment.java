/*
 * Shows a playlist's channels (ItemDetails) as a paged, filterable catalog, and lets a side panel,
 * the picker, link EPG channels (ChannelAssignment) to the channel it was opened for. channels and
 * epgChannels hold the loaded data. rebuildIndexes derives id maps and volatile copies from them,
 * and updateLinkedInfo writes each channel's link count into rating and a name preview into plot.
 * Rows reach the lists in two ways: applyCatalogFilter and applyPickerFilter filter the loaded
 * lists in place, while the two DebouncedSearch objects page through searchChannels and
 * searchEpgChannels, and appendCatalogPage and appendPickerPage add such pages to the adapters.
 * Loads and applies go to one single-thread executor, with loadGeneration numbering each load, and
 * filters, letter, query and scroll position are kept in an activity-scoped view model that
 * onViewCreated restores from when user and playlist match.
 */
package com.albevo.wave_iptv;

import app.dispatch.FocusChangeListener;
import app.dispatch.MixedListAdapter;
import app.dispatch.MultiTypeAdapter;

import app.callbacks.FocusRequester;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.media.e_2;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.leanback.app.h_2;
import androidx.leanback.app.p_2;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.TargetClickDispatcher;
import app.ui.ActionQueueHolder;

import app.sports.SearchTextWatcher;

import app.film.PageResult;

import com.google.android.material.tabs.TabLayout;
import com.google.protobuf.ThrowHelper;
import com.albevo.wave_iptv.utils.recyclerview.StickyFocusLinearLayoutManager;

import app.ui2.EditorActionListener;

import app.content.EpgChannelMatcher;
import app.model.ChannelAssignment;
import app.content.ItemDetails;
import app.content.SearchFilter;

import java.text.Collator;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import kotlin.collections.unsigned.CommonHelpers;
import kotlin.jvm.JvmClassMappingKt;
import kotlin.reflect.KClass;


import app.epg3.AssignmentPageLoader;
import app.epg3.DebouncedSearch;
import app.epg3.DeferredFragmentTask;
import app.epg3.EpgAssignmentClickListener;
import app.epg3.AssignmentCatalogUiTask;
import app.epg3.EpgCatalogTabSelectedListener;
import app.epg3.PagingScrollListener;
import app.epg3.PendingSync;
import app.epg3.EpgCatalogSavedState;
import app.epg3.UiActionTask;

import app.core.AppUtils;
import app.core.FontApplier;
import app.core.SearchTextUtils;
import androidx.lifecycle.ViewModelProvider;

public class EpgChannelAssignmentCatalogFragment extends Fragment {

    /**
     * Tag of the "All" tab; an empty letter or pickerLetter turns the letter test off in
     * applyCatalogFilter and applyPickerFilter.
     */
    private static final String TAB_ALL_VALUE = "";

    /**
     * True only while buildAlphabetTabs clears, refills and reselects a tab strip.
     */
    public boolean rebuildingTabs;
    public boolean catalogStale;
    /**
     * Catalog channel the picker is open for. closeVisibleSurface sets it to null, and while it is
     * null appendPickerPage, applyPickerFilter and applySelection do nothing.
     */
    public ItemDetails pickerChannel;
    public boolean pickerStale;
    public boolean channelsPending;
    public boolean assignmentsPending;
    /**
     * View to focus once the picker closes; closeVisibleSurface reads it once and clears it.
     */
    public View pickerReturnFocus;
    public EpgChannelMatcher channelMatcher;
    public AssignmentCatalogUiTask focusUpdateTask;
    public EpgChannelAssignmentStateViewModel stateViewModel;
    public MultiTypeAdapter catalogAdapter;
    public MixedListAdapter pickerAdapter;
    public DebouncedSearch catalogSearch;
    public DebouncedSearch pickerSearch;
    /**
     * Latest load submitted by loadData; it is cancelled with interruption before the next submit
     * and in onDestroy.
     */
    public Future loadFuture;
    public ViewGroup mainContent;
    public Button channelsModeButton;
    public Button epgModeButton;
    public Button sourcesButton;
    public Button sourceFilterButton;
    public Button onlyUnassignedButton;
    public EditText searchInput;
    public TabLayout alphabetTabs;
    public TextView summaryText;
    public RecyclerView catalogList;
    public View emptyView;
    public View loadingOverlay;
    public View pickerScrim;
    public View pickerPanel;
    public TextView pickerTitle;
    public TextView pickerIdText;
    public EditText pickerSearchInput;
    public TabLayout pickerAlphabetTabs;
    public TextView pickerSummaryText;
    public Button pickerOnlyUnassignedButton;
    public RecyclerView pickerList;
    public View pickerEmptyView;
    public Button pickerCancelButton;
    public Button pickerApplyButton;
    /**
     * Read from the arguments in onCreate; loadData passes it with the user and playlist ids to
     * the view model's getMatchingState.
     */
    public String legacyEpgUrl;
    /**
     * Playlist id of the source group the catalog is narrowed to, or null for all sources.
     * matchesFilters looks for it in a channel's actors list, and validateSourceFilter drops it
     * when no active group carries it.
     */
    public Long sourceFilter;
    /**
     * Letter whose data is loaded in channels. loadData compares it with letter, and onViewCreated
     * reuses saved data only when the two were equal.
     */
    public String loadedLetter;
    public boolean onlyUnassigned;
    public boolean pickerOnlyUnassigned;
    public boolean loading;
    public boolean sourcesLoading;
    /**
     * Bumped by loadData and by onDestroy; each load is handed the value current when it was
     * submitted.
     */
    public int loadGeneration;
    public boolean pickerVisible;
    /**
     * Set by applySelection; while true, the apply button stays disabled and closeVisibleSurface
     * does nothing.
     */
    public boolean applying;
    public boolean catalogLoaded;
    public boolean pickerLoaded;
    /**
     * One worker thread, so loads and applySelection tasks run one at a time in submission order.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Full channel list of the loaded data, read by rebuildIndexes, buildAlphabetTabs and
     * applyCatalogFilter.
     */
    public final ArrayList channels = new ArrayList<>();
    /**
     * Rows of the catalog, kept equal to the adapter's objects by applyCatalogFilter and
     * appendCatalogPage.
     */
    public final ArrayList visibleChannels = new ArrayList<>();
    public final ArrayList sourceGroups = new ArrayList<>();
    /**
     * All EPG channels. updateLinkedInfo scans it for each channel, so its contents decide every
     * rating and preview.
     */
    public final ArrayList epgChannels = new ArrayList<>();
    public final ArrayList visibleEpgChannels = new ArrayList<>();
    /**
     * Insertion-ordered, so applySelection passes the ids in the order they were added.
     */
    public final LinkedHashSet selectedEpgIds = new LinkedHashSet<>();
    public final HashSet assignedEpgIds = new HashSet<>();
    public final HashSet changedChannelIds = new HashSet<>();
    public final HashSet changedEpgIds = new HashSet<>();
    /**
     * Titles of the rows added by appendCatalogPage, used to drop duplicates across pages.
     */
    public final HashSet visibleChannelIds = new HashSet<>();
    public final HashSet visibleEpgIds = new HashSet<>();
    /**
     * Full match list of the latest channel search; pages after the first are sliced from it
     * instead of searching again.
     */
    public final ArrayList channelSearchResults = new ArrayList<>();
    public final ArrayList epgSearchResults = new ArrayList<>();
    /**
     * Title to channel; rebuildIndexes replaces the map instead of changing it in place.
     */
    public HashMap channelsById = new HashMap<>();
    public HashMap epgChannelsById = new HashMap<>();
    /**
     * Volatile and replaced whole by rebuildIndexes, so a thread reading it sees one complete
     * list.
     */
    public volatile ArrayList channelSnapshot = new ArrayList<>();
    public volatile ArrayList epgChannelSnapshot = new ArrayList<>();
    /**
     * -1 means not given; onViewCreated finishes the activity unless both ids are positive.
     */
    public long userId = -1L;
    public long playlistId = -1L;
    /**
     * Current catalog letter tag; "" keeps all titles, and "#" keeps titles that start with no
     * letter.
     */
    public String letter = "A";
    public String pickerLetter = "";
    /**
     * Replaced in onViewCreated with the layout's own value before closeVisibleSurface can restore it.
     */
    public int defaultFocusability = 131072;
    /**
     * Row index to scroll to after a restore; -1 means none, and restoreScrollPosition resets it
     * after one use.
     */
    public int restorePosition = -1;

    public EpgChannelAssignmentCatalogFragment() {}

    /**
     * Hides the soft keyboard for the field's window when the input service is available, then
     * hides the cursor and drops focus, leaving the field as setupSearchInput first configures it.
     */
    public static void hideKeyboard(EditText editText) {
        InputMethodManager manager = (InputMethodManager)editText.getContext().getSystemService("input_method");
        if (manager != null) {
            manager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }

        editText.setCursorVisible(false);
        editText.clearFocus();
    }

    /**
     * Tab key of a title: its first letter with accents removed and upper-cased, or "#" for null,
     * empty or non-letter starts. Example: " élan" is trimmed to "élan", NFD splits é into e plus
     * a combining accent, the accent is dropped, and "ELAN" gives "E"; "9 News" gives "#".
     */
    public static String firstLetter(String value) {
        if (!TextUtils.isEmpty(value)) {
            String normalized = Normalizer.normalize(value.trim(), Normalizer.Form.NFD);
            StringBuilder builder = new StringBuilder(normalized.length());

            for(int index = 0; index < normalized.length(); ++index) {
                char character = normalized.charAt(index);
                // Type 6 is Character.NON_SPACING_MARK, the combining marks that NFD separates
                // from their base letters.
                if (Character.getType(character) != 6) {
                    builder.append(character);
                }
            }

            // Locale.ROOT keeps the upper-casing the same whatever the device locale.
            String withoutAccents = builder.toString().toUpperCase(Locale.ROOT);
            if (!TextUtils.isEmpty(withoutAccents)) {
                // Reads a code point, so a letter outside the basic plane comes back as its
                // two-char surrogate pair.
                int codePoint = withoutAccents.codePointAt(0);
                if (Character.isLetter(codePoint)) {
                    return new String(Character.toChars(codePoint));
                }
            }
        }

        return "#";
    }

    /**
     * A channel with a null or empty title fails every filter. With a source filter, the channel
     * must list that id in actors; with onlyUnassigned, its rating (the link count written by
     * updateLinkedInfo) must be zero or less. Example: rating 2 with onlyUnassigned gives false,
     * and rating 0 gives true.
     */
    public static boolean matchesFilters(ItemDetails channel, Long sourceFilter, boolean onlyUnassigned) {
        if (channel != null && !TextUtils.isEmpty(channel.title)) {
            if (sourceFilter != null && (channel.actors == null || !channel.actors.contains(sourceFilter))) {
                return false;
            } else if (!onlyUnassigned) {
                return true;
            } else {
                return channel.rating <= 0;
            }
        } else {
            return false;
        }
    }

    /**
     * Compares the Long values by number, because == on boxed Longs compares identities. Two nulls
     * count as the same id, and one null against a value counts as different.
     */
    public static boolean sameId(Long checked, Long selected) {
        if (checked != null && selected != null) {
            return checked.longValue() == selected.longValue();
        } else {
            return checked == null && selected == null;
        }
    }

    /**
     * Selects the first tab whose tag equals targetValue; if none does, it selects the first tab,
     * which buildAlphabetTabs makes the "All" tab. Example: a saved letter "Q" with no Q tab shows
     * All.
     */
    public static void selectTab(TabLayout tabLayout, String targetValue) {
        for(int index = 0; index < tabLayout.getTabCount(); ++index) {
            TabLayout.Tab tab = tabLayout.getTabAt(index);
            if (tab != null && TextUtils.equals(targetValue, (String)tab.getTag())) {
                tab.select();
                return;
            }
        }

        TabLayout.Tab fallbackTab = tabLayout.getTabAt(0);
        if (fallbackTab != null) {
            fallbackTab.select();
        }

    }

    /**
     * Adds one page of search results to the catalog: reset replaces the rows, otherwise matches
     * are appended after the current ones. Each channel's link info is refreshed before the
     * filters run, so its rating is current when onlyUnassigned is tested.
     */
    public static void appendCatalogPage(EpgChannelAssignmentCatalogFragment fragment, List page, boolean reset) {
        HashSet visibleIds = fragment.visibleChannelIds;
        ArrayList visible = fragment.visibleChannels;
        // Without an adapter (view not set up or already torn down), the page is dropped before
        // any list is touched.
        if (fragment.catalogAdapter == null) {
            return;
        }

        ArrayList added = new ArrayList<>();
        if (reset) {
            visible.clear();
            visibleIds.clear();
            // A new search builds its entries anew, without programmes: their keys count as not loaded yet.
            fragment.changedChannelIds.clear();
            fragment.changedEpgIds.clear();
        }

        for (ItemDetails channel : (List<ItemDetails>) page) {
            // visibleIds.add returns false for an id already shown, so a page that overlaps the
            // previous one adds no duplicate rows.
            // A search builds the entries of letters not loaded anew: their links are read here, then filtered again.
            if (channel != null) {
                fragment.updateLinkedInfo(channel);
            }
            if (channel != null && matchesFilters(channel, fragment.sourceFilter, fragment.onlyUnassigned)
                    && visibleIds.add(channel.title)) {
                visible.add(channel);
                added.add(channel);
            }
        }

        MultiTypeAdapter adapter = fragment.catalogAdapter;
        // A reset replaces the adapter list wholesale and redraws it; an append announces only the
        // new range.
        if (reset) {
            adapter.object3 = fragment.sourceFilter;
            ArrayList items = (ArrayList) adapter.objects;
            items.clear();
            if (visible != null) {
                items.addAll(visible);
            }

            adapter.notifyDataSetChanged();
        } else {
            ArrayList items = (ArrayList) adapter.objects;
            if (!added.isEmpty()) {
                // Example: with 40 rows shown and 10 added, an insert is notified at 40 with
                // length 10, covering rows 40 to 49.
                int size = items.size();
                items.addAll(added);
                adapter.notifyItemRangeInserted(size, added.size());
            }
        }

        // Summary and empty view are refreshed in both cases, which also reschedules focus through
        // scheduleFocusUpdate.
        fragment.updateCatalogSummary();
        // A page whose entries all left here (linked, under "only unassigned") adds no row to scroll to: ask the next one.
        if (added.isEmpty() && !page.isEmpty() && fragment.catalogSearch != null) {
            fragment.catalogSearch.scheduleSearch();
        }
    }

    /**
     * Adds one page of EPG search results to the picker, deduplicated by channelId. It does
     * nothing unless the picker is open (pickerChannel set) and its adapter exists.
     */
    public static void appendPickerPage(EpgChannelAssignmentCatalogFragment fragment, List page, boolean reset) {
        HashSet assignedIds = fragment.assignedEpgIds;
        LinkedHashSet selectedIds = fragment.selectedEpgIds;
        HashSet visibleIds = fragment.visibleEpgIds;
        ArrayList visible = fragment.visibleEpgChannels;
        if (fragment.pickerAdapter != null && fragment.pickerChannel != null) {
            ArrayList added = new ArrayList<>();
            if (reset) {
                visible.clear();
                visibleIds.clear();
            }

            for (ChannelAssignment source : (List<ChannelAssignment>) page) {
                if (source != null && visibleIds.add(source.channelId)) {
                    visible.add(source);
                    added.add(source);
                }
            }

            MixedListAdapter adapter = fragment.pickerAdapter;
            ItemDetails channel = fragment.pickerChannel;
            // A reset hands the adapter the whole list with the selected and linked ids and the
            // channel's title. An append passes fresh copies of both id sets, so later changes to
            // the fields do not reach the adapter until the next refresh, and then inserts the new
            // range.
            if (reset) {
                adapter.setItemsAndSelection(visible, selectedIds, assignedIds, channel.title);
            } else {
                String channelId = channel.title;
                List items = adapter.getItems();
                adapter.setSelectedIds(new HashSet<>(selectedIds));
                adapter.setLinkedIds(new HashSet<>(assignedIds));
                adapter.setSelectedTvgName(channelId);
                if (!added.isEmpty()) {
                    int size = items.size();
                    items.addAll(added);
                    adapter.notifyItemRangeInserted(size, added.size());
                }
            }

            // Refreshes the summary, the apply button and the empty view for the new row count.
            fragment.updatePickerState();
        }
    }

    /**
     * Adds a tab with an inflated label in the app font. The tag holds the value that selectTab
     * and the letter filters compare, and addTab with false adds the tab without selecting it.
     */
    public static void addTab(TabLayout tabLayout, String label, String value) {
        TabLayout.Tab tab = tabLayout.newTab();
        tab.setText(label);
        TextView tabView = (TextView)LayoutInflater.from(tabLayout.getContext())
                .inflate(com.albevo.wavetvplayer.R.layout.item_epg_assignment_alphabet_tab, tabLayout, false);
        FontApplier.applyFont(tabView, AppUtils.getTextFontId(tabLayout.getContext()));
        tabView.setText(label);
        tab.setCustomView(tabView);
        tab.setContentDescription(label);
        tab.setTag(value);
        tabLayout.addTab(tab, false);
    }

    /**
     * Names the source filter on its button: the matching group's category, else a numbered label,
     * else the "All" text.
     */
    public final void updateSourceFilterLabel() {
        // Runs first, so a filter whose group has gone is cleared and shown as All.
        this.validateSourceFilter();
        TextView label = this.sourceFilterButton;

        String text;
        if (this.sourceFilter != null) {
            // Numbers count only active groups with a positive playlist id, in list order.
            // Example: groups [active 10, inactive 11, active 12 without category] with filter 12
            // give number 2.
            int sourceNumber = 1;
            Iterator iterator = this.sourceGroups.iterator();

            while(true) {
                if (!iterator.hasNext()) {
                    text = this.getString(com.albevo.wavetvplayer.R.string.epg_channel_assignment_group_tab_all);
                    break;
                }

                SearchFilter group = (SearchFilter)iterator.next();
                if (group != null && group.active && group.playlistId != null && group.playlistId > 0L) {
                    if (sameId(group.playlistId, this.sourceFilter)) {
                        if (!TextUtils.isEmpty(group.category)) {
                            text = group.category;
                        } else {
                            text = this.getString(com.albevo.wavetvplayer.R.string.epg_channel_assignment_source_number_format,
                                    Integer.valueOf(sourceNumber));
                        }
                        break;
                    }

                    ++sourceNumber;
                }
            }
        } else {
            text = this.getString(com.albevo.wavetvplayer.R.string.epg_channel_assignment_group_tab_all);
        }

        label.setText(text);
        // Activated and selected mark the button as on while any filter is set.
        this.sourceFilterButton.setActivated(this.sourceFilter != null);
        this.sourceFilterButton.setSelected(this.sourceFilter != null);
    }

    /**
     * Closes the picker when it is showing and no apply is running. The panel slides right by its
     * own width over 170 ms while the scrim fades over 140 ms. Focus is restored after 190 ms,
     * once both animations have ended, either to the remembered view or through the catalog list.
     */
    public final void closeVisibleSurface() {
        if (this.pickerVisible && !this.applying) {
            hideKeyboard(this.pickerSearchInput);
            this.pickerVisible = false;
            this.pickerPanel.animate().translationX((float)this.pickerPanel.getWidth()).setDuration(170L).withEndAction(new AssignmentCatalogUiTask(this, 2)).start();
            CommonHelpers.fade(this.pickerScrim, 0.0F, 140L).withEndAction(new AssignmentCatalogUiTask(this, 5)).start();
            // Gives the main content back the focus mode read in onViewCreated.
            this.mainContent.setDescendantFocusability(this.defaultFocusability);
            View previousFocus = this.pickerReturnFocus;
            this.pickerReturnFocus = null;
            // With pickerChannel null, picker pages and filters that arrive late change nothing.
            this.pickerChannel = null;
            if (previousFocus != null) {
                previousFocus.postDelayed(new UiActionTask(this, previousFocus, 10), 190L);
            } else {
                this.catalogList.postDelayed(new AssignmentCatalogUiTask(this, 10), 190L);
            }

        }
    }

    /** Clears the source filter when it no longer matches an enabled source group. */
    public final void validateSourceFilter() {
        if (this.sourceFilter != null) {
            Iterator iterator = this.sourceGroups.iterator();

            SearchFilter group;
            // The loop stops at the first active group whose playlist id equals the filter and
            // keeps it; running out of groups clears it. Example: filter 12 with only an inactive
            // group 12 clears the filter.
            do {
                if (!iterator.hasNext()) {
                    this.sourceFilter = null;
                    return;
                }

                group = (SearchFilter)iterator.next();
            } while(group == null || !group.active || !sameId(group.playlistId, this.sourceFilter));

        }
    }

    /**
     * Puts focus on the assign button of the first visible row, else on the list, and on the EPG
     * mode button when there are no rows.
     */
    public final void focusCatalog() {
        if (this.catalogList != null && !this.visibleChannels.isEmpty()) {
            LinearLayoutManager layoutManager = this.catalogList.getLayoutManager() instanceof LinearLayoutManager ? (LinearLayoutManager)this.catalogList.getLayoutManager() : null;
            int focusedIndex = layoutManager != null ? layoutManager.findFirstVisibleItemPosition() : 0;
            // findFirstVisibleItemPosition gives -1 when no row is laid out; row 0 is tried
            // instead.
            if (focusedIndex == -1) {
                focusedIndex = 0;
            }

            // The holder is null when that row has no view yet; the list itself then takes focus.
            RecyclerView.ViewHolder holder = this.catalogList.findViewHolderForAdapterPosition(focusedIndex);
            if (holder != null) {
                View assignButton = holder.itemView.findViewById(com.albevo.wavetvplayer.R.id.btnEpgCatalogItemAssign);
                if (assignButton != null && assignButton.isFocusable()) {
                    assignButton.requestFocus();
                    return;
                }
            }

            this.catalogList.requestFocus();
        } else if (this.epgModeButton != null) {
            this.epgModeButton.requestFocus();
        }

    }

    /**
     * Starts a background load for the current letter. Sources count as cached when the view model
     * holds a complete matching state, or when EPG channels are loaded and either no overlay is
     * shown or the letter changed. Example: showLoading true, same letter and EPG channels loaded
     * give cachedSources false, so sources are fetched again and sourcesLoading becomes true.
     */
    public final void loadData(boolean showLoading) {
        // Each load bumps the generation so results of older requests can be ignored.
        int requestVersion = ++this.loadGeneration;
        String historyKey = this.letter;
        PendingSync syncViewModel = this.stateViewModel.getMatchingState(this.userId, this.playlistId, this.legacyEpgUrl);
        boolean pendingHistoryApplied = syncViewModel != null && syncViewModel.complete;
        boolean historyEmpty = this.epgChannels.isEmpty();
        boolean letterChanged = this.loadedLetter != null && !TextUtils.equals(this.loadedLetter, historyKey);
        boolean cachedSources = pendingHistoryApplied || !historyEmpty && (!showLoading || letterChanged);
        // The background task gets its own list of the known EPG channels, not the live field.
        ArrayList existingHistory;
        if (pendingHistoryApplied) {
            existingHistory = new ArrayList<>(syncViewModel.items);
        } else if (!historyEmpty) {
            existingHistory = new ArrayList<>(this.epgChannels);
        } else {
            existingHistory = new ArrayList<>();
        }

        if (showLoading) {
            this.setLoading(true);
        }

        // sourcesLoading disables the picker's apply button and hides its empty text until the
        // sources are in.
        this.sourcesLoading = !cachedSources;
        if (this.loadFuture != null) {
            // cancel(true) interrupts a load that is already running.
            this.loadFuture.cancel(true);
        }

        DeferredFragmentTask deferredLoad = new DeferredFragmentTask(this, historyKey, requestVersion, existingHistory, cachedSources, showLoading);
        // The single-thread executor runs it after any task already queued.
        this.loadFuture = this.executor.submit(deferredLoad);
    }

    /**
     * Returns one page of channels whose title or tags match the query under the given filters. A
     * request at offset 0, or with no stored matches, rebuilds channelSearchResults; other offsets
     * slice that stored list. Example: with 45 matches, offset 20 and limit 20 give items 20 to
     * 39, next offset 40 and more left; offset 40 gives items 40 to 44, next offset 45 and none
     * left.
     */
    public final PageResult searchChannels(String normalizedQuery, int offset, int limit, ArrayList archivedChannels, Long sourceFilter, boolean onlyUnassigned) {
        ArrayList sourceChannels = archivedChannels;
        int queryLength = 1;
        // When loadedLetter is a single letter A to Z, a fresh search reads the full channel list
        // from channelMatcher for the user and playlist instead of the list passed in.
        if (this.loadedLetter != null && this.loadedLetter.length() == queryLength) {
            char sortKey = Character.toUpperCase(this.loadedLetter.charAt(0));
            if (sortKey >= 'A' && sortKey <= 'Z' && (offset == 0 || this.channelSearchResults.isEmpty())) {
                sourceChannels = this.channelMatcher.loadChannels(this.userId, this.playlistId);
            }
        }

        if (offset == 0 || this.channelSearchResults.isEmpty()) {
            this.channelSearchResults.clear();
            Iterator channelIterator = sourceChannels.iterator();

            while(channelIterator.hasNext()) {
                ItemDetails channel = (ItemDetails) channelIterator.next();
                // Checked for each channel, so a cancelled task stops mid-scan with a
                // CancellationException.
                if (Thread.currentThread().isInterrupted()) {
                    throw new CancellationException();
                }

                if (matchesFilters(channel, sourceFilter, onlyUnassigned)) {
                    ArrayList searchValues = new ArrayList();
                    searchValues.add(channel.title);
                    if (channel.tags != null) {
                        searchValues.addAll(channel.tags);
                    }

                    if (SearchTextUtils.matchesAny(normalizedQuery, (String[]) searchValues.toArray(new String[0]))) {
                        this.channelSearchResults.add(channel);
                    }
                }
            }
        }

        // Clamped, so a negative offset reads from 0 and an offset past the end yields an empty
        // page.
        int safeOffset = Math.min(Math.max(0, offset), this.channelSearchResults.size());
        int nextOffset = Math.min(this.channelSearchResults.size(), safeOffset + limit);
        return new PageResult(nextOffset, new ArrayList(this.channelSearchResults.subList(safeOffset, nextOffset)), nextOffset < this.channelSearchResults.size());
    }

    /**
     * Same paging as searchChannels, over EPG channels. A source matches on name, original name,
     * custom name or tvg id, and assigned ones are skipped under onlyUnassigned; the stored list
     * is epgSearchResults.
     */
    public final PageResult searchEpgChannels(String normalizedQuery, int offset, int limit, ArrayList archivedEpgSources, boolean onlyUnassigned) {
        if (offset == 0 || this.epgSearchResults.isEmpty()) {
            this.epgSearchResults.clear();
            Iterator sourceIterator = archivedEpgSources.iterator();

            while(sourceIterator.hasNext()) {
                ChannelAssignment source = (ChannelAssignment) sourceIterator.next();
                if (Thread.currentThread().isInterrupted()) {
                    throw new CancellationException();
                }

                if (source != null && (!onlyUnassigned || !source.assigned) && SearchTextUtils.matchesAny(normalizedQuery, source.name, source.originalName, source.customName, source.tvgId)) {
                    this.epgSearchResults.add(source);
                }
            }
        }

        int safeOffset = Math.min(Math.max(0, offset), this.epgSearchResults.size());
        int nextOffset = Math.min(this.epgSearchResults.size(), safeOffset + limit);
        return new PageResult(nextOffset, new ArrayList(this.epgSearchResults.subList(safeOffset, nextOffset)), nextOffset < this.epgSearchResults.size());
    }

    /**
     * Stores data, filters, query and first visible row in the view model. It is skipped without a
     * search field, and also while loading with no channels, so an empty load in progress does not
     * replace a useful saved state.
     */
    public final void saveViewState() {
        if (this.stateViewModel != null && this.searchInput != null && (!this.loading || !this.channels.isEmpty())) {
            EpgCatalogSavedState state = new EpgCatalogSavedState();
            state.userId = this.userId;
            state.playlistId = this.playlistId;
            state.channels = this.channels;
            state.sourceGroups = this.sourceGroups;
            state.epgChannels = this.epgChannels;
            state.sourceFilter = this.sourceFilter;
            state.letter = this.letter;
            state.loadedLetter = this.loadedLetter;
            state.query = this.searchInput.getText() != null ? this.searchInput.getText().toString() : "";
            state.onlyUnassigned = this.onlyUnassigned;
            // The scroll position is read only from a LinearLayoutManager; otherwise the state
            // keeps its default.
            if (this.catalogList != null && this.catalogList.getLayoutManager() instanceof LinearLayoutManager) {
                state.scrollPosition = ((LinearLayoutManager)this.catalogList.getLayoutManager()).findFirstVisibleItemPosition();
            }

            System.currentTimeMillis();
            EpgChannelAssignmentStateViewModel model = this.stateViewModel;
            // Guarded by the view model's monitor, which onViewCreated and onActivityResult also
            // lock when touching catalogState.
            synchronized(model) {
                model.catalogState = EpgCatalogSavedState.copyOf(state);
            }

        }
    }

    /**
     * Runs the action on the UI thread through a UiActionTask; once the fragment is detached,
     * getActivity is null and the action is dropped.
     */
    public final void runOnUi(Runnable action) {
        Activity activity = this.getActivity();
        if (activity != null) {
            activity.runOnUiThread(new UiActionTask(this, action, 9));
        }
    }

    /**
     * Rebuilds the id maps and the volatile snapshots from channels and epgChannels, refreshing
     * each channel's link info along the way. Channels without a title are left out of the map,
     * and where titles or EPG ids repeat, the later entry wins.
     */
    public final void rebuildIndexes() {
        HashMap nextChannelCache = new HashMap();
        Iterator channelIterator = this.channels.iterator();

        while(channelIterator.hasNext()) {
            ItemDetails channel = (ItemDetails) channelIterator.next();
            if (channel != null && !TextUtils.isEmpty(channel.title)) {
                nextChannelCache.put(channel.title, channel);
                // The linked channels that the row and "only unassigned" read come from epgChannels.
                this.updateLinkedInfo(channel);
            }
        }

        // Each map and snapshot is fully built before being assigned, so readers see the old one
        // or the new one, never a half-built one.
        this.channelsById = nextChannelCache;
        this.channelSnapshot = new ArrayList(this.channels);
        HashMap nextEpgSourceCache = new HashMap();
        Iterator epgSourceIterator = this.epgChannels.iterator();

        while(epgSourceIterator.hasNext()) {
            ChannelAssignment source = (ChannelAssignment) epgSourceIterator.next();
            if (source != null) {
                nextEpgSourceCache.put(source.channelId, source);
            }
        }

        this.epgChannelsById = nextEpgSourceCache;
        this.epgChannelSnapshot = new ArrayList(this.epgChannels);
    }

    /**
     * Shows "visible of total" from visibleChannels and channels, for example 12 rows of 300
     * channels. The empty text appears only once loading ends, while the list hides whenever there
     * are no rows.
     */
    public final void updateCatalogSummary() {
        if (this.summaryText != null && this.emptyView != null && this.catalogList != null) {
            this.summaryText.setText(this.getString(com.albevo.wavetvplayer.R.string.epg_channel_assignment_catalog_summary_format,
                    this.visibleChannels.size(), this.channels.size()));
            this.emptyView.setVisibility(this.visibleChannels.isEmpty() && !this.loading ? View.VISIBLE : View.GONE);
            this.catalogList.setVisibility(!this.visibleChannels.isEmpty() ? View.VISIBLE : View.GONE);
            this.scheduleFocusUpdate();
        }
    }

    /**
     * With a query long enough for the DebouncedSearch, the search runs and its pages fill the
     * list; otherwise the loaded channels are filtered locally by letter.
     */
    public final void refreshCatalog() {
        if (this.catalogSearch != null && this.catalogSearch.isQueryLongEnough()) {
            this.catalogSearch.submit();
        } else {
            this.applyCatalogFilter();
        }
    }

    public final void updateFilterButtons() {
        if (this.onlyUnassignedButton != null) {
            this.onlyUnassignedButton.setActivated(this.onlyUnassigned);
            this.onlyUnassignedButton.setSelected(this.onlyUnassigned);
        }

        if (this.pickerOnlyUnassignedButton != null) {
            this.pickerOnlyUnassignedButton.setActivated(this.pickerOnlyUnassigned);
            this.pickerOnlyUnassignedButton.setSelected(this.pickerOnlyUnassigned);
        }

    }

    /**
     * Works out a channel's links: the ids already in genres, plus every EPG channel whose tvg id
     * equals the channel title. The set keeps first-seen order and drops repeats; rating becomes
     * its size and genres is replaced by it.
     */
    public final void updateLinkedInfo(ItemDetails channel) {
        LinkedHashSet urls = new LinkedHashSet();
        if (channel.genres != null) {
            urls.addAll(channel.genres);
        }

        Iterator sourceIterator = this.epgChannels.iterator();

        while(sourceIterator.hasNext()) {
            ChannelAssignment source = (ChannelAssignment) sourceIterator.next();
            if (source != null && TextUtils.equals(source.tvgId, channel.title)) {
                urls.add(source.channelId);
            }
        }

        ArrayList sourceNames = new ArrayList();
        Iterator nameIterator = this.epgChannels.iterator();

        while(nameIterator.hasNext()) {
            ChannelAssignment linkedSource = (ChannelAssignment) nameIterator.next();
            // The preview takes at most three non-empty names, in epgChannels order.
            if (linkedSource != null && urls.contains(linkedSource.channelId) && sourceNames.size() < 3 && !TextUtils.isEmpty(linkedSource.name)) {
                sourceNames.add(linkedSource.name);
            }
        }

        channel.rating = urls.size();
        channel.genres = new ArrayList(urls);
        if (sourceNames.isEmpty()) {
            channel.plot = null;
        } else {
            String preview = TextUtils.join(this.getString(com.albevo.wavetvplayer.R.string.ui_separateur_point), sourceNames);
            // Ids counted in rating but not named in the preview, including ids with no EPG
            // channel, go into the "more" count. Example: 5 links with 3 names give remaining 2; 3
            // links with 3 names show the names alone.
            int remaining = channel.rating - sourceNames.size();
            channel.plot = remaining > 0
                    ? this.getString(com.albevo.wavetvplayer.R.string.epg_channel_assignment_linked_more_format, preview,
                    Integer.valueOf(remaining)) : preview;
        }
    }

    /**
     * Refreshes the picker summary. The empty text shows only when there are no rows and sources
     * are not loading; the list shows whenever it has rows.
     */
    public final void updatePickerState() {
        if (this.pickerEmptyView != null && this.pickerList != null) {
            this.updatePickerSummary();
            this.pickerEmptyView.setVisibility(this.visibleEpgChannels.isEmpty() && !this.sourcesLoading ? View.VISIBLE : View.GONE);
            this.pickerList.setVisibility(!this.visibleEpgChannels.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Same split as refreshCatalog, for the picker's query and filters.
     */
    public final void refreshPicker() {
        if (this.pickerSearch != null && this.pickerSearch.isQueryLongEnough()) {
            this.pickerSearch.submit();
        } else {
            this.applyPickerFilter();
        }
    }

    /** The apply matched no channel: the picker's summary is refreshed and the user is told no candidate was found. */
    public final void showNoMatches() {
        this.updatePickerSummary();
        app.core.PlaylistUtils.makeWaveToast(this.requireContext(), this.getString(com.albevo.wavetvplayer.R.string.epg_channel_assignment_dialog_auto_no_candidate), 0).show();
    }

    /**
     * Shows the visible and selected counts. Apply is enabled only when sources are loaded, at
     * least one id is selected and no apply is running; otherwise it is dimmed to 0.55 alpha.
     */
    public final void updatePickerSummary() {
        if (this.pickerSummaryText != null && this.pickerApplyButton != null) {
            this.pickerSummaryText.setText(this.getString(com.albevo.wavetvplayer.R.string.epg_channel_assignment_picker_summary_format,
                    this.visibleEpgChannels.size(), this.selectedEpgIds.size()));
            this.pickerApplyButton.setText(this.getString(com.albevo.wavetvplayer.R.string.epg_channel_assignment_picker_apply_count,
                    Integer.valueOf(this.selectedEpgIds.size())));
            boolean canApply = !this.sourcesLoading && !this.selectedEpgIds.isEmpty() && !this.applying;
            this.pickerApplyButton.setEnabled(canApply);
            this.pickerApplyButton.setAlpha(canApply ? 1.0F : 0.55F);
        }
    }

    /**
     * Clamps the saved row to the current list and posts the scroll. Example: saved row 80 with 50
     * rows goes to 49, and with no rows to 0. The field is reset first, so the restore runs once.
     */
    public final void restoreScrollPosition() {
        if (this.restorePosition >= 0 && this.catalogList != null) {
            int focusIndex = Math.min(this.restorePosition, Math.max(0, this.visibleChannels.size() - 1));
            this.restorePosition = -1;
            this.catalogList.post(new androidx.media3.effect.ViewActionTask(this, focusIndex, 15));
        }

    }

    /**
     * Debounces focus work: a pending task is removed before a new one is posted 100 ms later, so
     * a burst of summary updates runs it once. Nothing is posted while loading or when there are
     * no rows.
     */
    public final void scheduleFocusUpdate() {
        if (this.catalogList != null && !this.visibleChannels.isEmpty() && !this.loading) {
            if (this.focusUpdateTask != null) {
                this.catalogList.removeCallbacks(this.focusUpdateTask);
            }

            this.focusUpdateTask = new AssignmentCatalogUiTask(this, 4);
            this.catalogList.postDelayed(this.focusUpdateTask, 100L);
        }

    }

    /**
     * Switches the loading state: shows the overlay, dims the list and disables the catalog
     * controls. It dereferences the views without null checks, so it must run only after
     * onViewCreated has bound them.
     */
    public final void setLoading(boolean loading) {
        // Read before the overlay is hidden, because a hidden view loses focus and after that it
        // could no longer be told whether it held it.
        boolean restoreLoadingFocus = !loading && this.loadingOverlay.hasFocus();
        this.loading = loading;
        this.loadingOverlay.setVisibility(loading ? View.VISIBLE : View.GONE);
        if (loading) {
            this.loadingOverlay.requestFocus();
        }

        this.catalogList.setAlpha(loading ? 0.7F : 1.0F);
        this.channelsModeButton.setEnabled(!loading);
        this.epgModeButton.setEnabled(!loading);
        this.sourcesButton.setEnabled(!loading);
        this.sourceFilterButton.setEnabled(!loading);
        this.onlyUnassignedButton.setEnabled(!loading);
        this.alphabetTabs.setEnabled(!loading);
        this.searchInput.setEnabled(!loading);
        this.emptyView.setVisibility(!loading && this.visibleChannels.isEmpty() ? View.VISIBLE : View.GONE);
        // Focus left on the overlay is moved to the EPG mode button in a post, after the
        // visibility change has been applied.
        if (restoreLoadingFocus) {
            Button retryFocus = this.epgModeButton;
            Objects.requireNonNull(retryFocus);
            retryFocus.post(new FocusRequester(retryFocus, 2));
        }

    }

    /**
     * Makes the field focusable and clickable with its cursor hidden, and wires click, focus, key
     * and editor-action listeners; focusTarget is handed to the editor-action listener.
     */
    public final void setupSearchInput(final EditText editText, final View focusTarget) {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.setClickable(true);
        editText.setCursorVisible(false);
        editText.setOnClickListener(new TargetClickDispatcher(this, editText));
        editText.setOnFocusChangeListener(new FocusChangeListener(editText, 21));
        editText.setOnKeyListener(new ActionQueueHolder(this, editText));
        editText.setOnEditorActionListener(new EditorActionListener(this, editText, focusTarget));
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 3003 && resultCode == -1) {
            EpgChannelAssignmentActivity activity = this.getActivity() instanceof EpgChannelAssignmentActivity ? (EpgChannelAssignmentActivity)this.getActivity() : null;
            if (activity != null) {
                activity.recordAssignmentChanges(true, new int[0]);
            }

            EpgChannelAssignmentStateViewModel model = this.stateViewModel;
            synchronized(model) {
                model.catalogState = null;
            }

            EpgChannelAssignmentStateViewModel cacheModel = this.stateViewModel;
            synchronized(cacheModel) {
                cacheModel.savedState = null;
            }

            this.changedChannelIds.clear();
            this.changedEpgIds.clear();
            this.loadData(true);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentActivity parentActivity = this.requireActivity();
        ViewModelProvider viewModelProvider = new ViewModelProvider(parentActivity.getViewModelStore(), parentActivity.getDefaultViewModelProviderFactory(), parentActivity.getDefaultViewModelCreationExtras());
        KClass stateViewModelType = JvmClassMappingKt.getKotlinClass(EpgChannelAssignmentStateViewModel.class);

        String qualifiedName = stateViewModelType.getQualifiedName();
        if (qualifiedName != null) {
            this.stateViewModel = viewModelProvider.get(
                    "androidx.lifecycle.ViewModelProvider.DefaultKey:" + qualifiedName, EpgChannelAssignmentStateViewModel.class);
            Bundle args = this.getArguments();
            if (args != null) {
                this.userId = args.getLong("arg_user_id", -1L);
                this.playlistId = args.getLong("arg_playlist_id", -1L);
                this.legacyEpgUrl = args.getString("arg_legacy_epg_url");
            }
            return;
        }

        // A class without a qualified name, that is a local or anonymous one, cannot be keyed, so
        // an exception is raised.
        ThrowHelper.throwIllegalArgument("Local and anonymous classes can not be ViewModels");
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(com.albevo.wavetvplayer.R.layout.fragment_epg_channel_assignment_catalog, container, false);
    }

    @Override
    public final void onDestroy() {
        // Bumping the generation marks any load still running as outdated. shutdownNow then
        // interrupts the running task and drops queued ones, including an apply not yet started.
        ++this.loadGeneration;
        if (this.loadFuture != null) {
            this.loadFuture.cancel(true);
            this.loadFuture = null;
        }

        this.executor.shutdownNow();
        super.onDestroy();
    }

    @Override
    public final void onDestroyView() {
        // Saves first, while the views and search field still hold the state.
        this.saveViewState();
        if (this.catalogSearch != null) {
            this.catalogSearch.cancel();
            this.catalogSearch = null;
        }

        if (this.pickerSearch != null) {
            this.pickerSearch.cancel();
            this.pickerSearch = null;
        }

        if (this.catalogList != null && this.focusUpdateTask != null) {
            this.catalogList.removeCallbacks(this.focusUpdateTask);
            this.focusUpdateTask = null;
        }

        // Detaching the adapters lets the lists release their rows.
        if (this.catalogList != null) {
            this.catalogList.setAdapter(null);
        }

        if (this.pickerList != null) {
            this.pickerList.setAdapter(null);
        }

        super.onDestroyView();
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Saves on each pause, so a later onViewCreated can restore this state.
        this.saveViewState();
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (this.userId > 0L && this.playlistId > 0L) {
            this.channelMatcher = new EpgChannelMatcher(this.requireContext().getApplicationContext());
            this.mainContent = (ViewGroup)view.findViewById(com.albevo.wavetvplayer.R.id.epgCatalogMainContent);
            // Kept so closeVisibleSurface can restore the layout's own focus mode after the picker has
            // changed it.
            this.defaultFocusability = this.mainContent.getDescendantFocusability();
            this.channelsModeButton = (Button)view.findViewById(com.albevo.wavetvplayer.R.id.btnEpgCatalogModeChannels);
            this.epgModeButton = (Button)view.findViewById(com.albevo.wavetvplayer.R.id.btnEpgCatalogModeEpg);
            this.sourcesButton = (Button)view.findViewById(com.albevo.wavetvplayer.R.id.btnEpgCatalogSources);
            this.sourceFilterButton = (Button)view.findViewById(com.albevo.wavetvplayer.R.id.btnEpgCatalogSourceFilter);
            this.onlyUnassignedButton = (Button)view.findViewById(com.albevo.wavetvplayer.R.id.btnEpgCatalogOnlyUnassigned);
            this.searchInput = (EditText)view.findViewById(com.albevo.wavetvplayer.R.id.etEpgCatalogSearch);
            this.alphabetTabs = (TabLayout)view.findViewById(com.albevo.wavetvplayer.R.id.tabEpgCatalogAlphabet);
            this.summaryText = (TextView)view.findViewById(com.albevo.wavetvplayer.R.id.tvEpgCatalogSummary);
            this.catalogList = (RecyclerView)view.findViewById(com.albevo.wavetvplayer.R.id.rvEpgCatalog);
            this.emptyView = view.findViewById(com.albevo.wavetvplayer.R.id.tvEpgCatalogEmpty);
            this.loadingOverlay = view.findViewById(com.albevo.wavetvplayer.R.id.loadingOverlayEpgCatalog);
            this.pickerScrim = view.findViewById(com.albevo.wavetvplayer.R.id.epgChannelPickerScrim);
            this.pickerPanel = view.findViewById(com.albevo.wavetvplayer.R.id.epgChannelPickerPanel);
            this.pickerTitle = (TextView)view.findViewById(com.albevo.wavetvplayer.R.id.tvEpgChannelPickerTitle);
            this.pickerIdText = (TextView)view.findViewById(com.albevo.wavetvplayer.R.id.tvEpgChannelPickerId);
            this.pickerSearchInput = (EditText)view.findViewById(com.albevo.wavetvplayer.R.id.etEpgChannelPickerSearch);
            this.pickerAlphabetTabs = (TabLayout)view.findViewById(com.albevo.wavetvplayer.R.id.tabEpgChannelPickerAlphabet);
            this.pickerSummaryText = (TextView)view.findViewById(com.albevo.wavetvplayer.R.id.tvEpgChannelPickerSummary);
            this.pickerOnlyUnassignedButton = (Button)view.findViewById(com.albevo.wavetvplayer.R.id.btnEpgChannelPickerOnlyUnassigned);
            this.pickerList = (RecyclerView)view.findViewById(com.albevo.wavetvplayer.R.id.rvEpgChannelPicker);
            this.pickerEmptyView = view.findViewById(com.albevo.wavetvplayer.R.id.tvEpgChannelPickerEmpty);
            this.pickerCancelButton = (Button)view.findViewById(com.albevo.wavetvplayer.R.id.btnCancelEpgChannelPicker);
            this.pickerApplyButton = (Button)view.findViewById(com.albevo.wavetvplayer.R.id.btnApplyEpgChannelPicker);
            p_2 clickHandler = new p_2(this, 22);
            this.catalogAdapter = new MultiTypeAdapter(clickHandler);
            this.requireContext();
            StickyFocusLinearLayoutManager catalogLayoutManager = new StickyFocusLinearLayoutManager();
            catalogLayoutManager.setEdgeItemCount(0);
            catalogLayoutManager.setAnchorRatio(0.34F);
            catalogLayoutManager.smoothScrollEnabled = true;
            this.catalogList.setLayoutManager(catalogLayoutManager);
            this.catalogList.setAdapter(this.catalogAdapter);
            this.catalogList.addOnScrollListener(new PagingScrollListener(this, 0));
            e_2 dataSourceClickHandler = new e_2(this, 23);
            this.pickerAdapter = new MixedListAdapter(dataSourceClickHandler);
            this.requireContext();
            StickyFocusLinearLayoutManager pickerLayoutManager = new StickyFocusLinearLayoutManager();
            pickerLayoutManager.setEdgeItemCount(0);
            pickerLayoutManager.setAnchorRatio(0.36F);
            pickerLayoutManager.smoothScrollEnabled = true;
            this.pickerList.setLayoutManager(pickerLayoutManager);
            this.pickerList.setAdapter(this.pickerAdapter);
            this.pickerList.addOnScrollListener(new PagingScrollListener(this, 1));
            // Any earlier search is cancelled before a new one replaces the field.
            if (this.catalogSearch != null) {
                this.catalogSearch.cancel();
            }

            AssignmentPageLoader assignmentLoader = new AssignmentPageLoader(this, 0);
            h_2 assignmentApplier = new h_2(this);
            this.catalogSearch = new DebouncedSearch("epg-assignment-catalog-search", assignmentLoader, assignmentApplier);
            if (this.pickerSearch != null) {
                this.pickerSearch.cancel();
            }

            AssignmentPageLoader dataSourceLoader = new AssignmentPageLoader(this, 1);
            app.misc.MultiRoleHandler dataSourceApplier = new app.misc.MultiRoleHandler(this, 24);
            this.pickerSearch = new DebouncedSearch("epg-assignment-picker-search", dataSourceLoader, dataSourceApplier);
            // The screen opens in EPG mode, with the channels mode button shown as off.
            this.channelsModeButton.setActivated(false);
            this.channelsModeButton.setSelected(false);
            this.epgModeButton.setActivated(true);
            this.epgModeButton.setSelected(true);
            this.channelsModeButton.setOnClickListener(new EpgAssignmentClickListener(this, 7));
            this.sourcesButton.setOnClickListener(new EpgAssignmentClickListener(this, 8));
            this.sourceFilterButton.setOnClickListener(new EpgAssignmentClickListener(this, 0));
            this.onlyUnassignedButton.setOnClickListener(new EpgAssignmentClickListener(this, 1));
            this.pickerOnlyUnassignedButton.setOnClickListener(new EpgAssignmentClickListener(this, 2));
            this.pickerScrim.setOnClickListener(new EpgAssignmentClickListener(this, 3));
            View closePickerButton = this.requireView().findViewById(com.albevo.wavetvplayer.R.id.btnCloseEpgChannelPicker);
            closePickerButton.setOnClickListener(new EpgAssignmentClickListener(this, 4));
            this.pickerCancelButton.setOnClickListener(new EpgAssignmentClickListener(this, 5));
            this.pickerApplyButton.setOnClickListener(new EpgAssignmentClickListener(this, 6));
            this.updateFilterButtons();
            this.setupSearchInput(this.searchInput, this.catalogList);
            this.setupSearchInput(this.pickerSearchInput, this.pickerList);
            TextView searchWatchListener = this.searchInput;
            AssignmentCatalogUiTask searchSubmitAction = new AssignmentCatalogUiTask(this, 0);
            searchWatchListener.addTextChangedListener(new SearchTextWatcher(searchSubmitAction, 5));
            TextView pickerSearchWatchListener = this.pickerSearchInput;
            AssignmentCatalogUiTask pickerSearchSubmitAction = new AssignmentCatalogUiTask(this, 1);
            pickerSearchWatchListener.addTextChangedListener(new SearchTextWatcher(pickerSearchSubmitAction, 5));
            // Tabs are built now from whatever is loaded; a restore builds them again from the
            // restored lists.
            buildAlphabetTabs(this.alphabetTabs, false);
            buildAlphabetTabs(this.pickerAlphabetTabs, true);
            EpgChannelAssignmentStateViewModel model = this.stateViewModel;
            long userId = this.userId;
            long playlistId = this.playlistId;
            EpgCatalogSavedState savedState;
            // The saved state is copied under the view model's monitor, and only when it belongs
            // to this user and playlist.
            synchronized(model) {
                EpgCatalogSavedState stored = model.catalogState;
                if (stored != null && stored.userId == userId && stored.playlistId == playlistId) {
                    savedState = EpgCatalogSavedState.copyOf(stored);
                } else {
                    savedState = null;
                }
            }

            if (savedState != null) {
                String savedFilter = savedState.letter != null ? savedState.letter : "A";
                // Saved data is reused only if it was loaded for the saved letter; otherwise a
                // full load with the overlay follows.
                if (TextUtils.equals(savedFilter, savedState.loadedLetter)) {
                    channels.clear();
                    channels.addAll(savedState.channels);
                    sourceGroups.clear();
                    sourceGroups.addAll(savedState.sourceGroups);
                    epgChannels.clear();
                    epgChannels.addAll(savedState.epgChannels);
                    this.sourceFilter = savedState.sourceFilter;
                    this.letter = savedFilter;
                    this.loadedLetter = savedState.loadedLetter;
                    this.onlyUnassigned = savedState.onlyUnassigned;
                    this.restorePosition = savedState.scrollPosition;
                    // Indexes are rebuilt before the query is set and the tabs rebuilt, so link
                    // info and tab letters come from the restored lists.
                    this.rebuildIndexes();
                    this.searchInput.setText(savedState.query != null ? savedState.query : "");
                    this.updateSourceFilterLabel();
                    buildAlphabetTabs(this.alphabetTabs, false);
                    buildAlphabetTabs(this.pickerAlphabetTabs, true);
                    selectTab(this.alphabetTabs, this.letter);
                    this.updateFilterButtons();
                    this.refreshCatalog();
                    this.setLoading(false);
                    this.restoreScrollPosition();
                    Button focusButton = this.epgModeButton;
                    Objects.requireNonNull(focusButton);
                    focusButton.post(new FocusRequester(focusButton, 2));
                    // A quiet refresh: with EPG channels restored and no overlay, loadData treats
                    // the sources as cached and leaves sourcesLoading false.
                    this.loadData(false);
                    return;
                }
            }

            this.loadData(true);
        } else {
            this.requireActivity().finish();
        }

    }

    /**
     * Rebuilds the rows from channels with the source, unassigned and letter filters, then redraws
     * the whole adapter. The letter test uses firstLetter, so tag "#" keeps titles that start with
     * no letter and "" keeps all.
     */
    public final void applyCatalogFilter() {
        if (this.catalogAdapter != null && this.searchInput != null) {
            this.visibleChannels.clear();
            this.visibleChannelIds.clear();
            Iterator channelIterator = this.channels.iterator();

            while(channelIterator.hasNext()) {
                ItemDetails channel = (ItemDetails) channelIterator.next();
                if (matchesFilters(channel, this.sourceFilter, this.onlyUnassigned) && (TextUtils.isEmpty(this.letter) || TextUtils.equals(this.letter, firstLetter(channel.title)))) {
                    this.visibleChannels.add(channel);
                }
            }

            this.catalogAdapter.object3 = this.sourceFilter;
            ArrayList adapterItems = (ArrayList) this.catalogAdapter.objects;
            adapterItems.clear();
            if (this.visibleChannels != null) {
                adapterItems.addAll(this.visibleChannels);
            }

            this.catalogAdapter.notifyDataSetChanged();
            this.updateCatalogSummary();
        }
    }

    /**
     * Same rebuild for the picker over epgChannels, using pickerOnlyUnassigned and the first
     * letter of each name; it does nothing while the picker is closed.
     */
    public final void applyPickerFilter() {
        if (this.pickerAdapter != null && this.pickerSearchInput != null && this.pickerChannel != null) {
            this.visibleEpgChannels.clear();
            this.visibleEpgIds.clear();
            Iterator sourceIterator = this.epgChannels.iterator();

            while(sourceIterator.hasNext()) {
                ChannelAssignment source = (ChannelAssignment) sourceIterator.next();
                if (source != null && (!this.pickerOnlyUnassigned || !source.assigned) && (TextUtils.isEmpty(this.pickerLetter) || TextUtils.equals(this.pickerLetter, firstLetter(source.name)))) {
                    this.visibleEpgChannels.add(source);
                }
            }

            this.pickerAdapter.setItemsAndSelection(this.visibleEpgChannels, this.selectedEpgIds, this.assignedEpgIds, this.pickerChannel.title);
            this.updatePickerState();
        }
    }

    /**
     * Applies the picked EPG ids to the picker's channel on the executor, after any load queued
     * before it. The ids are copied into a list in selection order, so later picks do not change
     * the task.
     */
    public final void applySelection() {
        if (this.pickerChannel != null && !this.selectedEpgIds.isEmpty() && !this.applying) {
            ItemDetails channel = this.pickerChannel;
            ArrayList selectedIds = new ArrayList(this.selectedEpgIds);
            String sourceChannelId = channel.title;
            // Set before the summary refresh so the apply button disables at once; the flag also
            // blocks closeVisibleSurface and a second apply until the task clears it.
            this.applying = true;
            this.updatePickerSummary();
            app.database.dao.DispatchRunnable task = new app.database.dao.DispatchRunnable(13, this, sourceChannelId, selectedIds, channel);
            this.executor.execute(task);
        }

    }

    /**
     * Rebuilds a tab strip as All, Other ("#"), then the sorted letters, and reselects the current
     * value.
     */
    public final void buildAlphabetTabs(TabLayout tabLayout, boolean pickerTabs) {
        String currentValue;
        if (pickerTabs) {
            currentValue = this.pickerLetter;
        } else {
            currentValue = this.letter;
        }

        this.rebuildingTabs = true;
        // Listeners are removed before the tabs, so the removals and additions below reach none of
        // them.
        tabLayout.clearOnTabSelectedListeners();
        tabLayout.removeAllTabs();
        addTab(tabLayout, this.getString(com.albevo.wavetvplayer.R.string.epg_channel_assignment_group_tab_all), TAB_ALL_VALUE);
        addTab(tabLayout, this.getString(com.albevo.wavetvplayer.R.string.epg_channel_assignment_alphabet_other), "#");
        LinkedHashSet values = new LinkedHashSet();
        if (pickerTabs) {
            Iterator sourceIterator = this.epgChannels.iterator();

            while(sourceIterator.hasNext()) {
                ChannelAssignment source = (ChannelAssignment) sourceIterator.next();
                if (source != null) {
                    String key = firstLetter(source.name);
                    if (!TextUtils.equals(key, "#")) {
                        values.add(key);
                    }
                }
            }
        } else if (this.loadedLetter == null || this.loadedLetter.length() != 1 || Character.toUpperCase(this.loadedLetter.charAt(0)) < 'A' || Character.toUpperCase(this.loadedLetter.charAt(0)) > 'Z') {
            Iterator channelIterator = this.channels.iterator();

            while(channelIterator.hasNext()) {
                ItemDetails channel = (ItemDetails) channelIterator.next();
                if (channel != null) {
                    String key = firstLetter(channel.title);
                    if (!TextUtils.equals(key, "#")) {
                        values.add(key);
                    }
                }
            }
        }

        if (values.isEmpty()) {
            String alphabet = this.getString(com.albevo.wavetvplayer.R.string.epg_channel_assignment_alphabet_letters);

            for(int index = 0; index < alphabet.length(); ++index) {
                values.add(String.valueOf(alphabet.charAt(index)).toUpperCase(Locale.ROOT));
            }
        }

        ArrayList letters = new ArrayList(values);
        Collator collator = Collator.getInstance(Locale.getDefault());
        // Strength 0 is Collator.PRIMARY, so letters that differ only by accent or case sort
        // together.
        collator.setStrength(0);
        letters.sort(collator);
        Iterator letterIterator = letters.iterator();

        while(letterIterator.hasNext()) {
            String tabLetter = (String)letterIterator.next();
            addTab(tabLayout, tabLetter, tabLetter);
        }

        // The new listener is attached before selectTab, so the reselection reaches it while
        // rebuildingTabs is still true.
        tabLayout.addOnTabSelectedListener(new EpgCatalogTabSelectedListener(this, pickerTabs));
        selectTab(tabLayout, currentValue);
        this.rebuildingTabs = false;
    }

}
