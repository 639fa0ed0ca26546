/*
 * Performs one playback step on a VideoPlayerActivity for a URL, chosen by the action code fixed
 * at construction. Code 0 probes the stream's frame rate off the main thread and, if valid, posts
 * a PlaybackAdjustmentRunnable through the activity's handler; on the main thread it only reloads
 * subtitles. The other codes show a codec-fallback toast and reload or restart playback, update
 * the title, or open a player chooser, often writing the URL into the activity's intent first.
 */
package app.epg3;

import android.content.Intent;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.media3.exoplayer.ExoPlayer;

import com.albevo.wave_iptv.VideoPlayerActivity;
import com.albevo.wavetvplayer.R;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;

import app.core.AppUtils;
import app.core.ChannelBridge;

import app.net.HlsUrls;

public final class VideoPlaybackTask implements Runnable {
    /**
     * Selects the branch in run; codes 3 and 4 behave alike, as do 1 and 5, and any code above 9
     * opens the player chooser.
     */
    public final int action;
    public final VideoPlayerActivity activity;
    public final String url;

    public VideoPlaybackTask(VideoPlayerActivity videoPlayerActivity, String url, int action) {
        this.action = action;
        this.activity = videoPlayerActivity;
        this.url = url;
    }

    @Override
    public final void run() {
        int i = this.action;
        String videoUrl = this.url;
        VideoPlayerActivity videoPlayerActivity = this.activity;
        switch (i) {
            case 0:
                ExecutorService executorService = VideoPlayerActivity.backgroundExecutor;
                float frameRate = 0.0f;
                // On the main thread nothing is probed, so frameRate stays 0; subtitles reload
                // only if the URL is still the one playing.
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    if (TextUtils.equals(videoUrl, videoPlayerActivity.getVideoUrl())) {
                        videoPlayerActivity.loadSubtitleFromUrl();
                    }
                } else {
                    // Read the frame rate of the first video track that reports one.
                    MediaExtractor mediaExtractor = null;
                    try {
                        // Empty and HLS URLs are skipped, leaving frameRate at 0.
                        if (!TextUtils.isEmpty(videoUrl) && !HlsUrls.isHlsUrl(videoUrl)) {
                            mediaExtractor = new MediaExtractor();
                            HashMap hashMap = new HashMap();
                            // The probe sends the app's user agent and asks the server to close
                            // the connection afterwards.
                            hashMap.put("User-Agent", ChannelBridge.getInstance(videoPlayerActivity).getUserAgent());
                            hashMap.put("Connection", "close");
                            mediaExtractor.setDataSource(videoUrl, hashMap);
                            int trackCount = mediaExtractor.getTrackCount();
                            for (int i2 = 0; i2 < trackCount; i2++) {
                                MediaFormat trackFormat = mediaExtractor.getTrackFormat(i2);
                                String string = trackFormat.getString("mime");
                                if (string != null && string.startsWith("video/")) {
                                    // frame-rate is preferred; capture-rate is rounded, so 29.97
                                    // becomes 30, and either goes through normalizeFrameRate.
                                    if (trackFormat.containsKey("frame-rate")) {
                                        int integer = trackFormat.getInteger("frame-rate");
                                        if (integer > 0) {
                                            frameRate = VideoPlayerActivity.normalizeFrameRate(integer);
                                            break;
                                        }
                                    }
                                    if (trackFormat.containsKey("capture-rate")) {
                                        int integer2 = Math.round(trackFormat.getFloat("capture-rate"));
                                        if (integer2 > 0) {
                                            frameRate = VideoPlayerActivity.normalizeFrameRate(integer2);
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    } catch (Exception unused) {
                    } finally {
                        // The extractor is released whether or not probing succeeded.
                        if (mediaExtractor != null) {
                            try {
                                mediaExtractor.release();
                            } catch (Exception unused2) {
                            }
                        }
                    }
                }
                // hasResumed is cleared on every path of this case, including the main-thread one.
                videoPlayerActivity.hasResumed = false;
                // Only a valid rate posts the adjustment; otherwise nothing further happens.
                if (VideoPlayerActivity.isValidFrameRate(frameRate)) {
                    videoPlayerActivity.handler.post(new PlaybackAdjustmentRunnable(videoPlayerActivity, videoUrl, frameRate, 1));
                    return;
                }
                return;
            case 1:
                ExecutorService executorService2 = VideoPlayerActivity.backgroundExecutor;
                // Codes 1 and 5 show the same toast and reload the same URL.
                Toast.makeText(videoPlayerActivity, videoPlayerActivity.getString(R.string.toast_video_codec_fallback), Toast.LENGTH_LONG).show();
                videoPlayerActivity.reloadVideo(videoUrl);
                return;
            case 2:
                ExecutorService executorService3 = VideoPlayerActivity.backgroundExecutor;
                Toast.makeText(videoPlayerActivity, videoPlayerActivity.getString(R.string.toast_video_codec_fallback), Toast.LENGTH_LONG).show();
                // Writing the URL into the intent keeps the videoUrl extra in step with what
                // startPlayback plays; code 2 passes true, codes 6, 8 and 9 pass false.
                videoPlayerActivity.getIntent().putExtra("videoUrl", videoUrl);
                videoPlayerActivity.startPlayback(videoUrl, true);
                return;
            case 3:
                ExecutorService executorService4 = VideoPlayerActivity.backgroundExecutor;
                videoPlayerActivity.updateTitle(videoUrl);
                return;
            case 4:
                ExecutorService executorService5 = VideoPlayerActivity.backgroundExecutor;
                videoPlayerActivity.updateTitle(videoUrl);
                return;
            case 5:
                ExecutorService executorService6 = VideoPlayerActivity.backgroundExecutor;
                Toast.makeText(videoPlayerActivity, videoPlayerActivity.getString(R.string.toast_video_codec_fallback), Toast.LENGTH_LONG).show();
                videoPlayerActivity.reloadVideo(videoUrl);
                return;
            case 6:
                ExecutorService executorService7 = VideoPlayerActivity.backgroundExecutor;
                // The toast goes through a helper here instead of Toast.makeText.
                kotlin.collections.unsigned.CommonHelpers.toastString(videoPlayerActivity, R.string.toast_video_codec_fallback, videoPlayerActivity, 1);
                try {
                    // The player is released and nulled before startPlayback; release errors are
                    // ignored so playback still restarts.
                    ExoPlayer exoPlayer = videoPlayerActivity.player;
                    if (exoPlayer != null) {
                        exoPlayer.release();
                        videoPlayerActivity.player = null;
                    }
                } catch (Exception unused3) {
                }

                videoPlayerActivity.getIntent().putExtra("videoUrl", videoUrl);
                videoPlayerActivity.startPlayback(videoUrl, false);
                // Both flags are set only after startPlayback returns.
                videoPlayerActivity.externalUrlResolved = true;
                videoPlayerActivity.contentChanged = true;
                return;
            case 7:
                ExecutorService executorService9 = VideoPlayerActivity.backgroundExecutor;
                Toast.makeText(videoPlayerActivity, videoPlayerActivity.getString(R.string.toast_video_codec_fallback), Toast.LENGTH_LONG).show();
                // Unlike codes 1 and 5, the old player is released and forceShowControls cleared
                // before reloading.
                videoPlayerActivity.releasePlayer2();
                videoPlayerActivity.getIntent().putExtra("videoUrl", videoUrl);
                videoPlayerActivity.forceShowControls = false;
                videoPlayerActivity.reloadVideo(videoUrl);
                return;
            case 8:
                ExecutorService executorService10 = VideoPlayerActivity.backgroundExecutor;
                Intent intent = videoPlayerActivity.getIntent();
                // Only this case null-checks the intent before writing the URL.
                if (intent != null) {
                    intent.putExtra("videoUrl", videoUrl);
                }
                videoPlayerActivity.startPlayback(videoUrl, false);
                return;
            case 9:
                ExecutorService executorService11 = VideoPlayerActivity.backgroundExecutor;
                // Restarts without updating the intent, so its videoUrl extra keeps the previous
                // value.
                videoPlayerActivity.startPlayback(videoUrl, false);
                return;
            default:
                ExecutorService executorService12 = VideoPlayerActivity.backgroundExecutor;
                Toast.makeText(videoPlayerActivity, videoPlayerActivity.getString(R.string.toast_video_codec_fallback), Toast.LENGTH_LONG).show();
                videoPlayerActivity.releasePlayer2();
                // Releases the player and hands the URL to the player chooser, with null as its
                // second argument.
                AppUtils.showPlayerChooser(videoPlayerActivity, null, videoUrl);
                return;
        }
    }
}
