/*
 * LiveData observer for the Stalker playlist edit screen, where mode picks the value it handles:
 * the loaded form, the saving flag, an error message, or completion.
 */
package app.epg3;

import android.content.Intent;
import android.view.View;

import androidx.lifecycle.Observer;
import app.playlist.PlaylistForm;
import ui.DialogUtils;
import com.albevo.wave_iptv.EditStalkerPlaylistActivity;
import com.albevo.wavetvplayer.R;
import androidx.appcompat.app.AlertDialog;

public final class StalkerPlaylistObserver implements Observer {

public final int mode;
public final EditStalkerPlaylistActivity activity;

public StalkerPlaylistObserver(EditStalkerPlaylistActivity activity, int mode) {
this.mode = mode;
this.activity = activity;
}

@Override
public void onChanged(Object value) {
switch (mode) {
case 0:
PlaylistForm form = (PlaylistForm) value;
// A null form is ignored. Otherwise every field is copied in, showTab(false) is called and the
// name field gets focus.
if (form == null) {
return;
}
activity.nameInput.setText(form.name);
activity.portalInput.setText(form.portal);
activity.macInput.setText(form.mac);
activity.usernameInput.setText(form.username);
activity.passwordInput.setText(form.password);
activity.serialInput.setText(form.serial);
activity.deviceIdInput.setText(form.deviceId);
activity.sendDeviceIdCheckBox.setChecked(form.sendDeviceId);
activity.showTab(false);
activity.nameInput.requestFocus();
break;
case 1:
// A null value counts as not saving, so the bar hides and both buttons are enabled.
boolean saving = Boolean.TRUE.equals((Boolean) value);
activity.progressBar.setVisibility(saving ? View.VISIBLE : View.GONE);
activity.saveButton.setEnabled(!saving);
activity.cancelButton.setEnabled(!saving);
break;
case 2:
String error = (String) value;
// Nothing is shown for a null error or while the activity is finishing.
if (error == null || activity.isFinishing()) {
return;
}
DialogUtils.buildAppDialog(new AlertDialog.Builder(DialogUtils.createThemedDialog(0, activity))
.setTitle(R.string.text_erreur)
.setMessage(error)
.setPositiveButton(R.string.btn_ok, null), null).show();
break;
default:
// The observed value is ignored; the playlist id is returned with RESULT_OK before the activity
// finishes.
Intent result = new Intent();
result.putExtra("playlist_id", activity.playlistId);
activity.setResult(android.app.Activity.RESULT_OK, result);
activity.finish();
break;
}
}
}
