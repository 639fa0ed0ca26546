/*
 * Runnable that acts on one ExoPlayer for the video activity, chosen by kind. Kind 2 tears the
 * player down, kind 1 retries playback, and any other kind reports a resumed-playback event under
 * one of two names. The resume and retry branches first compare the activity's current player with
 * the captured one, so work queued for a player that has since been replaced is skipped.
 */
package app.epg3;

import android.widget.Toast;

import androidx.media3.exoplayer.ExoPlayer;

import com.albevo.wave_iptv.VideoPlayerActivity;
import com.albevo.wavetvplayer.R;

public final class PlayerTask implements Runnable {
    public final /* synthetic */ int kind;
    public final /* synthetic */ VideoPlayerActivity activity;
    public final /* synthetic */ ExoPlayer player;

    /**
     * The String argument is ignored and the kind is always 1, the playback retry.
     */
    public /* synthetic */ PlayerTask(VideoPlayerActivity activity, ExoPlayer exoPlayer, String unused) {
        this.kind = 1;
        this.activity = activity;
        this.player = exoPlayer;
    }

    public /* synthetic */ PlayerTask(VideoPlayerActivity videoPlayerActivity, ExoPlayer exoPlayer, int i) {
        this.kind = i;
        this.activity = videoPlayerActivity;
        this.player = exoPlayer;
    }

    public final void run() {
        if (kind == 0) {
            if (activity.player == player && player.isPlaying()) {
                activity.reportPauseEvent("simkl_resume_resolved");
            }
        } else if (kind != 2) {
            if (kind == 1) {

                // Returning here also skips the finally block below, so buffering state belonging
                // to a newer player is left alone.
                if (activity.activePlayer != player) {
                    return;
                }

                try {
                    if (activity.player == player && !player.isReleased() && !activity.isFinishing() && !activity.isDestroyed() && !activity.finishing && !activity.stopped) {
                        try {
                            activity.restorePlayback();
                        } catch (RuntimeException ignored) {
                            if (!activity.isFinishing() && !activity.isDestroyed()) {
                                Toast.makeText(activity, R.string.toast_erreur_lors_de_la_lecture_essayez_de_redmarrer_la, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                } finally {
                    // Runs whether or not restorePlayback succeeded, and ends the buffering state
                    // only if this player is still the active one.
                    if (activity.activePlayer == player) {
                        activity.isBuffering = false;
                        activity.activePlayer = null;
                    }
                }
            } else if (activity.player == player && player.isPlaying()) {
                activity.reportPauseEvent("privavia_resume_resolved");
            }
        } else {

            // Teardown detaches the progress reporter first, then stops and empties the player
            // before releasing it. Any exception is swallowed, and the finally block still drops
            // the activity's reference.
            try {
                activity.progressReporter.detach(player);
                player.setPlayWhenReady(false);
                player.stop();
                player.clearMediaItems();
                player.release();
            } catch (Exception e) {
            } finally {
                if (activity.player == player) {
                    activity.player = null;
                }
                System.identityHashCode(player);
                if (activity.playerView != null) {
                    activity.playerView.getPlayer();
                }
            }
        }
    }

}
