/*
 * Validates the playlist name and avatar entered in a dialog on the intro screen. When both are
 * present, it starts a background task that saves them together with the captured playlist id,
 * entity and flags.
 */
package app.onboarding.callbacks;

import android.view.View;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.onboarding.AppIntroActivity;
import com.albevo.wavetvplayer.R;

import java.util.regex.Pattern;

import app.core.PlaylistUtils;
import androidx.appcompat.app.AlertDialog;

public final class SaveNameClickListener implements View.OnClickListener {

    public final AppIntroActivity activity;
    public final boolean isNew;
    public final long playlistId;
    public final PlaylistEntity playlist;
    public final boolean withAvatar;
    public final boolean withGroup;
    public final AlertDialog repository;
    public final TextInputEditText nameField;
    public final TextInputLayout nameLayout;

    public SaveNameClickListener(AppIntroActivity activity, TextInputEditText nameField, TextInputLayout nameLayout, long playlistId, AlertDialog repository, PlaylistEntity playlist, boolean isNew, boolean withAvatar, boolean withGroup) {
        this.activity = activity;
        this.nameField = nameField;
        this.nameLayout = nameLayout;
        this.playlistId = playlistId;
        this.repository = repository;
        this.playlist = playlist;
        this.isNew = isNew;
        this.withAvatar = withAvatar;
        this.withGroup = withGroup;
    }

    @Override
    public final void onClick(View view) {
        Pattern pattern0 = AppIntroActivity.HTTP_ERROR_CODE_PATTERN;
        // The name is trimmed before the check, so "  News " is saved as "News" and a name made
        // only of spaces counts as empty.
        String name = this.nameField.getText().toString().trim();
        AppIntroActivity activity = this.activity;
        if(name.isEmpty()) {
            this.nameLayout.setError(activity.getString(R.string.toast_le_nom_ne_peut));
            // Returning here starts no task; the error stays on the field until a later valid
            // click clears it.
            return;
        }

        // Zero means no avatar resource was chosen; the user gets a toast instead of a field
        // error.
        if(activity.selectedAvatarRes == 0) {
            PlaylistUtils.makeWaveToast(activity, activity.getString(R.string.toast_veuillez_choisir_un_avatar), 0).show();
            return;
        }

        this.nameLayout.setError(null);
        // getResourceEntryName gives the bare entry name without package or type, and the task
        // receives that name instead of the numeric id.
        String avatarName = activity.getResources().getResourceEntryName(activity.selectedAvatarRes);
        activity.runInBackground(new EpgRefreshTask(activity, this.playlistId, name, avatarName, this.repository, this.playlist, this.isNew, this.withAvatar, this.withGroup));
    }
}
