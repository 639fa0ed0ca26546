/*
 * Passes observed values into the edit-playlist screen. The kind fixed at construction decides
 * what type the value must be cast to and which widgets of the activity it updates. Kinds 0 to 14
 * cover these updates: the loaded playlist, ID-field visibility, a loading flag, URL and
 * credential errors, save status, a server-change prompt, text fields and server URL lists. Any
 * other kind toggles the M3U URL container. Several branches raise an activity flag only while
 * they make a programmatic widget change, then lower it right after.
 */
package app.epg3;

import android.app.Activity;
import android.view.View;

import androidx.lifecycle.Observer;

import app.core.ServerUrls;
import app.core.PlaylistUtils;
import app.playlist.StringPair;
import app.support.AppUtils2;
import app.ui2.DialogConfig;

import com.albevo.wave_iptv.EditPlaylistActivity;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wavetvplayer.R;

import java.util.List;

public final class EditPlaylistObserver implements Observer {
    public final int kind;
    public final EditPlaylistActivity activity;

    public EditPlaylistObserver(EditPlaylistActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onChanged(Object value) {
        int kind = this.kind;
        // The radio button for the non-M3U playlist type. Case 0 picks it as the default target,
        // and case 3 tests against it to route errors.
        int radioId = R.id.rbId;
        int gone = View.GONE;
        EditPlaylistActivity that = this.activity;
        switch (kind) {
            case 0: {
                    PlaylistEntity playlist = (PlaylistEntity) value;
                    if (playlist == null) {
                        return;
                    }
                    // The M3U and M3U_URL types select the M3U URL radio, compared
                    // case-insensitively. Every other type selects rbId, and so does a null type,
                    // because equalsIgnoreCase(null) is false.
                    boolean selectM3u = "M3U".equalsIgnoreCase(playlist.getType()) || "M3U_URL".equalsIgnoreCase(playlist.getType());
                    that.lastPlaylistId = playlist.getPlaylistId();
                    that.lastSelectedId = playlist.getUserOwnerId();
                    int targetRadioId = selectM3u ? R.id.rbM3uUrl : radioId;
                    // The check call runs only when the target differs from the current radio.
                    // hasChanges is true only for the duration of that call.
                    if (that.playlistTypeGroup.getCheckedRadioButtonId() != targetRadioId) {
                        that.hasChanges = true;
                        that.playlistTypeGroup.check(targetRadioId);
                        that.hasChanges = false;
                    }
                    if (that.playlistNameInput != null) {
                        // Posting queues the follow-up task to run after this callback returns, so
                        // it runs once the radio change is in place.
                        that.playlistNameInput.post(new EditPlaylistTask(that, 1));
                    }
                    return;
                }
            case 1: {
                    // The value must be non-null, since unboxing a null Boolean throws
                    // NullPointerException.
                    boolean shouldShow = (Boolean) value;
                    that.idFieldsContainer.setVisibility(shouldShow ? View.VISIBLE : gone);
                    that.updateFocusOrder();
                    // If the ID fields are hidden while focus is inside them, focus moves to the
                    // M3U URL input rather than staying on a gone view.
                    if (!shouldShow && that.hasFocusWithin(that.idFieldsContainer) && that.m3uUrlInput != null) {
                        that.m3uUrlInput.requestFocus();
                    }
                    return;
                }
            case 2: {
                    boolean loading = (Boolean) value;
                    // While loading, save, cancel and the optional EPG and server-URL buttons are
                    // disabled. The server-URL button is also made unfocusable and dimmed to 0.55
                    // alpha, and 1.0 restores it.
                    that.saveButton.setEnabled(!loading);
                    that.cancelButton.setEnabled(!loading);
                    if (that.advancedEpgButton != null) {
                        that.advancedEpgButton.setEnabled(!loading);
                    }
                    if (that.manageServerUrlsButton != null) {
                        that.manageServerUrlsButton.setEnabled(!loading);
                        that.manageServerUrlsButton.setFocusable(!loading);
                        that.manageServerUrlsButton.setFocusableInTouchMode(!loading);
                        that.manageServerUrlsButton.setAlpha(loading ? 0.55f : 1.0f);
                    }
                    return;
                }
            case 3: {
                    String error = (String) value;
                    // The error goes to the server URL layout only when rbId is checked. Otherwise
                    // it goes to the M3U URL layout, which also covers the case of a null type
                    // group.
                    if (that.playlistTypeGroup != null && that.playlistTypeGroup.getCheckedRadioButtonId() == radioId) {
                        that.serverUrlLayout.setError(error);
                    } else {
                        that.m3uUrlLayout.setError(error);
                    }
                    return;
                }
            case 4: {
                    String error = (String) value;
                    // Null or empty errors are ignored. A shown error gets a long toast and is
                    // then reset to null in credentialsError.
                    if (error != null && !error.isEmpty()) {
                        PlaylistUtils.makeWaveToast(that, error, 1).show();
                        that.viewModel.credentialsError.setValue(null);
                    }
                    return;
                }
            case 5: {
                    Boolean success = (Boolean) value;
                    // Handles three states. True shows a toast, sets RESULT_OK and finishes. False
                    // resets status to null. Null does nothing.
                    if (Boolean.TRUE.equals(success)) {
                        PlaylistUtils.makeWaveToast(that, that.getString(R.string.toast_playlist_enregistre_avec_succs), 0).show();
                        that.setResult(Activity.RESULT_OK);
                        that.finish();
                    } else if (Boolean.FALSE.equals(success)) {
                        that.viewModel.status.setValue(null);
                    }
                    return;
                }
            case 6: {
                    StringPair serverChange = (StringPair) value;
                    if (serverChange != null) {
                        // Both URLs pass through maskSecrets before they appear in the dialog
                        // message. The update and keep choices run EditPlaylistTask kinds 2 and 3.
                        String oldUrl = ServerUrls.maskSecrets(serverChange.first);
                        String newUrl = ServerUrls.maskSecrets(serverChange.second);
                        DialogConfig config = new DialogConfig(0);
                        config.iconRes = R.drawable.ic_dialog_warning;
                        config.title = that.getString(R.string.epg_server_change_title);
                        config.message = that.getString(R.string.epg_server_change_message, oldUrl, newUrl);
                        config.positiveText = that.getString(R.string.epg_server_change_update_action);
                        config.positiveAction = new EditPlaylistTask(that, 2);
                        config.negativeText = that.getString(R.string.epg_server_change_keep_action);
                        config.negativeAction = new EditPlaylistTask(that, 3);
                        AppUtils2.createConfirmationDialog(that, config);
                    }
                    return;
                }
            case 7: {
                    String name = (String) value;
                    EditPlaylistActivity.setTextIfChanged(that.playlistNameInput, name);
                    return;
                }
            case 8: {
                    String url = (String) value;
                    EditPlaylistActivity.setTextIfChanged(that.m3uUrlInput, url);
                    return;
                }
            case 9: {
                    String epgUrl = (String) value;
                    // savePending is true only while the EPG URL text is being set.
                    that.savePending = true;
                    EditPlaylistActivity.setTextIfChanged(that.epgUrlInput, epgUrl);
                    that.savePending = false;
                    return;
                }
            case 10: {
                    List urls = (List) value;
                    that.loadServerUrls(urls);
                    return;
                }
            case 11: {
                    // The fallback URL is stored before the selected index and the manage-button
                    // text are recomputed.
                    that.fallbackServerUrl = (String) value;
                    that.updateSelectedIndex();
                    that.updateManageButtonText();
                    return;
                }
            case 12: {
                    String serverUrl = (String) value;
                    // pendingReload is true only while the server URL text is being set.
                    that.pendingReload = true;
                    EditPlaylistActivity.setTextIfChanged(that.serverUrlInput, serverUrl);
                    that.pendingReload = false;
                    return;
                }
            case 13: {
                    String username = (String) value;
                    EditPlaylistActivity.setTextIfChanged(that.usernameInput, username);
                    return;
                }
            case 14: {
                    String password = (String) value;
                    EditPlaylistActivity.setTextIfChanged(that.passwordInput, password);
                    return;
                }
            default: {
                    // Any kind outside 0 to 14 lands here. When the container is hidden with focus
                    // inside it, focus moves to the server URL input.
                    boolean shouldShow = (Boolean) value;
                    that.m3uUrlContainer.setVisibility(shouldShow ? View.VISIBLE : gone);
                    that.updateFocusOrder();
                    if (!shouldShow && that.hasFocusWithin(that.m3uUrlContainer) && that.serverUrlInput != null) {
                        that.serverUrlInput.requestFocus();
                    }
                    return;
                }
        }
    }
}
