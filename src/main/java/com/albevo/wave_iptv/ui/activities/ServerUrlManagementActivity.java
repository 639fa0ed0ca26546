/*
 * Lets the user edit, reorder and add server URLs for one playlist, up to MAX_URLS of them,
 * starting from intent extras or from state saved before recreation. The adapter holds the
 * entries, each with a stable id, and the activity works on its entries list directly; new and
 * changed URLs come back from the editor dialog as a fragment result. isInteractionLocked is set
 * once the view model reports a save in progress, and the add, cancel, back, editor-result, D-pad,
 * edit and move paths all check it. Entry ids and focus targets are written to the saved-state
 * bundle so focus can return to the same row after recreation.
 */
package com.albevo.wave_iptv.ui.activities;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.ServerUrlAdapter;
import app.adapters.ServerUrlEntry;
import app.callbacks2.ServerUrlEditorClickListener;
import callbacks.AdapterHolder;
import app.core.PlaylistUtils;
import app.sync3.PlaylistLinkStore;
import app.theme2.ThemeHelper;
import app.theme2.ThemeUtils;

import com.albevo.wave_iptv.BaseActivity;
import com.albevo.wave_iptv.ui.dialogs.ServerUrlEditorDialogFragment;
import com.albevo.wave_iptv.viewmodels.ServerUrlManagementViewModel;
import com.albevo.wavetvplayer.R;

import java.util.ArrayList;
import java.util.Collections;
import app.util.AppUtils;
import app.core.StringUtils;

public final class ServerUrlManagementActivity extends BaseActivity {
    public static final int MODE_DEFAULT = 0;
    /**
     * Cap on the list, enforced three ways: the initial list is cut to this size, adapter.add is
     * given it as a limit, and updateAddButtonState disables the add button once it is reached.
     */
    private static final int MAX_URLS = 4;
    /**
     * Default focus target, used when no other is known and when a saved target name cannot be
     * parsed.
     */
    private static final int FOCUS_ENTRY_TEXT = 1;
    static final String EXTRA_SERVER_URLS = "extra_server_urls";
    static final String EXTRA_ACTIVE_SERVER_URL = "extra_active_server_url";
    static final String EXTRA_PLAYLIST_ID = "extra_playlist_id";
    static final String EXTRA_PERSIST_IMMEDIATELY = "extra_persist_immediately";
    /**
     * Entry ids are saved next to the URLs so that the pending and last-focused ids still match
     * their entries after recreation.
     */
    private static final String STATE_SERVER_URLS = "state_server_urls";
    private static final String STATE_ENTRY_IDS = "state_entry_ids";
    private static final String STATE_ACTIVE_SERVER_URL = "state_active_server_url";
    private static final String STATE_PENDING_ENTRY_ID = "state_pending_entry_id";
    private static final String STATE_PENDING_FOCUS_TARGET = "state_pending_focus_target";
    private static final String STATE_LAST_FOCUSED_ENTRY_ID = "state_last_focused_entry_id";
    private static final String STATE_LAST_FOCUS_TARGET = "state_last_focus_target";
    public ServerUrlAdapter adapter;
    public ServerUrlManagementViewModel viewModel;
    public RecyclerView recyclerView;
    public Button addButton;
    public Button cancelButton;
    public Button saveButton;

    /**
     * -1 means no playlist; only ids above zero are checked against PlaylistLinkStore.
     */
    public long playlistId = -1L;
    public String activeServerUrl;
    public boolean persistImmediately;
    public boolean isInteractionLocked;
    /**
     * Entry whose editor was opened last, or -1 for a new entry; restorePendingFocus reads it and
     * then clears it.
     */
    public long pendingEntryId = -1L;
    public int pendingFocusTarget = FOCUS_ENTRY_TEXT;
    /**
     * Entry to send focus back to; set when the edit gate is cancelled, saved across recreation,
     * and preferred by D-pad UP and restorePendingFocus.
     */
    public long lastFocusedEntryId = -1L;
    public int lastFocusTarget = FOCUS_ENTRY_TEXT;

    /**
     * Uses screen coordinates so buttons can be compared by where they are drawn, not by layout
     * order; a view whose left edge is at 100 with width 60 gives 130.
     */
    public static int getCenterX(View view) {
        final int[] location = new int[2];
        view.getLocationOnScreen(location);
        return location[0] + (view.getWidth() / 2);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before setContentView so a playlist that may not be edited ends the activity
        // without inflating or wiring anything.
        final long incomingPlaylistId = getIntent().getLongExtra(EXTRA_PLAYLIST_ID, -1L);
        // Playlists whose credentials are hidden cannot be edited here.
        if (incomingPlaylistId > 0L
                && new PlaylistLinkStore(this, 0).isOwnerOnly(incomingPlaylistId)) {
            PlaylistUtils.makeWaveToast(this,
                    getString(R.string.managed_playlist_credentials_hidden_message),
                    Toast.LENGTH_LONG).show();
            finish();
            // finish() does not stop this method, so without the return the rest of the setup
            // would still run on a finishing activity.
            return;
        }
        setContentView(R.layout.activity_server_url_management);

        ArrayList<String> initialUrls = null;
        long[] initialEntryIds = null;
        // Saved state wins over the intent so edits made before recreation are kept; entry ids
        // exist only in saved state and stay null on first launch.
        if (savedInstanceState != null) {
            initialUrls = savedInstanceState.getStringArrayList(STATE_SERVER_URLS);
            initialEntryIds = savedInstanceState.getLongArray(STATE_ENTRY_IDS);
            activeServerUrl = savedInstanceState.getString(STATE_ACTIVE_SERVER_URL);
            pendingEntryId = savedInstanceState.getLong(STATE_PENDING_ENTRY_ID, -1L);
            pendingFocusTarget = parseFocusTarget(savedInstanceState.getString(STATE_PENDING_FOCUS_TARGET));
            lastFocusedEntryId = savedInstanceState.getLong(STATE_LAST_FOCUSED_ENTRY_ID, -1L);
            lastFocusTarget = parseFocusTarget(savedInstanceState.getString(STATE_LAST_FOCUS_TARGET));
        } else {
            initialUrls = getIntent().getStringArrayListExtra(EXTRA_SERVER_URLS);
            activeServerUrl = getIntent().getStringExtra(EXTRA_ACTIVE_SERVER_URL);
        }
        // These two come from the intent in both cases because the editing never changes them.
        playlistId = getIntent().getLongExtra(EXTRA_PLAYLIST_ID, -1L);
        persistImmediately = getIntent().getBooleanExtra(EXTRA_PERSIST_IMMEDIATELY, false);
        if (initialUrls == null) {
            initialUrls = new ArrayList<>();
        }
        viewModel = new ViewModelProvider(this).get(ServerUrlManagementViewModel.class);

        final View card = findViewById(R.id.cardServerUrlManagement);
        final TextView subtitle = findViewById(R.id.tvServerUrlsSubtitle);
        recyclerView = findViewById(R.id.rvServerUrls);
        addButton = findViewById(R.id.btnAddServerUrl);
        cancelButton = findViewById(R.id.btnCancelServerUrls);
        saveButton = findViewById(R.id.btnSaveServerUrls);
        subtitle.setText(getString(R.string.server_urls_manager_subtitle, MAX_URLS));

        if (card != null) {
            card.setBackground(ThemeUtils.createRoundedGradient(
                    GradientDrawable.Orientation.TOP_BOTTOM,
                    new int[]{
                            ThemeHelper.resolveColorAttr(R.attr.waveColorSettingsCardElevated, card.getContext()),
                            ThemeHelper.resolveColorAttr(R.attr.waveColorSettingsCardBackground, card.getContext()),
                            ThemeHelper.resolveColorAttr(R.attr.waveColorCardBackgroundDark, card.getContext())
                    },
                    18f,
                    ThemeHelper.resolveColorAttr(R.attr.waveColorBorderMenu, card.getContext()),
                    1f));
        }
        ThemeUtils.styleButtonIfPresent(cancelButton);
        if (saveButton != null) {
            ThemeUtils.styleActionButton(saveButton.getContext(), saveButton);
        }
        ThemeUtils.styleButtonIfPresent(addButton);

        // Drops null and blank URLs, trims the rest and stops at MAX_URLS; for example [" a ", "",
        // null, "b", "c", "d", "e"] becomes [a, b, c, d].
        ArrayList<String> initialList = new ArrayList<>(Math.min(initialUrls.size(), MAX_URLS));
        for (String url : initialUrls) {
            if (initialList.size() >= MAX_URLS) {
                break;
            }
            if (url != null && !url.trim().isEmpty()) {
                initialList.add(url.trim());
            }
        }
        adapter = new ServerUrlAdapter(initialList, initialEntryIds, activeServerUrl, this);
        recyclerView.setLayoutManager(AppUtils.newFocusLayoutManager());
        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(null);
        recyclerView.setHasFixedSize(false);

        // An entry id of -1 in the result marks a new URL; any other id replaces that entry's URL.
        getSupportFragmentManager().setFragmentResultListener(
                "server_url_editor_result",
                this,
                (requestKey, bundle) -> {
                    // Results arriving while a save is running are dropped so the list stays as it
                    // was sent to the save.
                    if (isInteractionLocked) {
                        return;
                    }
                    long entryId = bundle.getLong(ServerUrlEditorDialogFragment.RESULT_ENTRY_ID, -1L);
                    String url = bundle.getString(ServerUrlEditorDialogFragment.RESULT_SERVER_URL);
                    String originalUrl = bundle.getString(ServerUrlEditorDialogFragment.RESULT_ORIGINAL_URL);
                    if (entryId == -1L) {
                        // add returns false when the list already holds MAX_URLS entries, and the
                        // user then sees the limit message instead.
                        if (adapter.add(url, MAX_URLS)) {
                            updateAddButtonState();
                        } else {
                            showTooManyError();
                        }
                    } else if (adapter.replace(entryId, url)) {
                        // When the replaced URL was the active one, the active URL follows the new
                        // text so the edited entry stays marked active.
                        if (PlaylistUtils.isSameUrl(originalUrl, activeServerUrl)) {
                            activeServerUrl = url;
                            adapter.setActiveUrl(activeServerUrl);
                        }
                    }
                });

        addButton.setOnClickListener(v -> {
            if (isInteractionLocked) {
                return;
            }
            // Refuses a full list even if a click reaches the button.
            if (adapter.entries.size() >= MAX_URLS) {
                return;
            }
            // An empty URL with id -1 opens the editor for a new entry, and that -1 comes back in
            // the result to choose the add branch.
            showEditorDialog(FOCUS_ENTRY_TEXT, "", -1L);
        });
        cancelButton.setOnClickListener(v -> {
            if (!isInteractionLocked) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        // Save checks every URL, then either returns them to the caller or, with persistImmediately,
        // has the view model write them (saveInProgress locks the screen meanwhile).
        saveButton.setOnClickListener(new ServerUrlEditorClickListener(this, 2));
        // Left and right on the bottom buttons move to the nearest enabled button on that side,
        // measured by on-screen centre.
        addButton.setOnKeyListener((v, keyCode, event) -> handleDpadKey(v, findHorizontalNeighbor(v, keyCode), keyCode, event));
        cancelButton.setOnKeyListener((v, keyCode, event) -> handleDpadKey(v, findHorizontalNeighbor(v, keyCode), keyCode, event));
        saveButton.setOnKeyListener((v, keyCode, event) -> handleDpadKey(v, findHorizontalNeighbor(v, keyCode), keyCode, event));

        // This observer only locks; unlocking happens in the resultLiveData observer below.
        viewModel.saveInProgress.observe(this, isInProgress -> {
            boolean inProgress = Boolean.TRUE.equals(isInProgress);
            if (inProgress) {
                isInteractionLocked = true;
            }
        });
        // A null result or a failed save (an empty snapshot flagged unavailable) unlocks the screen
        // for further edits; a failed save also shows the save error. A saved list ends the
        // activity with the saved URLs and active URL.
        viewModel.resultLiveData.observe(this, result -> {
            if (result == null || !result.hasMore) {
                isInteractionLocked = false;
                if (result != null) {
                    PlaylistUtils.makeWaveToast(this, getString(R.string.error_erreur_lors_de_la_sauvegarde_de_la_playlist), 1).show();
                }
                return;
            }
            // The caller reads the list under result_server_urls and the active URL under
            // result_active_server_url.
            Intent intent = new Intent();
            intent.putStringArrayListExtra("result_server_urls", new ArrayList<String>(result.items));
            intent.putExtra("result_active_server_url", result.title);
            setResult(RESULT_OK, intent);
            finish();
        });

        // Focus is posted so it runs after onCreate returns and the list has been attached; a
        // fresh start focuses the active entry, a recreated one restores the earlier focus.
        updateAddButtonState();
        if (savedInstanceState == null) {
            recyclerView.post(this::focusActiveEntry);
        } else {
            recyclerView.post(this::restorePendingFocus);
        }
    }

    /**
     * Nearest enabled, focusable bottom button on the pressed side of from, or from itself if none.
     */
    private View findHorizontalNeighbor(View from, int keyCode) {
        boolean left = keyCode == KeyEvent.KEYCODE_DPAD_LEFT;
        int center = getCenterX(from);
        View best = from;
        for (View b : new View[]{addButton, cancelButton, saveButton}) {
            if (b == from || !b.isEnabled() || !b.isFocusable()) {
                continue;
            }
            int c = getCenterX(b);
            // With centres add 100, cancel 300, save 500 and LEFT pressed on save, cancel becomes
            // best; add is also to the left but 400 away against 200, so cancel stays. Any key
            // other than LEFT searches to the right.
            if ((left ? c < center : c > center)
                    && (best == from || Math.abs(c - center) < Math.abs(getCenterX(best) - center))) {
                best = b;
            }
        }
        return best;
    }

    /**
     * Turns a name written by focusTargetName back into a target; null or an unknown name gives
     * FOCUS_ENTRY_TEXT, so an odd bundle cannot crash onCreate.
     */
    private static int parseFocusTarget(String value) {
        if (value == null) {
            return FOCUS_ENTRY_TEXT;
        }
        try {
            return StringUtils.focusTargetValueOf(value);
        } catch (IllegalArgumentException e) {
            return FOCUS_ENTRY_TEXT;
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // URLs and ids are saved as parallel arrays in list order, and onCreate pairs them back by
        // position.
        outState.putStringArrayList(STATE_SERVER_URLS, new ArrayList<>(adapter.getUrls()));
        ArrayList<ServerUrlEntry> entries = adapter.entries;
        long[] ids = new long[entries.size()];
        for (int i = 0; i < entries.size(); i++) {
            ids[i] = entries.get(i).id;
        }
        outState.putLongArray(STATE_ENTRY_IDS, ids);
        outState.putString(STATE_ACTIVE_SERVER_URL, activeServerUrl);
        outState.putLong(STATE_PENDING_ENTRY_ID, pendingEntryId);
        outState.putString(STATE_PENDING_FOCUS_TARGET, StringUtils.focusTargetName(pendingFocusTarget));
        outState.putLong(STATE_LAST_FOCUSED_ENTRY_ID, lastFocusedEntryId);
        outState.putString(STATE_LAST_FOCUS_TARGET, StringUtils.focusTargetName(lastFocusTarget));
        super.onSaveInstanceState(outState);
    }

    @Override
    @SuppressWarnings("MissingSuperCall")
    public final void onBackPressed() {
        // Back is ignored while interaction is locked.
        if (isInteractionLocked) {
            return;
        }
        // Same result as the Cancel button.
        setResult(RESULT_CANCELED);
        finish();
    }

    public final boolean handleDpadKey(View view, View nextView, int keyCode, KeyEvent event) {
        // Only key-down events are handled; key-up events pass through untouched.
        if (event == null || event.getAction() != KeyEvent.ACTION_DOWN) {
            return false;
        }
        // While locked every key-down, including select, is consumed so focus cannot move and no
        // button can be pressed.
        if (isInteractionLocked) {
            return true;
        }
        // UP from a bottom button goes into the list, or to the add button when the list is empty.
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            if (adapter.entries.size() > 0) {
                ArrayList<ServerUrlEntry> entries = adapter.entries;
                long focusedEntryId = lastFocusedEntryId;
                // Prefer the entry that last had focus, otherwise the last entry in the list.
                if (focusedEntryId != -1L && adapter.indexOfId(focusedEntryId) != RecyclerView.NO_POSITION) {
                    adapter.focusItem(lastFocusTarget, 0, lastFocusedEntryId);
                } else if (!entries.isEmpty()) {
                    adapter.focusItem(FOCUS_ENTRY_TEXT, 0, entries.get(entries.size() - 1).id);
                }
            } else {
                addButton.requestFocus();
            }
            return true;
        }
        // DOWN is consumed so focus cannot leave the bottom row.
        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            return true;
        }
        if (keyCode != KeyEvent.KEYCODE_DPAD_LEFT && keyCode != KeyEvent.KEYCODE_DPAD_RIGHT) {
            return false;
        }
        int currentCenter = getCenterX(view);
        int candidateCenter = getCenterX(nextView);
        boolean moveLeft = keyCode == KeyEvent.KEYCODE_DPAD_LEFT;
        // findHorizontalNeighbor returns view itself when nothing lies on that side; the centres
        // are then equal, nothing moves, but the key is still consumed so focus stays put.
        if (moveLeft ? candidateCenter < currentCenter : candidateCenter > currentCenter) {
            if (nextView.isEnabled() && nextView.isFocusable()) {
                nextView.requestFocus();
            }
        }
        return true;
    }

    public final void showEditDialog(int focusTarget, long entryId) {
        if (isInteractionLocked) {
            return;
        }
        // The URL is looked up by id because positions change when entries move; an unknown id
        // opens nothing.
        int index = adapter.indexOfId(entryId);
        String url = index == RecyclerView.NO_POSITION ? null : adapter.entries.get(index).url;
        if (url == null) {
            return;
        }
        // The editor is opened only through open; cancel records this entry as last focused and
        // refocuses it after the current frame.
        Runnable open = () -> showEditorDialog(focusTarget, url, entryId);
        Runnable cancel = () -> {
            lastFocusedEntryId = entryId;
            lastFocusTarget = focusTarget;
            recyclerView.post(() -> adapter.focusItem(focusTarget, 0, entryId));
        };
        // Both runnables are passed to AppUtils.showPremiumGate inside an AdapterHolder.
        app.core.AppUtils.showPremiumGate(this,
                getString(R.string.server_urls_editor_edit_title),
                new AdapterHolder(this, open, cancel));
    }

    public final void moveEntry(int direction, int focusTarget, long entryId) {
        if (isInteractionLocked) {
            return;
        }
        ArrayList<ServerUrlEntry> entries = adapter.entries;
        int position = adapter.indexOfId(entryId);
        // direction is a position offset; entry 2 with direction -1 targets position 1.
        int targetPosition = position + direction;
        // Moving the first entry up or the last one down does nothing.
        if (position == RecyclerView.NO_POSITION || targetPosition < 0 || targetPosition >= entries.size()) {
            return;
        }
        // The swap is done on the adapter's own list, so the adapter must be told about the move
        // and both rows rebound, starting at the lower index.
        Collections.swap(entries, position, targetPosition);
        adapter.notifyItemMoved(position, targetPosition);
        adapter.notifyItemRangeChanged(Math.min(position, targetPosition), 2);
        // Focus is requested by id after the move, so it follows the entry to its new row.
        recyclerView.post(() -> adapter.focusItem(focusTarget, 0, entryId));
    }

    public final void showEditorDialog(int focusTarget, String initialUrl, long entryId) {
        if (isInteractionLocked) {
            return;
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Showing a fragment after state is saved would throw, and the tag check keeps a second
        // editor from opening over the first.
        if (fragmentManager.isStateSaved() || fragmentManager.findFragmentByTag("server_url_editor") != null) {
            return;
        }
        // Recorded before the dialog opens so a recreation while it is up can still tell which
        // entry was being edited.
        pendingEntryId = entryId;
        pendingFocusTarget = focusTarget;
        ArrayList<ServerUrlEntry> entries = adapter.entries;
        // URLs of all other entries, used by the editor to reject duplicates.
        ArrayList<String> existingUrls = new ArrayList<>(Math.max(0, entries.size() - 1));
        for (ServerUrlEntry entry : entries) {
            if (entry.id != entryId) {
                existingUrls.add(entry.url);
            }
        }
        ServerUrlEditorDialogFragment fragment = new ServerUrlEditorDialogFragment();
        Bundle args = new Bundle();
        args.putLong("arg_entry_id", entryId);
        args.putString("arg_current_url", initialUrl);
        args.putStringArrayList("arg_existing_urls", existingUrls);
        fragment.setArguments(args);
        fragment.show(fragmentManager, "server_url_editor");
    }

    public final void updateAddButtonState() {
        // Disabled when locked or full; being unfocusable as well lets D-pad navigation skip it,
        // and 0.45 alpha marks it visually.
        boolean enabled = !isInteractionLocked && adapter.entries.size() < MAX_URLS;
        addButton.setEnabled(enabled);
        addButton.setFocusable(enabled);
        addButton.setFocusableInTouchMode(enabled);
        addButton.setClickable(enabled);
        addButton.setAlpha(enabled ? 1f : .45f);
    }

    public final void focusActiveEntry() {
        // With no entries the add button is the only sensible focus.
        if (adapter.entries.size() <= 0) {
            addButton.requestFocus();
            return;
        }
        ArrayList<ServerUrlEntry> entries = adapter.entries;
        String activeUrl = adapter.activeUrl;
        int index = RecyclerView.NO_POSITION;
        if (activeUrl != null) {
            for (int i = 0; i < entries.size(); i++) {
                if (PlaylistUtils.isSameUrl(entries.get(i).url, activeUrl)) {
                    index = i;
                    break;
                }
            }
        }
        // When there is no active URL or none of the entries matches it, the first entry is
        // focused.
        if (index == RecyclerView.NO_POSITION && !entries.isEmpty()) {
            index = 0;
        }
        if (index != RecyclerView.NO_POSITION) {
            adapter.focusItem(FOCUS_ENTRY_TEXT, 0, entries.get(index).id);
        }
    }

    private void restorePendingFocus() {
        // Order: the last focused entry if it still exists, then the add button when the pending
        // editor's entry has gone, otherwise the active entry.
        if (lastFocusedEntryId != -1L && adapter.indexOfId(lastFocusedEntryId) != RecyclerView.NO_POSITION) {
            adapter.focusItem(lastFocusTarget, 0, lastFocusedEntryId);
        } else if (pendingEntryId != -1L && adapter.indexOfId(pendingEntryId) == RecyclerView.NO_POSITION) {
            addButton.requestFocus();
        } else {
            focusActiveEntry();
        }
        // Pending editor state is cleared once focus has been placed.
        pendingEntryId = -1L;
        pendingFocusTarget = FOCUS_ENTRY_TEXT;
    }

    /**
     * The message includes MAX_URLS so the user sees the limit.
     */
    public final void showTooManyError() {
        PlaylistUtils.makeWaveToast(
                this,
                getString(R.string.server_urls_error_too_many, MAX_URLS),
                Toast.LENGTH_SHORT
        ).show();
    }

}
