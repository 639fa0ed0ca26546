/*
 * Keeps the subtitle padding in step when the player controller shows or hides, then mirrors the
 * change into the activity's own show or hide routine unless the activity is already toggling the
 * controller itself.
 */
package app.epg3;

import androidx.media3.ui.PlayerControlView;

import app.subtitle.SubtitlePaddingController;

import com.albevo.wave_iptv.VideoPlayerActivity;

public final class ControlsVisibilityListener implements PlayerControlView.VisibilityListener {
    public final VideoPlayerActivity activity;

    public ControlsVisibilityListener(VideoPlayerActivity videoPlayerActivity) {
        this.activity = videoPlayerActivity;
    }

    @Override
    public final void onVisibilityChange(int i) {
        VideoPlayerActivity videoPlayerActivity = this.activity;
        SubtitlePaddingController subtitlePaddingController = videoPlayerActivity.controlsHelper;
        if (subtitlePaddingController != null) {
            // Zero is View.VISIBLE, so padding is active only while the controls are shown.
            subtitlePaddingController.active = i == 0;
            subtitlePaddingController.updatePadding();
        }
        if (videoPlayerActivity.controllerToggling) {
            return;
        }
        if (i == 0) {
            videoPlayerActivity.showControls();
        } else {
            videoPlayerActivity.hideControls();
        }
    }
}
