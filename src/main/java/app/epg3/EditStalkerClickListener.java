/*
 * Dispatches one click according to the position fixed at construction: 0 closes the edit
 * activity, 1 validates and saves the Stalker playlist form, 2 and any higher value switch tabs
 * through showTab. Saving reads every input field, rejects an empty name by posting an error
 * event, and otherwise raises the loading flag and hands the save to the view model's executor as
 * a SaveStalkerPlaylistTask.
 */
package app.epg3;

import android.content.Context;
import android.view.View;

import com.albevo.wave_iptv.EditStalkerPlaylistActivity;
import com.albevo.wave_iptv.viewmodels.EditStalkerPlaylistViewModel;
import com.albevo.wavetvplayer.R;
import app.playlist.SaveStalkerPlaylistTask;

/**
 * One class serves several buttons. Each instance is bound to one action by its position value.
 */
public final class EditStalkerClickListener implements View.OnClickListener {
    public final EditStalkerPlaylistActivity activity;
    public final int position;
    public EditStalkerClickListener(EditStalkerPlaylistActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        switch (position) {
            case 0:
                activity.finish();
                break;
            case 1:
            {
                EditStalkerPlaylistViewModel viewModel = activity.viewModel;
                long playlistId = activity.playlistId;
                String name = EditStalkerPlaylistActivity.getTextOrNull(activity.nameInput);
                String portal = EditStalkerPlaylistActivity.getTextOrNull(activity.portalInput);
                String mac = EditStalkerPlaylistActivity.getTextOrNull(activity.macInput);
                String username = EditStalkerPlaylistActivity.getTextOrNull(activity.usernameInput);
                String password = EditStalkerPlaylistActivity.getTextOrNull(activity.passwordInput);
                String serial = EditStalkerPlaylistActivity.getTextOrNull(activity.serialInput);
                String deviceId = EditStalkerPlaylistActivity.getTextOrNull(activity.deviceIdInput);
                boolean checked = activity.sendDeviceIdCheckBox.isChecked();
                // A null name counts as empty, and trimming means a name of only spaces is
                // rejected too. Only the name is trimmed; the other fields are passed to the task
                // exactly as read, nulls included.
                String trimmedName = (name == null ? "" : name).trim();
                if (trimmedName.isEmpty()) {
                    Context context = viewModel.context;
                    viewModel.errorEvent.setValue(context.getString(R.string.error_nom_vide_edit));
                } else {
                    // The loading state is set on the click thread before the task is queued, so
                    // observers see loading before the background save can finish.
                    viewModel.loadingState.setValue(Boolean.TRUE);
                    viewModel.executor.execute(new SaveStalkerPlaylistTask(viewModel, playlistId,
                            portal, mac, username, password, serial, deviceId, checked, trimmedName));
                }
                break;
            }
            case 2:
                // Position 2 calls showTab(false); every other value not matched above, such as 3,
                // calls showTab(true).
                activity.showTab(false);
                break;
            default:
                activity.showTab(true);
                break;
        }
    }
}
