/*
 * Returns true only while targetId still equals retryCount5 and the activity shows controls with
 * window focus. It also needs controlsVisibleFlag false, and no focus lock, input block, finishing
 * or release, picture-in-picture mode, detail view, dialog, overlay or premium dialog. A stale
 * targetId, such as 3 after retryCount5 has moved to 4, gives false.
 */
package app.epg3;

import com.albevo.wave_iptv.VideoPlayerActivity;

import java.util.function.BooleanSupplier;

import app.core.AppUtils;

public final class PlaybackIdleCondition implements BooleanSupplier {
    public final VideoPlayerActivity activity;
    public final int targetId;

    public PlaybackIdleCondition(VideoPlayerActivity videoPlayerActivity, int i) {
        this.activity = videoPlayerActivity;
        this.targetId = i;
    }

    @Override // java.util.function.BooleanSupplier
    public final boolean getAsBoolean() {
        int i = this.targetId;
        VideoPlayerActivity videoPlayerActivity = this.activity;
        return i == videoPlayerActivity.retryCount5 && videoPlayerActivity.controlsShown && !videoPlayerActivity.focusLocked && !videoPlayerActivity.controlsVisibleFlag && !videoPlayerActivity.isFinishingOrReleased() && videoPlayerActivity.hasWindowFocus() && !videoPlayerActivity.inputBlocked && !videoPlayerActivity.isInPipMode() && !videoPlayerActivity.isDetailShowing() && !videoPlayerActivity.isDialogShowing() && !AppUtils.isOverlayShowing() && !AppUtils.isPremiumDialogShowing();
    }
}
