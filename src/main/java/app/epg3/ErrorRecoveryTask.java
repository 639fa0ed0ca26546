/*
 * Runs one of two recovery actions, chosen by kind, on the activity held by a PlayerListener. Kind
 * 0 shows an error toast and finishes the activity. Any other kind restarts playback from the
 * beginning, but only when a player exists and is not already playing.
 */
package app.epg3;

import android.widget.Toast;

import androidx.media3.common.Player;

import com.albevo.wave_iptv.VideoPlayerActivity;
import com.albevo.wavetvplayer.R;

public final class ErrorRecoveryTask implements Runnable {
    public final int kind;
    public final PlayerListener holder;

    public ErrorRecoveryTask(PlayerListener playerListener, int i) {
        this.kind = i;
        this.holder = playerListener;
    }

    @Override
    public final void run() {
        int i = this.kind;
        PlayerListener playerListener = this.holder;
        switch (i) {
            case 0:
                VideoPlayerActivity videoPlayerActivity = playerListener.activity;
                Toast.makeText(videoPlayerActivity, videoPlayerActivity.getString(R.string.toast_erreur_lors_de_la_1), Toast.LENGTH_SHORT).show();
                videoPlayerActivity.finish();
                return;
            default:
                VideoPlayerActivity videoPlayerActivity2 = playerListener.activity;
                Player player = videoPlayerActivity2.player;
                // A player that is playing is left alone so a running stream is not rewound; a
                // null player reaches the inner check and nothing happens.
                if (player == null || !player.isPlaying()) {
                    Player player2 = videoPlayerActivity2.player;
                    if (player2 != null) {
                        try {
                            // Seeking to 0 before play restarts from the beginning; if either call
                            // throws, an error toast is shown instead and the exception goes no
                            // further.
                            player2.seekTo(0L);
                            videoPlayerActivity2.player.play();
                            return;
                        } catch (Exception unused) {
                            kotlin.collections.unsigned.CommonHelpers.toastString(videoPlayerActivity2, R.string.toast_erreur_lors_de_la_lecture_essayez_de_redmarrer_la, videoPlayerActivity2, 1);
                            return;
                        }
                    } else {
                        return;
                    }
                } else {
                    return;
                }
        }
    }
}
