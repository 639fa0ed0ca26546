/*
 * Reacts to a dialog being dismissed according to kind, with enabled holding a boolean captured
 * when the listener was built. For the intro activity it clears connection form errors and cancels
 * a running import; for the EPG fragment it forgets the dialog, rebinds the overlay views and
 * either resumes or posts a follow-up to the audio offset button; for any other kind it notifies
 * the video player and may schedule a delayed follow-up action.
 */
package app.onboarding.callbacks;

import android.content.DialogInterface;

import app.epg3.EpgFragmentRunnable;
import app.epg3.PlayerActionRunnable;
import app.playback.PlayerOverlayViews;

import com.albevo.wave_iptv.EpgFragment;
import com.albevo.wave_iptv.VideoPlayerActivity;
import com.albevo.wave_iptv.onboarding.AppIntroActivity;
import com.albevo.wave_iptv.onboarding.slides.ConnectionMenuSlideFragment;

import java.util.Optional;

final public class DialogDismissHandler implements DialogInterface.OnDismissListener {
    public final Object target;
    public final boolean enabled;
    public final int kind;

    public DialogDismissHandler(int kind, Object target, boolean enabled) { this.kind = kind; this.target = target;this.enabled = enabled;}

    @Override
    public void onDismiss(DialogInterface dialog) {
        switch (kind) {
            case 0: {
                AppIntroActivity activity = (AppIntroActivity) target;
                boolean verificationInProgress = enabled;
                // Exceptions from clearing errors are ignored so the import cancel below still
                // runs.
                try {
                    ConnectionMenuSlideFragment fragment = activity.connectionMenuFragment;
                    if (fragment != null) {
                        fragment.clearAllErrors();
                    }
                } catch (Exception ignored) {}

                if (verificationInProgress && activity.connectionMenuFragment != null) {
                    activity.cancelImport();
                }
                break;
            }

            case 1: {
                EpgFragment epgFragment = (EpgFragment) target;
                // The dialog fields are reset first, so the rebinding and resume below see no
                // dialog showing.
                epgFragment.currentDialog = null;
                epgFragment.dialogShowing = false;

                PlayerOverlayViews currentOverlay = (PlayerOverlayViews) Optional.ofNullable(epgFragment.overlayHolder)
                        .map(holder -> holder.overlayHolder)
                        .orElse(null);
                epgFragment.bindOverlayViews(currentOverlay);

                boolean wasPausedWithoutError = enabled;
                if (wasPausedWithoutError) {
                    epgFragment.handleDialogClosed();
                } else {
                    PlayerOverlayViews overlayViews = (PlayerOverlayViews) Optional.ofNullable(epgFragment.overlayHolder)
                            .map(holder -> holder.overlayHolder)
                            .orElse(null);

                    // The follow-up is posted to the button's message queue, so it runs after the
                    // current UI pass; a missing overlay or button skips it.
                    Optional.ofNullable(overlayViews).ifPresent(views -> {
                        Optional.ofNullable(views.audioOffsetButton).ifPresent(audioOffsetBtn ->
                                audioOffsetBtn.post(new EpgFragmentRunnable(epgFragment, 13))
                        );
                    });
                }
                break;
            }

            default: {
                VideoPlayerActivity videoPlayer = (VideoPlayerActivity) target;
                boolean maxFreeConnectionsReached = enabled;

                videoPlayer.onDialogDismissed();

                // The follow-up runs 120 ms later on the player's handler, and only when enabled
                // is true and the activity is neither finishing nor destroyed.
                if (maxFreeConnectionsReached && !videoPlayer.isFinishing() && !videoPlayer.isDestroyed()) {
                    videoPlayer.handler.postDelayed(new PlayerActionRunnable(videoPlayer,23), 120);
                }
                break;
            }
        }
    }
}
