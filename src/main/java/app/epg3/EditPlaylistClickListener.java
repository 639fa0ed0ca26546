/*
 * Click handler shared by several controls of the playlist editing screen, with kind choosing the
 * action. The actions are: close the screen, open the server URL manager, open the advanced EPG
 * sources screen, focus the clicked view and post a follow-up task, or save. The manager's result
 * returns through the activity's resultLauncher, and the EPG screen's result returns with request
 * code 2001. The save path publishes a normalized URL list and an active URL to the view model
 * before calling savePlaylist.
 */
package app.epg3;

import android.content.Intent;
import android.view.View;
import android.widget.RadioGroup;

import com.albevo.wave_iptv.EditPlaylistActivity;
import com.albevo.wave_iptv.EpgSourcesAdvancedActivity;
import com.albevo.wave_iptv.ui.activities.ServerUrlManagementActivity;
import com.albevo.wave_iptv.viewmodels.EditPlaylistViewModel;
import com.albevo.wavetvplayer.R;

import java.util.ArrayList;
import java.util.Collections;

import app.core.PlaylistUtils;

public final class EditPlaylistClickListener implements View.OnClickListener {
    public final int kind;
    public final EditPlaylistActivity activity;

    public EditPlaylistClickListener(EditPlaylistActivity editPlaylistActivity, int kind) {
        this.kind = kind;
        this.activity = editPlaylistActivity;
    }

    @Override
    public final void onClick(View view) {
        EditPlaylistActivity editPlaylistActivity = this.activity;
        switch (this.kind) {
            case 0:
                // Kind 0 closes the screen without saving anything.
                editPlaylistActivity.finish();
                return;
            case 1: {
                // Runs before serverUrls is copied below, so the copy reflects whatever this call
                // changes.
                editPlaylistActivity.saveCurrentServerUrl();
                View currentFocus = editPlaylistActivity.getCurrentFocus();
                if (currentFocus != null) {
                    // The keyboard is hidden for the focused view before the new screen opens.
                    editPlaylistActivity.hideKeyboard(currentFocus);
                }
                Intent intent = new Intent(editPlaylistActivity, ServerUrlManagementActivity.class);
                // A new ArrayList is built from serverUrls, so the extra is a snapshot of the list
                // at click time.
                intent.putStringArrayListExtra("extra_server_urls", new ArrayList<>(editPlaylistActivity.serverUrls));
                intent.putExtra("extra_active_server_url", editPlaylistActivity.getSelectedServerUrl());
                intent.putExtra("extra_playlist_id", editPlaylistActivity.lastPlaylistId);
                // The management screen is told not to save right away; its result comes back
                // through resultLauncher.
                intent.putExtra("extra_persist_immediately", false);
                editPlaylistActivity.resultLauncher.launch(intent);
                return;
            }
            case 2:
                // Both ids must be positive; if either is 0 or negative, the error toast is shown
                // and nothing is launched.
                if (editPlaylistActivity.lastPlaylistId <= 0 || editPlaylistActivity.lastSelectedId <= 0) {
                    PlaylistUtils.makeWaveToast(editPlaylistActivity, editPlaylistActivity.getString(R.string.toast_erreur_id_de_playlist), 0).show();
                    return;
                }
                Intent intent = new Intent(editPlaylistActivity, EpgSourcesAdvancedActivity.class);
                intent.putExtra("extra_user_id", editPlaylistActivity.lastSelectedId);
                intent.putExtra("extra_playlist_id", editPlaylistActivity.lastPlaylistId);
                // A null text value sends a null extra, not an empty string.
                intent.putExtra("extra_legacy_epg_url", editPlaylistActivity.epgUrlInput.getText() != null ? editPlaylistActivity.epgUrlInput.getText().toString() : null);
                editPlaylistActivity.startActivityForResult(intent, 2001);
                return;
            case 3:
                if (view != null) {
                    view.requestFocus();
                    // Focus is taken first, and 50 ms later a UiActionTask of kind 8 runs for the
                    // same view.
                    view.postDelayed(new UiActionTask(editPlaylistActivity, view, 8), 50L);
                }
                return;
            default: {
                RadioGroup group = editPlaylistActivity.playlistTypeGroup;
                // URLs are normalized and published only when rbId is checked; savePlaylist runs in
                // every case.
                if (group != null && group.getCheckedRadioButtonId() == R.id.rbId) {
                    editPlaylistActivity.saveCurrentServerUrl();
                    EditPlaylistViewModel viewModel = editPlaylistActivity.viewModel;
                    ArrayList urls = new ArrayList<>(editPlaylistActivity.serverUrls);
                    // normalizeUrls runs twice: once here for the matching list, and again on that
                    // result for the list published to serverUrlList.
                    ArrayList normalized = EditPlaylistViewModel.normalizeUrls(urls);
                    viewModel.serverUrlList.setValue(Collections.unmodifiableList(EditPlaylistViewModel.normalizeUrls(normalized)));
                    androidx.lifecycle.MutableLiveData activeServerUrl = (androidx.lifecycle.MutableLiveData) viewModel.currentServerUrl;
                    // Keep the current selection if still present, else the typed server, else the first entry
                    String selected = EditPlaylistViewModel.findMatchingUrl((String) activeServerUrl.getValue(), normalized);
                    if (selected == null) {
                        selected = EditPlaylistViewModel.findMatchingUrl(viewModel.serverUrlInput.getValue(), normalized);
                    }
                    if (selected == null) {
                        // With no match, an empty list gives the empty string, and for example [a,
                        // b] gives a.
                        if (normalized.isEmpty()) {
                            selected = "";
                        } else {
                            selected = (String) normalized.get(0);
                        }
                    }
                    activeServerUrl.setValue(selected);
                }
                editPlaylistActivity.viewModel.savePlaylist(null);
                return;
            }
        }
    }
}
