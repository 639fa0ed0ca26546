/*
 * Listens to one ExoPlayer on behalf of a VideoPlayerActivity and turns its events into activity
 * calls. The error, video size, state and track callbacks first check that the activity still
 * holds this listener's player, so events from a replaced player are ignored. The error, state and
 * track handlers also stop once the activity is closing or finishing. Errors run through a chain
 * of recovery attempts, and the chain returns as soon as one is started. Flags on the activity
 * limit the text-track, alternate URL and original URL retries to one each.
 */
package app.epg3;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import androidx.media3.common.ParserException;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.common.TrackSelectionParameters;
import androidx.media3.common.Tracks;
import androidx.media3.common.VideoSize;
import androidx.media3.datasource.HttpDataSource;
import androidx.media3.exoplayer.ExoPlayer;

import app.support.TextChecks;

import com.google.common.collect.UnmodifiableListIterator;
import com.albevo.wave_iptv.VideoPlayerActivity;

import app.focus.VodPauseController;

import javax.net.ssl.SSLHandshakeException;

public final class PlayerListener implements Player.Listener {
   public final VideoPlayerActivity activity;
   public final ExoPlayer player;

   public PlayerListener(VideoPlayerActivity activity, ExoPlayer player, String source) {
      this.activity = activity;
      this.player = player;
   }

   @Override
   public void onIsPlayingChanged(boolean isPlaying) {
      // Playing is reported straight away. A stop counts as a pause only when the player is ready
      // with playWhenReady off and the activity is not exiting, so buffering stalls and ended
      // playback are not reported as pauses.
      if (isPlaying) {
         this.activity.onIsPlaying("onIsPlayingChanged-fallback");
      } else {
         VideoPlayerActivity activity = this.activity;
         if (activity.player != null && activity.player.getPlaybackState() == Player.STATE_READY && !this.activity.player.getPlayWhenReady() && !this.activity.shouldExit()) {
            this.activity.onVideoPaused("onIsPlayingChanged-fallback");
         }
      }
   }

   @Override
   public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
      // The change is forwarded for every reason; onPlaybackPaused follows only when playWhenReady
      // turned false.
      VideoPlayerActivity.playWhenReady(this.activity, playWhenReady, reason, "fallback-listener");
      if (!playWhenReady) {
         this.activity.onPlaybackPaused();
      }
   }

   @Override
   public void onPlayerError(PlaybackException error) {
      VideoPlayerActivity activity = this.activity;
      if (activity.player == this.player) {
         activity.hideBuffering();
         if (!activity.isClosing && !activity.isFinishing()) {
            error.getMessage();
            String currentUrl = activity.currentUrl;
            if (currentUrl != null) {
               currentUrl.substring(0, Math.min(50, currentUrl.length())).concat("...");
            }
            // An HTTP status failure whose cause carries response code 458 goes to
            // handleBlockedResponse, and no other recovery runs.
            if (error.errorCode == PlaybackException.ERROR_CODE_IO_BAD_HTTP_STATUS) {
               Throwable cause = error.getCause();
               if (cause instanceof HttpDataSource.InvalidResponseCodeException
                     && ((HttpDataSource.InvalidResponseCodeException) cause).responseCode == 458) {
                  VideoPlayerActivity.handleBlockedResponse(activity);
                  return;
               }
            }
            // The activity's own recovery and fallback source come first; the steps below run only
            // when both return false.
            if (!VideoPlayerActivity.tryRecoverPlayback(activity, error) && !VideoPlayerActivity.tryFallbackSource(activity, error)) {
               String message = error.getMessage();
               Throwable rootCause = VideoPlayerActivity.rootCause(error);
               // A parser failure is retried once with text tracks disabled
               if (!activity.textTracksDisabled && message != null && message.contains("ParserException")) {
                  // The flag is set before the retry, so a second parser failure skips this step.
                  // If the retry throws, the chain continues to the next step.
                  activity.textTracksDisabled = true;
                  try {
                     TrackSelectionParameters parameters = activity.player.getTrackSelectionParameters().buildUpon()
                           .clearOverridesOfType(3).setTrackTypeDisabled(3, true).build();
                     activity.player.setTrackSelectionParameters(parameters);
                     activity.player.prepare();
                     return;
                  } catch (Exception e) {
                     e.getMessage();
                  }
               }
               // A failed TLS handshake is retried over plain HTTP
               if (rootCause instanceof SSLHandshakeException
                     || message != null && message.contains("SSLHandshakeException")
                     || message != null && message.contains("Trust anchor for certification path not found")) {
                  String videoUrl = activity.getIntent().getStringExtra("videoUrl");
                  if (videoUrl != null) {
                     videoUrl.substring(0, Math.min(50, videoUrl.length())).concat("...");
                  }
                  if (videoUrl != null && videoUrl.startsWith("https://")) {
                     String httpUrl = videoUrl.replace("https://", "http://");
                     httpUrl.substring(0, Math.min(50, httpUrl.length()));
                     activity.runOnUiThread(new PlayUrlRunnable(this, httpUrl, 0));
                     return;
                  }
               }
               boolean parserError = rootCause instanceof ParserException;
               // Once the alternate URL has been tried, a parser failure switches back to the
               // original URL. Clearing originalUrl first keeps this from repeating.
               if (parserError && activity.triedAlternateUrl) {
                  String originalUrl = activity.originalUrl;
                  if (originalUrl != null) {
                     activity.originalUrl = null;
                     activity.runOnUiThread(new PlayUrlRunnable(this, originalUrl, 1));
                     return;
                  }
               }
               if (parserError || message != null && message.contains("ParserException")) {
                  try {
                     UnmodifiableListIterator iterator = activity.player.getCurrentTracks().getGroups().listIterator(0);
                     while (iterator.hasNext()) {
                        Tracks.Group group = (Tracks.Group) iterator.next();
                        group.getType();
                        for (int i = 0; i < group.length; i++) {
                           String language = group.getTrackFormat(i).language;
                           group.isTrackSelected(i);
                           group.isTrackSupported(i);
                        }
                     }
                  } catch (Exception e) {
                  }
               }
               // The first failure to reach this step tries an alternate URL and remembers the
               // launch URL in originalUrl for the step above. When no distinct alternate exists,
               // the chain falls through.
               if (!activity.triedAlternateUrl) {
                  activity.triedAlternateUrl = true;
                  String videoUrl = activity.getIntent().getStringExtra("videoUrl");
                  if (videoUrl != null) {
                     String alternateUrl = VideoPlayerActivity.alternateUrl(videoUrl);
                     if (alternateUrl != null && !TextUtils.equals(alternateUrl, videoUrl)) {
                        activity.originalUrl = videoUrl;
                        activity.runOnUiThread(new PlayUrlRunnable(this, alternateUrl, 2));
                        return;
                     }
                  }
               }
               Player currentPlayer = activity.player;
               if (currentPlayer != null) {
                  try {
                     VideoPlayerActivity.playbackStateName(currentPlayer.getPlaybackState());
                     activity.player.getPlayWhenReady();
                     activity.player.isPlaying();
                     long currentPosition = activity.player.getCurrentPosition();
                     long duration = activity.player.getDuration();
                     if (duration > 0L) {
                        String.format("%.1f%%", Float.valueOf((float) currentPosition / duration * 100.0F));
                     }
                     String url = activity.currentUrl;
                     if (url != null) {
                        url.substring(0, Math.min(90, url.length())).concat("...");
                     }
                     NetworkInfo activeNetworkInfo = ((ConnectivityManager) activity.getSystemService("connectivity"))
                           .getActiveNetworkInfo();
                     if (activeNetworkInfo != null) {
                        activeNetworkInfo.isConnectedOrConnecting();
                     }
                     if (activeNetworkInfo != null) {
                        activeNetworkInfo.getTypeName();
                     }
                  } catch (Exception e) {
                     e.getMessage();
                  }
               }
               // When every step above declined, ErrorRecoveryTask in mode 0 runs on the UI
               // thread.
               activity.runOnUiThread(new ErrorRecoveryTask(this, 0));
            }
         }
      }
   }

   @Override
   public void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {
      VideoPlayerActivity activity = this.activity;
      Handler handler = activity.handler;
      // Reasons 1 and 2 are media3's seek and seek-adjustment discontinuities; automatic
      // transitions and other reasons leave the seek state alone.
      if (reason == 1 || reason == 2) {
         activity.lastSeekTime = System.currentTimeMillis();
         activity.seekSettled = false;
         // Both seek positions are reset to media3's unset time value, the same number as
         // C.TIME_UNSET.
         activity.seekStartPosition = -9223372036854775807L;
         activity.seekTargetPosition = -9223372036854775807L;
         // Any pending seek task is removed before a new one is posted 900 ms out, so a burst of
         // seeks leaves a single task that runs 900 ms after the last seek. Without a handler,
         // nothing is cancelled or posted.
         if (handler != null) {
            PlayerActionRunnable seekTask = activity.seekTask;
            if (seekTask != null) {
               handler.removeCallbacks(seekTask);
            }
            handler.postDelayed(activity.seekTask = new PlayerActionRunnable(activity, 10), 900L);
         }
      }
      // For on-demand content, a seek also cancels a pending resume task and clears the field.
      if (!activity.isLive && (reason == 1 || reason == 2)) {
         activity.lastVodSeekTime = System.currentTimeMillis();
         PlayerActionRunnable resumeTask = activity.resumeTask;
         if (resumeTask != null) {
            handler.removeCallbacks(resumeTask);
            activity.resumeTask = null;
         }
      }
   }

   @Override
   public void onVideoSizeChanged(VideoSize size) {
      VideoPlayerActivity activity = this.activity;
      // Sizes from a replaced player, or reported while the activity asks to ignore sizes, are
      // dropped.
      if (activity.player == this.player && !activity.ignoreVideoSize()) {
         String.format("Taille vid\u00e9o : %dx%d", Integer.valueOf(size.width), Integer.valueOf(size.height));
         // Every accepted size is stored, including zero ones; only a size with both dimensions
         // non-zero is applied.
         VideoPlayerActivity.storeVideoSize(activity, size);
         if (size.width != 0 && size.height != 0) {
            VideoPlayerActivity.applyVideoSize(activity, size);
            return;
         }
         // A zero dimension, for example 0x0 or 1920x0, together with a non-blank playback URL
         // schedules ErrorRecoveryTask mode 1 two seconds later.
         if (!TextChecks.isBlank(activity.getPlaybackUrl())) {
            activity.handler.postDelayed(new ErrorRecoveryTask(this, 1), 2000L);
         }
      }
   }

   @Override
   public void onPlaybackStateChanged(int playbackState) {
      VideoPlayerActivity activity = this.activity;
      if (activity.player == this.player && !activity.isReleasing && !activity.isClosing && !activity.isFinishing()) {
         // On READY the loading view is hidden, and the film is marked as started when the launch
         // intent carries a filmId other than the default -1. The stream is then announced.
         if (playbackState == Player.STATE_READY) {
            View loadingView = activity.loadingView;
            if (loadingView != null) {
               loadingView.setVisibility(View.GONE);
            }
            VodPauseController vodPauseController = activity.loadingHelper;
            if (vodPauseController != null) {
               vodPauseController.refresh();
            }
            int filmId = activity.getIntent().getIntExtra("filmId", -1);
            if (filmId != -1) {
               activity.markFilmStarted(filmId);
            }
            String streamId;
            // Live streams are keyed by liveChannelId, which may be null and then skips the
            // announcement. On-demand streams are keyed by the content id as text, which is never
            // null.
            if (activity.isLive) {
               streamId = activity.liveChannelId;
            } else {
               streamId = String.valueOf(activity.contentId);
            }
            if (streamId != null) {
               activity.onStreamStarted(streamId);
               // The looked-up stream info is cached in currentStreamInfo before it is shown.
               activity.showStreamInfo(activity.currentStreamInfo = activity.lookupStreamInfo(streamId), false);
            }
            if (activity.isLive) {
               // Catch-up playback of live content skips the live info refresh but still schedules
               // the EPG refresh.
               if (!activity.isCatchup) {
                  activity.refreshLiveInfo();
               }
               activity.scheduleEpgRefresh();
               activity.hideBuffering();
            } else {
               VideoPlayerActivity.onVodReady(activity);
            }
            activity.refreshControls();
            activity.onPlaybackReady();
            return;
         }
         if (playbackState == Player.STATE_BUFFERING) {
            activity.showBuffering();
            return;
         }
         // ENDED hides buffering for both kinds, but only on-demand content reports its end. IDLE
         // hides buffering only for on-demand content.
         if (playbackState == Player.STATE_ENDED) {
            activity.hideBuffering();
            if (!activity.isLive) {
               activity.onVodEnded();
               return;
            }
         } else if (playbackState == Player.STATE_IDLE && !activity.isLive) {
            activity.hideBuffering();
         }
      }
   }

   @Override
   public void onTracksChanged(Tracks tracks) {
      VideoPlayerActivity activity = this.activity;
      // Tracks are forwarded only for the current player while the activity is not releasing,
      // closing or finishing, and the track buttons are refreshed afterward.
      if (activity.player == this.player && !activity.isReleasing && !activity.isClosing && !activity.isFinishing()) {
         VideoPlayerActivity.onTracksUpdated(activity, tracks);
         activity.updateTrackButtons();
      }
   }
}
