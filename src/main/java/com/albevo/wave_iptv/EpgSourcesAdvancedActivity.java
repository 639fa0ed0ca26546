/*
 * Edits the list of EPG sources for one playlist of one user, up to five of them. onCreate reads
 * the user, playlist, legacy URL and assignment-flow extras from the intent. It closes at once
 * when an id is missing or the playlist is owner-only; otherwise it wires the four buttons to
 * listeners told apart by an index and queues the first load on a single-thread executor while the
 * loading state disables input. sourceEntries is the working list the adapter shows: list order
 * sets each source's 1-based sortOrder through renumberSources, and duplicate checks compare URLs
 * after normalizeSourceUrl. Adding and editing go through EditEpgSourceDialogFragment, with this
 * activity as its listener, while broadcastEpgUpdate and returnPrimaryUrl pass results to other
 * screens and to the caller.
 */
package com.albevo.wave_iptv;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.ui.dialogs.EditEpgSourceDialogFragment;
import com.albevo.wave_iptv.ui.dialogs.EpgSourceQrDialogFragment;
import com.albevo.wave_iptv.utils.recyclerview.StickyFocusLinearLayoutManager;
import com.albevo.wavetvplayer.R;

import app.ui2.MultiTypeAdapter;
import app.ui2.SourceSavedListener;
import app.ui2.Marker;

import app.content.SearchFilter;
import app.content.EpgChannelMatcher;


import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kotlin.collections.unsigned.CommonHelpers;

import app.epg3.ActivityTask;
import app.epg3.EpgSourcesClickListener;
import app.epg3.EpgSourcesLoader;
import app.epg3.ItemInfo;

import app.core.PlaylistUtils;
import app.core.ServerUrls;

import app.sync3.PlaylistLinkStore;
import app.sync3.SyncManager;

import app.theme2.ThemeUtils;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class EpgSourcesAdvancedActivity extends BaseActivity implements SourceSavedListener, Marker {
    public static final int DEFAULT_INDEX = 0;

    /**
     * With one thread, background tasks run one at a time in the order they are submitted;
     * onDestroy stops the executor.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * The working list the adapter shows, in priority order; updateEmptyState, setLoading and
     * canAddSource cap it at five entries.
     */
    public final ArrayList<SearchFilter> sourceEntries = new ArrayList<>();
    /** The sources as last loaded from the database (copies), kept apart from the edited sourceEntries; the save compares the two. */
    public final ArrayList<SearchFilter> savedSources = new ArrayList<>();
    public final ArrayList<SearchFilter> removedSources = new ArrayList<>();
    public final HashMap<String, ArrayList<ItemInfo>> sourceCache = new HashMap<>();
    /**
     * Sources already known to the app, offered by showEditDialog when adding; each item gives a
     * URL in value, a label in name, summaries in extra and note, and playlist names in items.
     */
    public final ArrayList<ItemInfo> existingSources = new ArrayList<>();
    public final HashMap<Long, Integer> programCounts = new HashMap<>();
    public boolean countingPrograms;

    public AppDatabase database;
    public EpgChannelMatcher matcher;
    public SyncManager syncManager;
    public RecyclerView sourcesRecycler;
    public View emptyState;
    public View addButton;
    public View addQrButton;
    public View cancelButton;
    public View saveButton;
    public View loadingOverlay;
    public MultiTypeAdapter adapter;

    /**
     * Both ids stay -1 unless the intent carries them, and onCreate finishes unless both are
     * positive.
     */
    public long userId = -1L;
    public long playlistId = -1L;
    public String legacyEpgUrl;
    public boolean assignmentFlow;
    /**
     * Read by updateEmptyState, so the add buttons stay disabled while a load runs.
     */
    public boolean loading;
    public boolean saving;
    public boolean backDisabled;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.fragment_slide_in_right, R.anim.fragment_slide_out_left);
        setContentView(R.layout.activity_epg_sources_advanced);
        // Clearing FLAG_ALT_FOCUSABLE_IM lets the window work with the soft keyboard, and
        // ADJUST_PAN pans the window to keep the focused field in view instead of resizing it;
        // onResume applies the same settings again.
        if (getWindow() != null) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }

        Intent intent = getIntent();
        userId = intent != null ? intent.getLongExtra("extra_user_id", -1L) : -1L;
        playlistId = intent != null ? intent.getLongExtra("extra_playlist_id", -1L) : -1L;
        legacyEpgUrl = intent != null ? intent.getStringExtra("extra_legacy_epg_url") : null;
        assignmentFlow = intent != null && intent.getBooleanExtra("extra_assignment_flow", false);
        // Nothing can be loaded without both ids, so the screen closes before any view is set up.
        if (userId <= 0 || playlistId <= 0) {
            finish();
            return;
        }

        PlaylistLinkStore linkStore = new PlaylistLinkStore(this, 0);
        // For an owner-only playlist the sources are not shown: a long toast explains why and the
        // activity closes.
        if (linkStore.isOwnerOnly(playlistId)) {
            PlaylistUtils.makeWaveToast(this,
                    getString(R.string.managed_playlist_credentials_hidden_message),
                    Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        database = AppDatabase.getInstance(getApplicationContext());
        matcher = new EpgChannelMatcher(getApplicationContext());
        syncManager = SyncManager.getInstance(getApplicationContext());

        sourcesRecycler = findViewById(R.id.rvEpgSources);
        emptyState = findViewById(R.id.tvEpgSourcesEmpty);
        addButton = findViewById(R.id.btnAddEpgSource);
        addQrButton = findViewById(R.id.btnAddEpgSourceQr);
        cancelButton = findViewById(R.id.btnCancelAdvancedEpg);
        saveButton = findViewById(R.id.btnSaveAdvancedEpg);
        loadingOverlay = findViewById(R.id.loadingOverlayAdvancedEpg);

        // The views are held as plain Views, so the theme styling is applied only after checking
        // that each one is a Button.
        if (cancelButton instanceof Button) {
            ThemeUtils.styleButtonIfPresent((Button) cancelButton);
        }
        if (saveButton instanceof Button) {
            ThemeUtils.styleActionButton(saveButton.getContext(), (Button) saveButton);
        }

        adapter = new MultiTypeAdapter(this, 3);
        StickyFocusLinearLayoutManager layoutManager = new StickyFocusLinearLayoutManager();
        layoutManager.setEdgeItemCount(0);
        layoutManager.setAnchorRatio(0.35f);
        layoutManager.smoothScrollEnabled = true;
        sourcesRecycler.setLayoutManager(layoutManager);
        sourcesRecycler.setAdapter(adapter);

        // Each button gets its own listener instance, told apart by the index 0 to 3.
        addButton.setOnClickListener(new EpgSourcesClickListener(this, 0));
        addQrButton.setOnClickListener(new EpgSourcesClickListener(this, 1));
        cancelButton.setOnClickListener(new EpgSourcesClickListener(this, 2));
        saveButton.setOnClickListener(new EpgSourcesClickListener(this, 3));

        // After a recreation the fragment manager restores an open dialog under its tag, but not
        // the listener reference it held, so this activity is set as listener again on any
        // restored edit or QR dialog.
        EditEpgSourceDialogFragment fragment = (EditEpgSourceDialogFragment) getSupportFragmentManager()
                .findFragmentByTag("edit_epg_source");
        if (fragment != null) {
            fragment.setOnSourceSavedListener(this);
        }

        EpgSourceQrDialogFragment qrFragment = (EpgSourceQrDialogFragment) getSupportFragmentManager()
                .findFragmentByTag("epg_source_qr");
        if (qrFragment != null) {
            qrFragment.setOnEpgUrlReceivedListener(this);
        }

        // The loading state is set before the load is queued, so the buttons are already disabled
        // when the background task starts; it needs the views found above.
        setLoading(true);
        executor.execute(new EpgSourcesLoader(this, 0));
    }

    /**
     * Opens the add or edit dialog: with a filter it edits that source, without one it adds a
     * source prefilled with prefillUrl. Only when adding without forceAddMode does it also pass
     * the known sources not yet listed, as five parallel lists in which index i always describes
     * the same source.
     */
    public final void showEditDialog(SearchFilter filter, int position, String prefillUrl, boolean forceAddMode) {
        boolean hideAssignedChoices = filter == null && !forceAddMode;
        ArrayList<String> existingUrls = null;
        ArrayList<String> existingLabels = null;
        ArrayList<String> existingSourceSummaries = null;
        ArrayList<String> existingPlaylistSummaries = null;
        ArrayList<String> existingPlaylistNames = null;
        if (hideAssignedChoices) {
            ArrayList<ItemInfo> availableExistingSources = new ArrayList<>();
            if (!existingSources.isEmpty()) {
                // Only offer known sources that are not already in the list
                HashSet<String> assignedUrls = sourceUrlKeys(sourceEntries);
                for (ItemInfo item : existingSources) {
                    if (item == null || !isNotBlank(item.value)) {
                        continue;
                    }
                    // Both sides are compared after normalizeSourceUrl, so a known URL that
                    // differs from a listed one only by surrounding blanks is still left out.
                    String normalized = normalizeSourceUrl(item.value);
                    if (isNotBlank(normalized) && !assignedUrls.contains(normalized)) {
                        availableExistingSources.add(item);
                    }
                }
            }
            if (!availableExistingSources.isEmpty()) {
                existingUrls = new ArrayList<>(availableExistingSources.size());
                existingLabels = new ArrayList<>(availableExistingSources.size());
                existingSourceSummaries = new ArrayList<>(availableExistingSources.size());
                existingPlaylistSummaries = new ArrayList<>(availableExistingSources.size());
                existingPlaylistNames = new ArrayList<>(availableExistingSources.size());
                for (ItemInfo item : availableExistingSources) {
                    // Items with a blank value are skipped here as in the filter above, so each of
                    // the five lists gets exactly one entry per source and they stay aligned.
                    if (item == null || !isNotBlank(item.value)) {
                        continue;
                    }
                    existingUrls.add(item.value);
                    existingLabels.add(item.name != null ? item.name : "");
                    // A blank extra or note is replaced by a string resource, so no summary shown
                    // in the dialog is empty.
                    existingSourceSummaries.add(isNotBlank(item.extra)
                            ? item.extra
                            : getString(com.albevo.wavetvplayer.R.string.epg_sources_advanced_existing_unknown_source));
                    existingPlaylistSummaries.add(isNotBlank(item.note)
                            ? item.note
                            : getString(com.albevo.wavetvplayer.R.string.epg_sources_advanced_existing_unknown_playlist));
                    String playlistNames = "";
                    if (item.items != null && !item.items.isEmpty()) {
                        // Names are joined with the unit separator, so it is stripped from each name first
                        StringBuilder builder = new StringBuilder();
                        for (Object entry : item.items) {
                            String name = (String) entry;
                            if (!isNotBlank(name)) {
                                continue;
                            }
                            // For example, the names "A", a blank one, and "B" followed by the
                            // unit separator and "C" give "A", the separator, then "B C"; the
                            // blank name is dropped.
                            String cleaned = name.trim().replace("\u001f", " ");
                            if (!cleaned.isEmpty()) {
                                if (builder.length() > 0) {
                                    builder.append("\u001f");
                                }
                                builder.append(cleaned);
                            }
                        }
                        playlistNames = builder.toString();
                    }
                    existingPlaylistNames.add(playlistNames);
                }
            }
        }
        // When editing, the dialog starts from the source's own fields. When adding, the source is
        // active, has no id (sent as -1 below) and takes the next priority after the 1-based
        // numbering, e.g. 3 when two sources are listed.
        Long sourceId = filter != null ? filter.playlistId : null;
        String url = filter != null ? filter.query : prefillUrl;
        String label = filter != null ? filter.category : null;
        boolean active = filter == null || filter.active;
        int priority = filter != null ? filter.sortOrder : sourceEntries.size() + 1;

        EditEpgSourceDialogFragment dialog = new EditEpgSourceDialogFragment();
        Bundle args = new Bundle();
        args.putLong("arg_source_id", sourceId != null ? sourceId : -1L);
        args.putString("arg_url", url);
        args.putString("arg_label", label);
        args.putBoolean("arg_enabled", active);
        args.putInt("arg_priority", priority);
        args.putInt("arg_position", position);
        if (existingUrls != null) {
            args.putStringArrayList("arg_existing_urls", existingUrls);
        }
        if (existingLabels != null) {
            args.putStringArrayList("arg_existing_labels", existingLabels);
        }
        if (existingSourceSummaries != null) {
            args.putStringArrayList("arg_existing_source_summaries", existingSourceSummaries);
        }
        if (existingPlaylistSummaries != null) {
            args.putStringArrayList("arg_existing_playlist_summaries", existingPlaylistSummaries);
        }
        if (existingPlaylistNames != null) {
            args.putStringArrayList("arg_existing_playlist_names", existingPlaylistNames);
        }
        args.putBoolean("arg_force_add_mode", forceAddMode);
        dialog.setArguments(args);
        dialog.setOnSourceSavedListener(this);
        FragmentManager fm = getSupportFragmentManager();
        // DialogFragment.show throws IllegalStateException once the state is saved, and the tag
        // lookup keeps a second edit dialog from opening over one already shown.
        if (!fm.isStateSaved() && !dialog.isAdded() && fm.findFragmentByTag("edit_epg_source") == null) {
            dialog.show(fm, "edit_epg_source");
        }
    }

    /**
     * Shows either the empty message or the list, never both, and applies the same add-button rule
     * as setLoading: disabled while loading or once five sources are listed.
     */
    public final void updateEmptyState() {
        boolean empty = sourceEntries.isEmpty();
        emptyState.setVisibility(empty ? View.VISIBLE : View.GONE);
        sourcesRecycler.setVisibility(empty ? View.GONE : View.VISIBLE);
        boolean atLimit = sourceEntries.size() >= 5;
        addButton.setEnabled(!loading && !atLimit);
        addQrButton.setEnabled(!loading && !atLimit);
    }

    /**
     * Returns whether one more source fits under the limit of five; when it does not, a short
     * toast is shown, so callers only need to check the result.
     */
    public final boolean canAddSource() {
        if (sourceEntries.size() < 5) {
            return true;
        }
        PlaylistUtils.makeWaveToast(this, getString(R.string.epg_sources_advanced_max_reached), Toast.LENGTH_SHORT).show();
        return false;
    }

    /**
     * Swaps two entries and renumbers their priorities; out-of-range positions, including any
     * position on an empty list, do nothing. For three sources with sortOrder 1, 2 and 3, swapping
     * positions 0 and 2 puts the third source first with sortOrder 1 and the first source last
     * with sortOrder 3.
     */
    public static void swapSources(EpgSourcesAdvancedActivity activity, int fromPosition, int toPosition) {
        ArrayList<SearchFilter> entries = activity.sourceEntries;
        if (fromPosition < 0 || toPosition < 0 || fromPosition >= entries.size() || toPosition >= entries.size()) {
            return;
        }

        Collections.swap(entries, fromPosition, toPosition);
        activity.renumberSources();
        // The move notification animates the swap, and the two change notifications rebind both
        // rows so their new priority numbers show.
        activity.adapter.notifyItemMoved(fromPosition, toPosition);
        activity.adapter.notifyItemChanged(fromPosition);
        activity.adapter.notifyItemChanged(toPosition);
    }

    /**
     * True when another entry has the same normalized URL. currentIndex is skipped so an edited
     * source does not match itself, and a blank candidate is never a duplicate. The match is exact
     * string equality after normalization, so letter case counts.
     */
    public final boolean isDuplicateUrl(int currentIndex, String candidateUrl) {
        String normalizedCandidate = normalizeSourceUrl(candidateUrl);
        if (!isNotBlank(normalizedCandidate)) {
            return false;
        }
        for (int i = 0; i < sourceEntries.size(); i++) {
            if (i == currentIndex) {
                continue;
            }
            SearchFilter entry = sourceEntries.get(i);
            if (entry != null && isNotBlank(entry.query)) {
                String normalizedExisting = normalizeSourceUrl(entry.query);
                if (isNotBlank(normalizedExisting) && normalizedCandidate.equals(normalizedExisting)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns null for null or blank input. Otherwise it returns the trimmed URL, replaced by the
     * result of ServerUrls.normalizeShareLink when that result is not blank; a blank result falls
     * back to the trimmed input.
     */
    public static String normalizeSourceUrl(String url) {
        if (!isNotBlank(url)) {
            return null;
        }
        String value = url.trim();
        if (!isNotBlank(value)) {
            return null;
        }
        String normalized = ServerUrls.normalizeShareLink(value);
        if (isNotBlank(normalized)) {
            value = normalized.trim();
        }
        return isNotBlank(value) ? value.trim() : null;
    }

    /** An http:// or https:// address, blanks around it ignored. */
    public static boolean isValidUrl(String url) {
        if (!isNotBlank(url)) {
            return false;
        }
        String value = url.trim().toLowerCase(java.util.Locale.ROOT);
        return value.startsWith("http://") || value.startsWith("https://");
    }

    /**
     * Switches the busy state on or off. While busy, input is disabled and the list is dimmed to
     * half opacity; the add buttons also follow the five-source limit.
     */
    public final void setLoading(boolean value) {
        loading = value;
        boolean atLimit = sourceEntries.size() >= 5;
        addButton.setEnabled(!value && !atLimit);
        addQrButton.setEnabled(!value && !atLimit);
        cancelButton.setEnabled(!value);
        saveButton.setEnabled(!value);
        sourcesRecycler.animate().alpha(value ? 0.5f : 1f).setDuration(200).start();
        sourcesRecycler.setEnabled(!value);

        if (loadingOverlay != null) {
            // Showing makes the overlay visible at zero opacity, then fades it in over 250 ms.
            // Hiding fades it to 0 over 200 ms and then runs the loader task with index 3 as the
            // end action.
            if (value) {
                loadingOverlay.setAlpha(0f);
                loadingOverlay.setVisibility(View.VISIBLE);
                loadingOverlay.animate().alpha(1f).setDuration(250).start();
            } else {
                CommonHelpers.fade(loadingOverlay, 0f, 200L).withEndAction(new EpgSourcesLoader(this, 3)).start();
            }
        }
    }

    /**
     * Posts the runnable to the UI thread only if the activity is neither finishing nor destroyed;
     * the check is made when posting, on the caller's thread.
     */
    public final void runIfAlive(Runnable runnable) {
        if (!isFinishing() && !isDestroyed()) {
            runOnUiThread(new ActivityTask(this, runnable, 3));
        }
    }

    /**
     * Builds a summary from the set in insertion order: the emptyLabel string when the set is
     * empty, all names joined when there are at most three, otherwise the first three plus a count
     * of the rest, e.g. five names give the first three and 2.
     */
    public final String summarizeExisting(LinkedHashSet<String> items, int emptyLabel) {
        if (items.isEmpty()) {
            return getString(emptyLabel);
        }
        ArrayList<String> values = new ArrayList<>(items);
        if (values.size() <= 3) {
            return joinLabels(values);
        }
        return getString(R.string.epg_sources_advanced_existing_summary_with_more,
                joinLabels(values.subList(0, 3)),
                Math.max(0, values.size() - 3));
    }

    public static boolean isNotBlank(String value) {
        return value != null && !value.trim().isEmpty();
    }

    /**
     * Joins the trimmed non-blank values with ", ", e.g. "a", " " and "b " give "a, b"; an
     * all-blank list gives "".
     */
    public static String joinLabels(List<String> values) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < values.size(); i++) {
            String value = values.get(i);
            if (!isNotBlank(value)) {
                continue;
            }
            if (builder.length() > 0) {
                builder.append(", ");
            }
            builder.append(value.trim());
        }
        return builder.length() == 0 ? "" : builder.toString();
    }

    /**
     * Gives each non-null entry its 1-based position as sortOrder, in list order; null entries are
     * skipped and do not use up a number.
     */
    public final void renumberSources() {
        int priority = 1;
        for (SearchFilter source : sourceEntries) {
            if (source != null) {
                source.sortOrder = priority++;
            }
        }
    }

    /**
     * Each intent is sent both through LocalBroadcastManager and as a system broadcast, so receivers
     * registered either way see it. The two intents carry the playlist id under different keys.
     * Exceptions are swallowed, so a failed broadcast never stops the caller.
     */
    public final void broadcastEpgUpdate() {
        try {
            Intent channelBroadcast = new Intent("com.albevo.wave_iptv.ACTION_EPG_UPDATED");
            channelBroadcast.putExtra("extra_epg_playlist_id", playlistId);
            // In the assignment flow, both intents also mark the change as an assignment, carry an
            // empty array of changed channel ids and ask for a refresh of what is visible.
            if (assignmentFlow) {
                channelBroadcast.putExtra("extra_epg_assignment_mutation", true);
                channelBroadcast.putExtra("extra_changed_local_channel_ids", new int[0]);
                channelBroadcast.putExtra("extra_epg_visible_refresh_required", true);
            }
            LocalBroadcastManager.getInstance(this).sendBroadcast(channelBroadcast);
            sendBroadcast(channelBroadcast);
            Intent playlistBroadcast = new Intent("com.albevo.wave_iptv.ACTION_CHANNEL_METADATA_CHANGED");
            playlistBroadcast.putExtra("extra_playlist_id", playlistId);
            if (assignmentFlow) {
                playlistBroadcast.putExtra("extra_epg_assignment_mutation", true);
                playlistBroadcast.putExtra("extra_changed_local_channel_ids", new int[0]);
                playlistBroadcast.putExtra("extra_epg_visible_refresh_required", true);
            }
            LocalBroadcastManager.getInstance(this).sendBroadcast(playlistBroadcast);
            sendBroadcast(playlistBroadcast);
        } catch (Exception ignored) {
        }
    }

    /**
     * Hands the URL back to the caller as the result with RESULT_OK, then closes; finish plays the
     * closing slide.
     */
    public final void returnPrimaryUrl(String epgUrl) {
        Intent data = new Intent();
        data.putExtra("extra_primary_epg_url", epgUrl);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Copies playlistId, query, sortOrder, active and category into a new SearchFilter, and any
     * other field keeps its default. Because the copy is a separate object, later edits to the
     * working list's entries do not reach it.
     */
    public static SearchFilter copyFilter(SearchFilter source) {
        SearchFilter copy = new SearchFilter();
        copy.playlistId = source.playlistId;
        copy.query = source.query;
        copy.sortOrder = source.sortOrder;
        copy.active = source.active;
        copy.category = source.category;
        return copy;
    }

    /**
     * Null or blank gives null; otherwise the trimmed text, e.g. "  x " gives "x".
     */
    public static String trimToNull(String value) {
        if (value == null) {
            return null;
        }
        String trimmed = value.trim();
        return trimmed.isEmpty() ? null : trimmed;
    }

    /**
     * Builds keys for the active sources with a non-blank URL. A positive playlistId gives a key
     * such as "id:7", so a saved source keeps its key when its URL changes. Otherwise the key is
     * "url:" plus the trimmed, lower-cased URL. Inactive sources add no key.
     */
    public static HashSet<String> enabledSourceKeys(ArrayList<SearchFilter> sources) {
        HashSet<String> keys = new HashSet<>();
        if (sources == null || sources.isEmpty()) {
            return keys;
        }
        for (SearchFilter source : sources) {
            if (source == null || !source.active || !isNotBlank(source.query)) {
                continue;
            }
            String key = source.playlistId != null && source.playlistId > 0
                    ? "id:" + source.playlistId
                    : "url:" + source.query.trim().toLowerCase(Locale.ROOT);
            keys.add(key);
        }
        return keys;
    }

    /**
     * Collects the normalized URLs of all listed sources, active or not, and skips null and blank
     * entries; showEditDialog uses the set to leave out known sources that are already listed.
     */
    public static HashSet<String> sourceUrlKeys(ArrayList<SearchFilter> sources) {
        HashSet<String> keys = new HashSet<>();
        if (sources == null || sources.isEmpty()) {
            return keys;
        }
        for (SearchFilter source : sources) {
            if (source == null || !isNotBlank(source.query)) {
                continue;
            }
            String normalized = normalizeSourceUrl(source.query);
            if (isNotBlank(normalized)) {
                keys.add(normalized);
            }
        }
        return keys;
    }

    @Override
    public final void finish() {
        super.finish();
        overridePendingTransition(R.anim.fragment_slide_in_left, R.anim.fragment_slide_out_right);
    }

    @Override
    public final void onBackPressed() {
        // While backDisabled is true, the back key is ignored.
        if (backDisabled) return;
        super.onBackPressed();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Reapplies the keyboard settings from onCreate each time the activity returns to the
        // foreground; nothing is done without a window.
        if (getWindow() == null) {
            return;
        }
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // shutdownNow drops queued tasks and interrupts a running one; results that arrive later
        // through runIfAlive are not posted once the activity is destroyed.
        executor.shutdownNow();
    }
}
