/*
 * Checks the name and selection entered in a dialog, then hands the save to the activity's
 * executor. An empty trimmed name sets an error on the layout, and a selectedTab of 0 shows a
 * toast instead; both return without saving. Otherwise the error is cleared, and a UserUpdateTask
 * receives the name, the resource entry name of selectedTab, and every object and flag captured at
 * construction.
 */
package app.epg3;

import android.view.View;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.albevo.wave_iptv.M3ULoadingActivity;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wavetvplayer.R;

import app.core.PlaylistUtils;
import androidx.appcompat.app.AlertDialog;

import java.util.regex.Pattern;

public final class SaveNameClickListener implements View.OnClickListener {
    public final M3ULoadingActivity activity;
    public final TextInputEditText nameInput;
    public final TextInputLayout nameLayout;
    public final long playlistId;
    public final AlertDialog dialog;
    public final M3uPlaylistImportTask callback;
    public final PlaylistEntity playlist;
    public final boolean isNew;
    public final boolean syncEpg;
    public final boolean syncFavorites;

    public SaveNameClickListener(M3ULoadingActivity activity, TextInputEditText nameInput, TextInputLayout nameLayout, long playlistId, AlertDialog dialog, M3uPlaylistImportTask callback, PlaylistEntity playlist, boolean isNew, boolean syncEpg, boolean syncFavorites) {
        this.activity = activity;
        this.nameInput = nameInput;
        this.nameLayout = nameLayout;
        this.playlistId = playlistId;
        this.dialog = dialog;
        this.callback = callback;
        this.playlist = playlist;
        this.isNew = isNew;
        this.syncEpg = syncEpg;
        this.syncFavorites = syncFavorites;
    }

    @Override
    public final void onClick(View view) {
        Pattern pattern = M3ULoadingActivity.HTTP_CODE_PATTERN;
        M3ULoadingActivity activity = this.activity;
        // Throws NullPointerException when the activity is null, before any input is read.
        activity.getClass();
        // Surrounding whitespace is dropped, so a name made only of spaces counts as empty.
        String string = this.nameInput.getText().toString().trim();
        TextInputLayout textInputLayout = this.nameLayout;
        if (string.isEmpty()) {
            textInputLayout.setError(activity.getString(R.string.toast_le_nom_ne_peut));
            return;
        }
        // 0 is never a valid Android resource id, so it means nothing was picked.
        if (activity.selectedTab == 0) {
            PlaylistUtils.makeWaveToast(activity, activity.getString(R.string.toast_veuillez_choisir_un_avatar), 0).show();
            return;
        }
        textInputLayout.setError(null);
        // The selection is passed on by its resource entry name, not by its numeric id.
        String resourceEntryName = activity.getResources().getResourceEntryName(activity.selectedTab);
        activity.executor.execute(new UserUpdateTask(activity, this.playlistId, string, resourceEntryName, this.dialog, this.callback, this.playlist, this.isNew, this.syncEpg, this.syncFavorites));
    }
}
