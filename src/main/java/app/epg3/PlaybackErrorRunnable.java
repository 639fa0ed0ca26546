/*
 * Shows the playback error toast for the activity of the given PlayerErrorListener. Mode 0 shows
 * it with LENGTH_LONG and then finishes the activity; any other mode only shows it through
 * CommonHelpers and leaves the player open.
 */
package app.epg3;

import android.widget.Toast;

import com.albevo.wave_iptv.VideoPlayerActivity;
import com.albevo.wavetvplayer.R;

public final class PlaybackErrorRunnable implements Runnable {
    public final int mode;
    public final PlayerErrorListener owner;

    public PlaybackErrorRunnable(PlayerErrorListener playerErrorListener, int i) {
        this.mode = i;
        this.owner = playerErrorListener;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                Toast.makeText(this.owner.activity, this.owner.activity.getString(R.string.toast_erreur_lors_de_la_lecture_essayez_de_redmarrer_la), Toast.LENGTH_LONG).show();
                this.owner.activity.finish();
                return;
            default:
                VideoPlayerActivity activity = this.owner.activity;
                kotlin.collections.unsigned.CommonHelpers.toastString(activity, R.string.toast_erreur_lors_de_la_lecture_essayez_de_redmarrer_la, activity, 0);
                return;
        }
    }
}
