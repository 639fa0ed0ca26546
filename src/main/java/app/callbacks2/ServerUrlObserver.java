/*
 * LiveData observer for the server URL screen, with two roles chosen by mode. Mode 0 receives a
 * PlaylistSnapshot. When hasMore is false it reports a save error and refocuses the save button;
 * otherwise it returns the URL list and active URL as the activity result and closes the screen.
 * Other modes receive a Boolean lock flag and enable or disable the buttons and list focus to
 * match.
 */
package app.callbacks2;

import android.content.Intent;
import android.widget.Button;
import android.app.Activity;

import com.albevo.wave_iptv.ui.activities.ServerUrlManagementActivity;
import com.albevo.wavetvplayer.R;

import androidx.lifecycle.Observer;

import app.callbacks.FocusRequester;
import app.core.PlaylistUtils;
import app.playlist.PlaylistSnapshot;

import java.util.ArrayList;
import java.util.Objects;

public final class ServerUrlObserver implements Observer {
    public final int mode;
    public final ServerUrlManagementActivity activity;

    public ServerUrlObserver(ServerUrlManagementActivity serverUrlManagementActivity, int mode) {
        this.mode = mode;
        this.activity = serverUrlManagementActivity;
    }

    @Override // androidx.lifecycle.Observer
    public final void onChanged(Object obj) {
        int i = this.mode;
        ServerUrlManagementActivity serverUrlManagementActivity = this.activity;
        switch (i) {
            case 0:
                PlaylistSnapshot playlistSnapshot = (PlaylistSnapshot) obj;
                int i2 = ServerUrlManagementActivity.MODE_DEFAULT;
                // A null snapshot is ignored, and the screen stays as it is.
                if (playlistSnapshot != null) {
                    // hasMore false is treated as failure: the screen stays open and focus goes
                    // back to the save button.
                    if (!playlistSnapshot.hasMore) {
                        PlaylistUtils.makeWaveToast(serverUrlManagementActivity, serverUrlManagementActivity.getString(R.string.error_erreur_lors_de_la_sauvegarde_de_la_playlist), 1).show();
                        Button button = serverUrlManagementActivity.saveButton;
                        Objects.requireNonNull(button);
                        button.post(new FocusRequester(button, 2));
                        return;
                    }
                    // Copies items into a new ArrayList, because putStringArrayListExtra takes an
                    // ArrayList.
                    ArrayList arrayList = new ArrayList(playlistSnapshot.items);
                    String str = playlistSnapshot.title;
                    Intent intent = new Intent();
                    intent.putStringArrayListExtra("result_server_urls", arrayList);
                    intent.putExtra("result_active_server_url", str);
                    // result_server_urls and result_active_server_url are the keys this screen
                    // returns with RESULT_OK.
                    serverUrlManagementActivity.setResult(Activity.RESULT_OK, intent);
                    serverUrlManagementActivity.finish();
                    return;
                }
                return;
            default:
                Boolean bool = (Boolean) obj;
                int i3 = ServerUrlManagementActivity.MODE_DEFAULT;
                // Boolean.TRUE.equals treats null as unlocked, so a null value re-enables the
                // controls.
                boolean locked = Boolean.TRUE.equals(bool);
                serverUrlManagementActivity.isInteractionLocked = locked;
                serverUrlManagementActivity.updateAddButtonState();
                serverUrlManagementActivity.cancelButton.setEnabled(!locked);
                serverUrlManagementActivity.cancelButton.setFocusable(!locked);
                serverUrlManagementActivity.cancelButton.setFocusableInTouchMode(!locked);
                serverUrlManagementActivity.cancelButton.setClickable(!locked);
                // While locked, cancel is dimmed to 45% and save to 65% opacity. Save stays
                // enabled and focusable but not clickable, so it can still take focus.
                serverUrlManagementActivity.cancelButton.setAlpha(locked ? 0.45f : 1.0f);
                serverUrlManagementActivity.saveButton.setClickable(!locked);
                serverUrlManagementActivity.saveButton.setAlpha(locked ? 0.65f : 1.0f);
                serverUrlManagementActivity.recyclerView.setDescendantFocusability(locked ? 393216 : 262144);
                if (locked) {
                    // Locking moves focus to save, away from the controls just disabled; unlocking
                    // leaves focus where it is.
                    serverUrlManagementActivity.saveButton.requestFocus();
                    return;
                }
                return;
        }
    }
}
