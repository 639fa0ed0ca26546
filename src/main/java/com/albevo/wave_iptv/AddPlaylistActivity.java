/*
 * Screen for adding a playlist that reads an optional user id from the launching intent and passes
 * it to the view model. It then wires the form to handler objects, each given this activity and an
 * index. The ID-login fields are hidden, and the M3U field is shown with an optional EPG URL hint.
 * The view model's LiveData streams drive updates back through observers. Pressing back returns a
 * cancelled result carrying the user id.
 */
package com.albevo.wave_iptv;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.albevo.wave_iptv.viewmodels.AddPlaylistViewModel;
import com.albevo.wavetvplayer.R;

import app.jalmevan.CheckedChangeHandler;

import app.epg3.AddPlaylistClickListener;
import app.epg3.AddPlaylistObserver;
import app.epg3.AddPlaylistTextWatcher;

public class AddPlaylistActivity extends BaseActivity {
    /**
     * Same value as the inherited Activity.RESULT_CANCELED (0), so callers see the standard
     * cancelled code.
     */
    public static final int RESULT_CANCELED = 0;

    public AddPlaylistViewModel viewModel;

    /**
     * -1 means no user id arrived; it stays -1 unless the intent carries "new_user_id".
     */
    public long userId = -1;

    public TextInputLayout playlistNameLayout;

    public TextInputEditText playlistNameInput;

    public RadioGroup playlistTypeGroup;

    public RadioButton m3uUrlRadio, idRadio;

    public TextInputLayout serverUrlLayout;

    public TextInputEditText serverUrlInput;

    public TextInputLayout m3uUrlLayout;

    public TextInputEditText m3uUrlInput;

    public Button saveButton, cancelButton;

    @Override
    public final void onBackPressed() {
        Intent result = new Intent();
        result.putExtra("success", false);
        result.putExtra("userId", userId);
        // The result must be set before super.onBackPressed(), which finishes the activity; a
        // result set afterwards would not reach the caller.
        setResult(RESULT_CANCELED, result);
        super.onBackPressed();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_edit_playlist);
       if(getIntent()!=null){
            if(getIntent().hasExtra("new_user_id")){
                userId = getIntent().getLongExtra("new_user_id",-1);
            }
        }
        // The provider scoped to this activity hands back the same view model across configuration
        // changes; selectedId is overwritten only when a real id was passed, otherwise the view
        // model keeps its own value.
        viewModel = new ViewModelProvider(this).get(AddPlaylistViewModel.class);
        if(userId!=-1) {
            viewModel.selectedId = userId;
        }
        playlistNameLayout = findViewById(R.id.tilPlaylistName);
        playlistNameInput = findViewById(R.id.etPlaylistName);

        playlistTypeGroup = findViewById(R.id.rgPlaylistType);
        m3uUrlRadio = findViewById(R.id.rbM3uUrl);
        idRadio = findViewById(R.id.rbId);

        serverUrlLayout = findViewById(R.id.tilServerUrl);
        serverUrlInput = findViewById(R.id.etServerUrl);
        m3uUrlLayout = findViewById(R.id.tilM3uUrl);
        m3uUrlInput = findViewById(R.id.etM3uUrl);

        saveButton = findViewById(R.id.btnSave);
        cancelButton = findViewById(R.id.btnCancel);

        // Only the URL form is offered here: the ID block is removed from layout, and the M3U
        // field is reused for an optional EPG address.
        findViewById(R.id.IdFields).setVisibility(View.GONE);
        m3uUrlLayout.setVisibility(View.VISIBLE);
        m3uUrlLayout.setHint(getString(R.string.text_url_epg_optionnel));

        ((TextView) findViewById(R.id.tvEditPlaylistTitle)).setText(getString(R.string.text_ajouter_une_playlist));
        saveButton.setText(getString(R.string.btn_ajouter));

        // The index tells the shared watcher class which field it serves: 0 name, 1 server URL, 2
        // M3U URL.
        playlistNameInput.addTextChangedListener(new AddPlaylistTextWatcher(this, 0));

        serverUrlInput.addTextChangedListener(new AddPlaylistTextWatcher(this, 1));

        m3uUrlInput.addTextChangedListener(new AddPlaylistTextWatcher(this, 2));
        playlistTypeGroup.setOnCheckedChangeListener(new CheckedChangeHandler(this, 1));

        // Index 0 marks the save button and 1 the cancel button for the shared click listener
        // class.
        saveButton.setOnClickListener(new AddPlaylistClickListener(this, 0));

        cancelButton.setOnClickListener(new AddPlaylistClickListener(this, 1));

        // Explicit focus links let D-pad or remote navigation move through the form in a fixed
        // order, ending on the buttons.
        playlistNameInput.setNextFocusDownId(R.id.rgPlaylistType);
        playlistTypeGroup.setNextFocusDownId(R.id.etServerUrl);
        serverUrlInput.setNextFocusDownId(R.id.etUsername);
        findViewById(R.id.etUsername).setNextFocusDownId(R.id.etPassword);
        findViewById(R.id.etPassword).setNextFocusDownId(R.id.btnCancel);
        m3uUrlInput.setNextFocusDownId(R.id.btnCancel);
        cancelButton.setNextFocusUpId(R.id.etPassword);
        cancelButton.setNextFocusRightId(R.id.btnSave);
        saveButton.setNextFocusUpId(R.id.etPassword);
        saveButton.setNextFocusLeftId(R.id.btnCancel);


        playlistTypeGroup.setFocusable(true);
        m3uUrlRadio.setFocusable(true);
        idRadio.setFocusable(true);


        // Observers are tied to this activity's lifecycle, so updates arrive only while it is
        // started; indices 0 to 3 map to name error, URL error, test result and busy state.
        viewModel.nameErrorLiveData.observe(this, new AddPlaylistObserver(this, 0));

        viewModel.urlErrorLiveData.observe(this, new AddPlaylistObserver(this, 1));
        viewModel.testLiveData.observe(this, new AddPlaylistObserver(this, 2));
        viewModel.busyLiveData.observe(this, new AddPlaylistObserver(this, 3));
        playlistNameInput.requestFocus();
    }
}
