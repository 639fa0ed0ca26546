/*
 * Handles ExoPlayer errors for VideoPlayerActivity by trying recoveries in a fixed order. An HTTPS
 * stream that fails TLS or certificate checks is retried over HTTP. A parse error with a saved
 * lastErrorMessage replays that value. A setDataSourceCallback failure or an HTTP 458 each get
 * their own handling, and otherwise the activity's recover and fallback helpers are tried before
 * an error runnable is posted. Every branch returns or ends the chain, so only one recovery path
 * runs per error.
 */
package app.epg3;

import androidx.media3.common.ParserException;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.datasource.HttpDataSource;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.audio.AudioSink;

import com.albevo.wave_iptv.VideoPlayerActivity;

import java.security.cert.CertPathValidatorException;

import javax.net.ssl.SSLHandshakeException;

public final class PlayerErrorListener implements Player.Listener {
    public final VideoPlayerActivity activity;
    public final ExoPlayer player;

    public PlayerErrorListener(VideoPlayerActivity videoPlayerActivity, ExoPlayer exoPlayer) {
        this.activity = videoPlayerActivity;
        this.player = exoPlayer;
    }

    @Override
    public final void onPlayerError(PlaybackException error) {
        VideoPlayerActivity videoPlayerActivity = this.activity;
        ExoPlayer exoPlayer = this.player;
        // Errors from a player the activity has since replaced, or that arrive while it is
        // finishing, are ignored, so a stale player cannot restart playback.
        if (videoPlayerActivity.player == exoPlayer && !videoPlayerActivity.finishing && !videoPlayerActivity.isFinishing()) {
            error.getMessage();
            String message = error.getMessage();
            Throwable rootCause = VideoPlayerActivity.rootCause(error);
            
            // Handle SSL Handshake errors by trying HTTP fallback for HTTPS streams
            if (rootCause instanceof SSLHandshakeException ||
                rootCause instanceof CertPathValidatorException ||
                (message != null && message.contains("SSLHandshakeException")) ||
                (message != null && message.contains("CertPathValidatorException")) ||
                (message != null && message.contains("Trust anchor for certification path not found"))) {
                
                String currentVideoUrl = videoPlayerActivity.getIntent().getStringExtra("videoUrl");
                if (currentVideoUrl != null && currentVideoUrl.startsWith("https://")) {
                    // Convert HTTPS to HTTP
                    String httpUrl = currentVideoUrl.replace("https://", "http://");
                    httpUrl.substring(0, Math.min(50, httpUrl.length()));
                    
                    videoPlayerActivity.runOnUiThread(new VideoUrlTask(this, httpUrl, 0));
                    return;
                }
            }
            
            // A parse retry needs both canRetryOnParseError and a stored lastErrorMessage. The
            // stored value is cleared before it is replayed, so each stored value is retried at
            // most once.
            if (rootCause instanceof ParserException && videoPlayerActivity.canRetryOnParseError) {
                String lastMessage = videoPlayerActivity.lastErrorMessage;
                if (lastMessage != null) {
                    videoPlayerActivity.lastErrorMessage = null;
                    videoPlayerActivity.runOnUiThread(new VideoUrlTask(this, lastMessage, 1));
                    return;
                }
            }
            if (error.getCause() != null && error.getCause().getMessage() != null && error.getCause().getMessage().contains("setDataSourceCallback failed")) {
                videoPlayerActivity.runOnUiThread(new PlaybackErrorRunnable(this, 0));
            } else if (error.errorCode == PlaybackException.ERROR_CODE_IO_BAD_HTTP_STATUS && (error.getCause() instanceof HttpDataSource.InvalidResponseCodeException) && ((HttpDataSource.InvalidResponseCodeException) error.getCause()).responseCode == 458) {
                VideoPlayerActivity.handleHttp458Error(videoPlayerActivity);
            } else if (!VideoPlayerActivity.tryRecoverFromError(videoPlayerActivity, error) && !VideoPlayerActivity.tryFallbackPlayback(videoPlayerActivity, error)) {
                // Audio-related failures and all other failures both post PlaybackErrorRunnable of
                // kind 1. Only the setDataSourceCallback case uses kind 0.
                if ((error.getCause() instanceof AudioSink.InitializationException) || ((message != null && message.contains("AudioTrack")) || (message != null && message.contains("AudioSink")))) {
                    error.getMessage();
                    if (error.getCause() != null) {
                        error.getCause().getMessage();
                    }
                    videoPlayerActivity.runOnUiThread(new PlaybackErrorRunnable(this, 1));
                } else {
                    videoPlayerActivity.runOnUiThread(new PlaybackErrorRunnable(this, 1));
                }
            }
        }
    }
}
