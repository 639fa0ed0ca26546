/*
 * Edits an existing playlist's name, type, URLs and credentials. onCreate turns away owner-only
 * playlists, wires every text field to watchers and to click, focus, editor-action and key
 * listeners, observes the view model's LiveData fields, then queues the playlist load on the view
 * model's executor. Server URLs are held locally in serverUrls, capped at four.
 * selectedServerIndex marks the slot the server field edits, and fallbackServerUrl is used when no
 * slot holds a usable value. softInputShown tracks the keyboard so that Back can hide it before
 * the screen closes.
 */
package com.albevo.wave_iptv;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.lifecycle.ViewModelProvider;
import androidx.media3.exoplayer.audio.SharedTaskRunnable;

import app.dispatch.FocusChangeListener;
import app.epg3.EditPlaylistClickListener;
import app.epg3.EditPlaylistTask;
import app.epg3.EditPlaylistObserver;
import app.epg3.ServerListResultHandler;
import app.jalmevan.CheckedChangeHandler;
import app.sports.EditorActionHandler;
import app.sports.SearchTextWatcher;
import app.ui.ActionQueueHolder;
import app.core.PlaylistUtils;
import app.core.StringUtils;
import app.sync3.PlaylistLinkStore;
import app.theme2.ThemeUtils;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.albevo.wave_iptv.viewmodels.EditPlaylistViewModel;
import com.albevo.wavetvplayer.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class EditPlaylistActivity extends BaseActivity {

    /**
     * Zero; it is also used below in DEFAULT_INT > DEFAULT_INT, which always evaluates to false.
     */
    public static final int DEFAULT_INT = 0;
    /**
     * Caps the number of slots kept by loadServerUrls and is passed as the second number to the
     * manage button's format string.
     */
    private static final int MAX_SERVER_URLS = 4;

    public TextInputEditText playlistNameInput;
    public RadioGroup playlistTypeGroup;
    public TextInputEditText m3uUrlInput;
    public TextInputEditText epgUrlInput;
    public TextInputEditText serverUrlInput;
    public TextInputEditText usernameInput;
    public TextInputEditText passwordInput;
    public Button saveButton;
    public Button cancelButton;
    public Button advancedEpgButton;
    public Button manageServerUrlsButton;

    public TextInputLayout playlistNameLayout;
    public TextInputLayout m3uUrlLayout;
    public TextInputLayout serverUrlLayout;

    public View m3uUrlContainer;
    public View idFieldsContainer;
    public View serverUrlRow;
    /**
     * Holds up to MAX_SERVER_URLS entries and may contain empty strings, which count as unset both
     * in the button count and in getSelectedServerUrl. It is final, so it is cleared and refilled
     * rather than replaced.
     */
    public final ArrayList<String> serverUrls = new ArrayList<>();
    /**
     * Returned by getSelectedServerUrl when the list is empty or the selected slot is blank, and
     * matched by updateSelectedIndex to choose a slot.
     */
    public String fallbackServerUrl;
    /**
     * Readers clamp this index to the list bounds, because it can outlive a list that has since
     * become shorter.
     */
    public int selectedServerIndex = DEFAULT_INT;

    public androidx.activity.result.ActivityResultLauncher<Intent> resultLauncher;
    public boolean allowScreenCapture;
    /**
     * Set to false here and by hideKeyboard; while it is true, Back hides the keyboard instead of
     * closing the screen.
     */
    public boolean softInputShown;
    public long lastPlaylistId = -1L;
    public boolean pendingReload;
    public boolean serverListChanged;

    public EditPlaylistViewModel viewModel;
    public boolean savePending;
    public long lastSelectedId = -1L;
    public boolean hasChanges = false;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A value of -1 marks a missing extra.
        long playlistId = getIntent().getLongExtra("playlist_id", -1L);
        // The owner-only check runs before setContentView, so a refused playlist finishes without
        // inflating the layout or starting a load.
        if (playlistId > 0L) {
            PlaylistLinkStore playlistLinkStore = new PlaylistLinkStore(this, 0);
            if (playlistLinkStore.isOwnerOnly(playlistId)) {
                PlaylistUtils.makeWaveToast(this, getString(R.string.managed_playlist_credentials_hidden_message),
                        Toast.LENGTH_LONG).show();
                finish();
                return;
            }
        }
        setContentView(R.layout.fragment_edit_playlist);

        viewModel = new ViewModelProvider(this).get(EditPlaylistViewModel.class);
        // Registered inside onCreate because the result API requires registration before the
        // activity is started.
        resultLauncher = registerForActivityResult(
                new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(),
                new ServerListResultHandler(this, 0));
        // If reading StringUtils.isFireTv fails, allowScreenCapture stays false, and the
        // soft-input window setup further down is skipped.
        try {
            allowScreenCapture = StringUtils.isFireTv;
        } catch (Exception e) {
            allowScreenCapture = false;
        }
        softInputShown = false;

        playlistNameLayout = findViewById(R.id.tilPlaylistName);
        playlistNameInput = findViewById(R.id.etPlaylistName);
        playlistTypeGroup = findViewById(R.id.rgPlaylistType);
        m3uUrlContainer = findViewById(R.id.m3uUrlFieldContainer);
        idFieldsContainer = findViewById(R.id.IdFieldsContainer);
        m3uUrlLayout = findViewById(R.id.tilM3uUrl);
        m3uUrlInput = findViewById(R.id.etM3uUrl);
        TextInputLayout epgUrlLayout = findViewById(R.id.tilEpgUrl);
        epgUrlInput = findViewById(R.id.etEpgUrl);
        serverUrlLayout = findViewById(R.id.tilServerUrl);
        serverUrlInput = findViewById(R.id.etServerUrl);
        serverUrlRow = findViewById(R.id.layoutServerUrlRow);
        manageServerUrlsButton = findViewById(R.id.btnManageServerUrls);
        TextInputLayout usernameLayout = findViewById(R.id.tilUsername);
        usernameInput = findViewById(R.id.etUsername);
        TextInputLayout passwordLayout = findViewById(R.id.tilPassword);
        passwordInput = findViewById(R.id.etPassword);
        saveButton = findViewById(R.id.btnSave);
        cancelButton = findViewById(R.id.btnCancel);
        advancedEpgButton = findViewById(R.id.btnAdvancedEpgSources);

        // Only the save button gets the action style, and only when it exists; the other three
        // buttons go through styleButtonIfPresent.
        if (saveButton != null) {
            ThemeUtils.styleActionButton(saveButton.getContext(), saveButton);
        }
        ThemeUtils.styleButtonIfPresent(cancelButton);
        ThemeUtils.styleButtonIfPresent(advancedEpgButton);
        ThemeUtils.styleButtonIfPresent(manageServerUrlsButton);
        // Runs before any URLs load, so the button first shows a count of zero.
        updateManageButtonText();

        playlistTypeGroup.setOnCheckedChangeListener(new CheckedChangeHandler(this, 2));

        playlistNameInput.addTextChangedListener(
                new SearchTextWatcher(new ServerListResultHandler(this, 1), 4));

        m3uUrlInput.addTextChangedListener(
                new SearchTextWatcher(new ServerListResultHandler(this, 2), 4));
        epgUrlInput.addTextChangedListener(
                new SearchTextWatcher(new ServerListResultHandler(this, 3), 4));

        serverUrlInput.addTextChangedListener(
                new SearchTextWatcher(new ServerListResultHandler(this, 4), 4));
        usernameInput.addTextChangedListener(
                new SearchTextWatcher(new ServerListResultHandler(this, 5), 4));
        passwordInput.addTextChangedListener(
                new SearchTextWatcher(new ServerListResultHandler(this, 6), 4));
        // The click listeners share one class and are told apart by their second argument; only
        // the advanced EPG button is checked for presence first.
        saveButton.setOnClickListener(new EditPlaylistClickListener(this, 4));
        cancelButton.setOnClickListener(new EditPlaylistClickListener(this, 0));
        manageServerUrlsButton.setOnClickListener(new EditPlaylistClickListener(this, 1));
        if (advancedEpgButton != null) {
            advancedEpgButton.setOnClickListener(new EditPlaylistClickListener(this, 2));
        }


        // Gives all six text fields the same focus, click, editor-action and key handling.
        attachFieldListeners(playlistNameInput);

        attachFieldListeners(m3uUrlInput);

        attachFieldListeners(serverUrlInput);

        attachFieldListeners(usernameInput);

        attachFieldListeners(passwordInput);

        attachFieldListeners(epgUrlInput);

        // Sets the D-pad focus links from the currently checked type before any data arrives.
        updateFocusOrder();

        // Each LiveData field gets its own observer instance, distinguished by the number passed
        // in; only nameError is handled inline.
        viewModel.pendingState.observe(this, new EditPlaylistObserver(this, 0));
        viewModel.nameInput.observe(this, new EditPlaylistObserver(this, 7));
        viewModel.m3uUrlInput.observe(this, new EditPlaylistObserver(this, 8));
        viewModel.epgUrlInput.observe(this, new EditPlaylistObserver(this, 9));

        viewModel.serverUrlList.observe(this, new EditPlaylistObserver(this, 10));
        viewModel.currentServerUrl.observe(this, new EditPlaylistObserver(this, 11));
        viewModel.serverUrlInput.observe(this, new EditPlaylistObserver(this, 12));
        viewModel.usernameInput.observe(this, new EditPlaylistObserver(this, 13));
        viewModel.passwordInput.observe(this, new EditPlaylistObserver(this, 14));
        viewModel.saveEnabled.observe(this, new EditPlaylistObserver(this, 15));
        viewModel.canSave.observe(this, new EditPlaylistObserver(this, 1));
        viewModel.isLoading.observe(this, new EditPlaylistObserver(this, 2));

        // A null error clears the error text on the name field.
        viewModel.nameError.observe(this, error -> playlistNameLayout.setError((CharSequence) error));
        viewModel.urlError.observe(this, new EditPlaylistObserver(this, 3));
        viewModel.credentialsError.observe(this, new EditPlaylistObserver(this, 4));
        viewModel.status.observe(this, new EditPlaylistObserver(this, 5));
        viewModel.statusMessage.observe(this, new EditPlaylistObserver(this, 6));

        // The window is set to pan for the keyboard and show it on entry only when
        // allowScreenCapture is true.
        if (allowScreenCapture) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN |
                            WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
            );
        }
        // The loading flag is set before the background load is queued, so its observer sees it
        // first; with the -1 marker the screen shows an error toast and closes instead.
        if (playlistId != -1L) {
            viewModel.isLoading.setValue(Boolean.TRUE);
            viewModel.executor.execute(new SharedTaskRunnable(viewModel, playlistId, 17));
        } else {
            PlaylistUtils.makeWaveToast(this, getString(R.string.toast_erreur_id_de_playlist), Toast.LENGTH_LONG).show();
            finish();
        }

        if (playlistNameInput != null) {
            // Posted to the name field's queue, so it runs after the current onCreate work
            // finishes.
            playlistNameInput.post(new EditPlaylistTask(this, 1));
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 2001 with RESULT_OK is handled; any other result leaves the EPG field
        // as it is.
        if (requestCode == 2001) {
            if (resultCode == Activity.RESULT_OK) {
                // A null intent or a missing extra clears the EPG field: the field is set to ""
                // and the view model also gets "", never null.
                String primaryEpgUrl = data != null ? data.getStringExtra("extra_primary_epg_url") : null;
                setTextIfChanged(epgUrlInput, primaryEpgUrl);
                // Set before epgUrlInput changes, so it is already true when that LiveData's
                // observers run synchronously inside setValue.
                viewModel.skipUrlCheck = true;
                viewModel.epgUrlInput.setValue(primaryEpgUrl == null ? "" : primaryEpgUrl);
            }
        }
    }

    @Override
    public final void onBackPressed() {
        // With the keyboard up, Back only hides it, using the focused text field or, when focus is
        // elsewhere, the name field.
        if (softInputShown) {
            View focus = getCurrentFocus() instanceof TextInputEditText
                    ? getCurrentFocus()
                    : playlistNameInput;
            hideKeyboard(focus);
            return;
        }
        super.onBackPressed();
    }

    public final void attachFieldListeners(TextInputEditText target) {
        // Null targets are skipped, so a layout that lacks a field does not crash here.
        if (target == null) return;
        target.setFocusable(true);
        target.setFocusableInTouchMode(true);
        target.setOnFocusChangeListener(new FocusChangeListener(this, 20));
        target.setOnClickListener(new EditPlaylistClickListener(this, 3));
        target.setOnEditorActionListener(new EditorActionHandler(this, 6));
        target.setOnKeyListener(new ActionQueueHolder(this, 22));
    }

    public final void updateFocusOrder() {
        if (playlistNameInput != null && playlistTypeGroup != null) {
            int checkedId = playlistTypeGroup.getCheckedRadioButtonId();
            // Falls back to the M3U option when neither known type is checked.
            if (checkedId != R.id.rbId && checkedId != R.id.rbM3uUrl) {
                playlistNameInput.setNextFocusDownId(R.id.rbM3uUrl);
            } else {
                playlistNameInput.setNextFocusDownId(checkedId);
            }
        }
        // Moving up from the EPG field goes to the last field of whichever block is visible: the
        // M3U URL, otherwise the password, otherwise the type group.
        if (epgUrlInput != null) {
            if (m3uUrlContainer != null && m3uUrlContainer.getVisibility() == View.VISIBLE) {
                epgUrlInput.setNextFocusUpId(R.id.etM3uUrl);
            } else if (idFieldsContainer != null && idFieldsContainer.getVisibility() == View.VISIBLE) {
                epgUrlInput.setNextFocusUpId(R.id.etPassword);
            } else {
                epgUrlInput.setNextFocusUpId(R.id.rgPlaylistType);
            }
            // The row task is queued only when the row, the server field and the manage button all
            // exist.
            if (serverUrlRow != null && serverUrlInput != null && manageServerUrlsButton != null) {
                serverUrlRow.post(new EditPlaylistTask(this, 0));
            }
        }
    }

    public final void loadServerUrls(List<String> urls) {
        // For example, the input [a, null, c, d, e] becomes [a, "", c, d]; a null input leaves the
        // list empty.
        serverUrls.clear();
        if (urls != null) {
            // Keeps at most MAX_SERVER_URLS entries; null entries become empty strings.
            Iterator<String> iterator = urls.iterator();
            while (serverUrls.size() < MAX_SERVER_URLS) {
                if (!iterator.hasNext()) {
                    break;
                }
                String url = iterator.next();
                serverUrls.add(url == null ? "" : url);
            }
        }
        // Marked as changed even when the new list equals the old one.
        serverListChanged = true;
        updateSelectedIndex();
        updateManageButtonText();
    }

    public final String getSelectedServerUrl() {
        if (serverUrls.isEmpty()) {
            return fallbackServerUrl;
        }
        // Clamps a stale index: with 2 entries, an index of 5 reads slot 1 and an index of -3
        // reads slot 0.
        int index = Math.min(Math.max(0, selectedServerIndex), serverUrls.size() - 1);
        String selected = serverUrls.get(index);
        // Whitespace-only slots count as blank and fall back as well.
        return selected == null || selected.trim().isEmpty() ? fallbackServerUrl : selected;
    }

    /**
     * Picks the first slot that PlaylistUtils.isSameUrl matches with fallbackServerUrl; otherwise
     * it keeps the current index, clamped to the list, so size 3 with no match turns index 7 into
     * 2.
     */
    public final void updateSelectedIndex() {
        if (serverUrls.isEmpty()) {
            selectedServerIndex = 0;
            return;
        }
        for (int index = 0; index < serverUrls.size(); index += 1) {
            if (PlaylistUtils.isSameUrl(serverUrls.get(index), fallbackServerUrl)) {
                selectedServerIndex = index;
                return;
            }
        }
        selectedServerIndex = Math.min(Math.max(0, selectedServerIndex), serverUrls.size() - 1);
    }

    /**
     * Brings the server row in line with a new fallbackServerUrl: reselects the slot that matches
     * it and refreshes the manage button label (the same steps as the currentServerUrl observer).
     */
    public final void updateServerUrlViews() {
        updateSelectedIndex();
        updateManageButtonText();
    }

    /**
     * Counts only slots with non-blank text, so [a, "", "  ", d] shows 2 out of MAX_SERVER_URLS.
     */
    public final void updateManageButtonText() {
        if (manageServerUrlsButton == null) {
            return;
        }
        int filledUrls = 0;
        for (String url : serverUrls) {
            if (url != null && !url.trim().isEmpty()) {
                filledUrls += 1;
            }
        }
        manageServerUrlsButton.setText(getString(R.string.server_urls_manage_button_format, filledUrls, MAX_SERVER_URLS));
    }

    /**
     * Writes the trimmed field text into the selected slot, or appends it to an empty list, so the
     * list is never empty after this call; an empty field writes "", which then counts as unset.
     */
    public final void saveCurrentServerUrl() {
        String serverUrl = serverUrlInput != null && serverUrlInput.getText() != null
                ? serverUrlInput.getText().toString().trim()
                : "";
        if (serverUrls.isEmpty()) {
            serverUrls.add(serverUrl);
        } else {
            // Clamped the same way as getSelectedServerUrl: with 3 entries, index 9 writes slot 2.
            int safeIndex = Math.max(0, Math.min(selectedServerIndex, serverUrls.size() - 1));
            serverUrls.set(safeIndex, serverUrl);
        }
        serverListChanged = true;
        updateManageButtonText();
    }

    // Leaves the field untouched when it already shows the value, so the caret is not reset.
    public static void setTextIfChanged(TextInputEditText target, String text) {
        // A null text never equals the field's content, so it always sets "" and skips moving the
        // cursor.
        if (target.getText() == null || !target.getText().toString().equals(text)) {
            target.setText(text != null ? text : "");
            if (text != null) {
                // Puts the cursor at the end of the new text.
                target.setSelection(text.length());
            }
        }
    }

    /**
     * A null view is ignored and leaves softInputShown unchanged; otherwise the keyboard is hidden
     * with flag 0, the cursor is hidden and the flag is cleared.
     */
    public final void hideKeyboard(View view) {
        if (view == null) return;
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), DEFAULT_INT);
        }
        if (view instanceof TextInputEditText) {
            ((TextInputEditText) view).setCursorVisible(DEFAULT_INT > DEFAULT_INT);
        }
        softInputShown = DEFAULT_INT > DEFAULT_INT;
    }

    // Walks up from the focused view to check whether it lies inside root.
    public final boolean hasFocusWithin(View root) {
        if (root == null) return DEFAULT_INT > DEFAULT_INT;
        View focus = getCurrentFocus();
        if (focus == null) return DEFAULT_INT > DEFAULT_INT;
        if (focus == root) return Boolean.TRUE;
        // A root that is not a group can only hold focus by being the focused view itself, which
        // the line above already handles.
        if (!(root instanceof ViewGroup)) return DEFAULT_INT > DEFAULT_INT;
        View current = focus;
        while (current != null) {
            if (current == root) return Boolean.TRUE;
            // Stops at the top of the hierarchy, where the parent is no longer a View.
            if (!(current.getParent() instanceof View)) break;
            current = (View) current.getParent();
        }
        return DEFAULT_INT > DEFAULT_INT;
    }

}
