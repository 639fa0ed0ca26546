/*
 * Passes values observed on the add-playlist screen to its UI; action decides how each value is
 * read. It can be a field error for the name or server URL input, a message to toast, or the final
 * save result. On success the screen shows a confirmation toast, returns userId and playlistId to
 * the caller with an OK result and finishes. On failure it shows the error text.
 */
package app.epg3;

import android.content.Intent;
import android.app.Activity;

import androidx.lifecycle.Observer;

import app.core.PlaylistUtils;
import app.playlist.PlaylistResult;
import com.albevo.wave_iptv.AddPlaylistActivity;
import com.albevo.wavetvplayer.R;

public final class AddPlaylistObserver implements Observer {
    /**
     * Selects the branch in onChanged: 0 is a name error, 1 a URL error, 2 a message to toast, and
     * any other code a PlaylistResult.
     */
    public final int action;
    public final AddPlaylistActivity activity;

    public AddPlaylistObserver(AddPlaylistActivity addPlaylistActivity, int valueKind) {
        this.action = valueKind;
        this.activity = addPlaylistActivity;
    }

    @Override // androidx.lifecycle.Observer
    public final void onChanged(Object value) {
        int valueKind = this.action;
        AddPlaylistActivity addPlaylistActivity = this.activity;
        switch (valueKind) {
            case 0:
                addPlaylistActivity.playlistNameLayout.setError((String) value);
                return;
            case 1:
                addPlaylistActivity.serverUrlLayout.setError((String) value);
                return;
            case 2: {
                String message = (String) value;
                int i2 = AddPlaylistActivity.RESULT_CANCELED;
                // A null or empty message is ignored, so no blank toast appears.
                if (message == null || message.isEmpty()) {
                    return;
                }
                PlaylistUtils.makeWaveToast(addPlaylistActivity, message, 0).show();
                return;
            }
            default: {
                PlaylistResult playlistResult = (PlaylistResult) value;
                int i3 = AddPlaylistActivity.RESULT_CANCELED;
                // A null result, such as the one set below after handling, does nothing.
                if (playlistResult != null) {
                    if (playlistResult.success) {
                        PlaylistUtils.makeWaveToast(addPlaylistActivity, addPlaylistActivity.getString(R.string.toast_playlist_ajoute), 0).show();
                        // The caller gets success=true plus both ids in the result intent.
                        Intent intent = new Intent();
                        intent.putExtra("success", true);
                        intent.putExtra("userId", playlistResult.userId);
                        intent.putExtra("playlistId", playlistResult.playlistId);
                        addPlaylistActivity.setResult(Activity.RESULT_OK, intent);
                        addPlaylistActivity.finish();
                    } else {
                        PlaylistUtils.makeWaveToast(addPlaylistActivity, addPlaylistActivity.getString(R.string.toast_erreur_interne) + ": " + playlistResult.error, 1).show();
                    }
                    // Clears the handled result so it is not delivered again
                    addPlaylistActivity.viewModel.busyLiveData.setValue(null);
                }
                return;
            }
        }
    }
}
