/*
 * Plays a URL on the activity reached through the PlayerErrorListener, in one of two ways chosen
 * by the int code given at construction. Both ways store the URL in the intent under "videoUrl"
 * before calling playUrl, so the intent names the stream that is playing. Code 0 first releases
 * any existing ExoPlayer and passes false; every other code keeps the current player and passes
 * true.
 */
package app.epg3;

import androidx.media3.exoplayer.ExoPlayer;

import com.albevo.wave_iptv.VideoPlayerActivity;

import java.util.concurrent.ExecutorService;

public final class VideoUrlTask implements Runnable {
    public final int action;
    public final PlayerErrorListener owner;
    public final String url;

    public VideoUrlTask(PlayerErrorListener playerErrorListener, String url, int action) {
        this.action = action;
        this.owner = playerErrorListener;
        this.url = url;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = this.action;
        String str = this.url;
        PlayerErrorListener playerErrorListener = this.owner;
        switch (i) {
            case 0:
                VideoPlayerActivity videoPlayerActivity = playerErrorListener.activity;
                ExoPlayer exoPlayer = videoPlayerActivity.player;
                // The null check covers the case where no player exists yet; setting the field to
                // null after release keeps the activity from holding a released player.
                if (exoPlayer != null) {
                    exoPlayer.release();
                    videoPlayerActivity.player = null;
                }
                videoPlayerActivity.getIntent().putExtra("videoUrl", str);
                videoPlayerActivity.playUrl(str, false);
                return;
            default:
                VideoPlayerActivity videoPlayerActivity2 = playerErrorListener.activity;
                videoPlayerActivity2.getIntent().putExtra("videoUrl", str);
                ExecutorService executorService = VideoPlayerActivity.backgroundExecutor;
                videoPlayerActivity2.playUrl(str, true);
                return;
        }
    }
}
