/*
 * Restarts playback in VideoPlayerActivity with a new URL. Every kind first writes the URL into
 * the intent's videoUrl extra, so later reads of the intent return it, and then calls
 * startPlayback.
 */
package app.epg3;

import androidx.media3.exoplayer.ExoPlayer;

import com.albevo.wave_iptv.VideoPlayerActivity;

import java.util.concurrent.ExecutorService;

public final class PlayUrlRunnable implements Runnable {
    public final int kind;
    public final PlayerListener playerHolder;
    public final String url;

    public PlayUrlRunnable(PlayerListener playerListener, String url, int kind) {
        this.kind = kind;
        this.playerHolder = playerListener;
        this.url = url;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = this.kind;
        String url = this.url;
        PlayerListener playerListener = this.playerHolder;
        switch (i) {
            case 0:
                // Kind 0 releases the existing ExoPlayer and passes false to startPlayback. The
                // other kinds keep the current player and pass true.
                VideoPlayerActivity videoPlayerActivity = playerListener.activity;
                ExoPlayer exoPlayer = videoPlayerActivity.player;
                if (exoPlayer != null) {
                    // release frees the player's resources, and clearing the field leaves no
                    // reference to a released player.
                    exoPlayer.release();
                    videoPlayerActivity.player = null;
                }
                videoPlayerActivity.getIntent().putExtra("videoUrl", url);
                videoPlayerActivity.startPlayback(url, false);
                break;
            case 1:
                VideoPlayerActivity videoPlayerActivity2 = playerListener.activity;
                videoPlayerActivity2.getIntent().putExtra("videoUrl", url);
                ExecutorService service = VideoPlayerActivity.backgroundExecutor;
                videoPlayerActivity2.startPlayback(url, true);
                break;
            default:
                VideoPlayerActivity videoPlayerActivity3 = playerListener.activity;
                videoPlayerActivity3.getIntent().putExtra("videoUrl", url);
                ExecutorService service2 = VideoPlayerActivity.backgroundExecutor;
                videoPlayerActivity3.startPlayback(url, true);
                break;
        }
    }
}
