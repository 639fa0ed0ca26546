/*
 * Edits a saved Stalker playlist's portal, device and login fields. onCreate closes at once for a
 * missing or non-positive id, and for an owner-only playlist it shows a toast and then closes.
 * Otherwise it binds the form, sets up two tabs that swap panels, observes the view model's load,
 * loading, error and message LiveData, and queues the load on the view model's executor. showTab
 * keeps tab selection, panel visibility and the buttons' upward focus target in step.
 */
package com.albevo.wave_iptv;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.ViewModelProvider;
import androidx.media3.exoplayer.audio.SharedTaskRunnable;

import app.core.InputFormatWatcher;
import app.core.PlaylistUtils;
import app.epg3.EditStalkerClickListener;
import app.epg3.EditStalkerFocusListener;
import app.epg3.StalkerPlaylistObserver;
import app.sync3.PlaylistLinkStore;

import com.google.android.material.textfield.TextInputEditText;
import com.albevo.wave_iptv.viewmodels.EditStalkerPlaylistViewModel;
import com.albevo.wavetvplayer.R;

public final class EditStalkerPlaylistActivity extends BaseActivity {

    public static final int DEFAULT_INT = 0;
    /**
     * Read once from the intent; only values above zero reach the layout and the load.
     */
    public long playlistId;
    public TextInputEditText nameInput;
    public TextInputEditText portalInput;
    public TextInputEditText macInput;
    public TextInputEditText usernameInput;
    public TextInputEditText passwordInput;
    public TextInputEditText serialInput;
    public TextInputEditText deviceIdInput;
    public CheckBox sendDeviceIdCheckBox;
    public ProgressBar progressBar;
    public Button saveButton;
    public Button cancelButton;
    public TextView macInfoTab;
    public TextView otherInfoTab;
    public View macInfoPanel;
    public View otherInfoPanel;

    public EditStalkerPlaylistViewModel viewModel;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        playlistId = getIntent().getLongExtra("playlist_id", -1L);
        // Unlike the playlist editor above, a bad id closes silently, before any layout is
        // inflated.
        if (playlistId <= 0L) {
            finish();
            return;
        }
        PlaylistLinkStore linkStore = new PlaylistLinkStore(this, 0);
        if (linkStore.isOwnerOnly(playlistId)) {
            PlaylistUtils.makeToast(this, R.string.managed_playlist_credentials_hidden_message, Toast.LENGTH_LONG)
                    .show();
            finish();
            return;
        }
        setContentView(R.layout.activity_edit_stalker_playlist);
        nameInput = findViewById(R.id.stalker_edit_name);
        portalInput = findViewById(R.id.stalker_edit_portal);
        macInput = findViewById(R.id.stalker_edit_mac);
        if (macInput != null) {
            // The format watcher is attached only when the layout has the field.
            macInput.addTextChangedListener(new InputFormatWatcher(macInput));
        }
        usernameInput = findViewById(R.id.stalker_edit_username);
        passwordInput = findViewById(R.id.stalker_edit_password);
        serialInput = findViewById(R.id.stalker_edit_serial);
        deviceIdInput = findViewById(R.id.stalker_edit_device_id);
        sendDeviceIdCheckBox = findViewById(R.id.stalker_edit_send_device_id);
        progressBar = findViewById(R.id.stalker_edit_progress);
        saveButton = findViewById(R.id.stalker_edit_save);
        cancelButton = findViewById(R.id.stalker_edit_cancel);
        macInfoTab = findViewById(R.id.stalker_edit_tab_mac_info);
        otherInfoTab = findViewById(R.id.stalker_edit_tab_other_info);
        macInfoPanel = findViewById(R.id.stalker_edit_mac_info_panel);
        otherInfoPanel = findViewById(R.id.stalker_edit_other_info_panel);
        macInfoTab.setOnClickListener(new EditStalkerClickListener(this, 2));
        otherInfoTab.setOnClickListener(new EditStalkerClickListener(this, 3));
        macInfoTab.setOnFocusChangeListener(new EditStalkerFocusListener(this, 0));
        otherInfoTab.setOnFocusChangeListener(new EditStalkerFocusListener(this, 1));
        // DEFAULT_INT > DEFAULT_INT is false, so the MAC info tab opens first; this call needs
        // saveButton and cancelButton to be found already, which they are, although their
        // listeners come later.
        showTab(DEFAULT_INT > DEFAULT_INT);

        viewModel = new ViewModelProvider(this).get(EditStalkerPlaylistViewModel.class);
        viewModel.loadResult.observe(this, new StalkerPlaylistObserver(this, 0));
        viewModel.loadingState.observe(this, new StalkerPlaylistObserver(this, 1));
        viewModel.errorEvent.observe(this, new StalkerPlaylistObserver(this, 2));
        viewModel.messageEvent.observe(this, new StalkerPlaylistObserver(this, 3));

        cancelButton.setOnClickListener(new EditStalkerClickListener(this, 0));
        saveButton.setOnClickListener(new EditStalkerClickListener(this, 1));
        // Loading is flagged before the load is queued, so its observer sees it first.
        viewModel.loadingState.setValue(Boolean.TRUE);
        viewModel.executor.execute(new SharedTaskRunnable(viewModel, playlistId, 18));
    }

    public final void showTab(boolean other) {
        macInfoTab.setSelected(!other);
        otherInfoTab.setSelected(other);
        macInfoPanel.setVisibility(other ? View.GONE : View.VISIBLE);
        otherInfoPanel.setVisibility(other ? View.VISIBLE : View.GONE);
        // Moving up from either button goes to the checkbox on the other-info panel or to the MAC
        // field on the MAC panel, whichever panel is now visible.
        int nextDown = other ? R.id.stalker_edit_send_device_id : R.id.stalker_edit_mac;
        saveButton.setNextFocusUpId(nextDown);
        cancelButton.setNextFocusUpId(nextDown);
    }

    /**
     * Returns null for a missing field or null text, and otherwise the raw, untrimmed text.
     */
    public static String getTextOrNull(TextInputEditText input) {
        if (input == null || input.getText() == null) return null;
        return input.getText().toString();
    }
}
