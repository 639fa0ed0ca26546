/*
 * Menu callback whose cancel opens one of two player overlays, provided the request is still
 * current. Both paths compare expectedId with the activity's backPressCount and do nothing once
 * they differ. Mode 0 shows the controls card, with its width and the episode lists set by
 * isSeries. Any other mode shows and focuses the synopsis view. Both paths end by refreshing the
 * loading helper when it exists. onActionComplete does nothing in either mode.
 */
package app.epg3;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.albevo.wave_iptv.VideoPlayerActivity;
import com.albevo.wavetvplayer.R;

import app.focus.VodPauseController;
import app.core.MenuCallback;

public final class PlayerControlsCallback implements MenuCallback {
    public final int mode;
    public final VideoPlayerActivity activity;
    public final int expectedId;

    public PlayerControlsCallback(VideoPlayerActivity videoPlayerActivity, int expectedId, int mode) {
        this.mode = mode;
        this.activity = videoPlayerActivity;
        this.expectedId = expectedId;
    }

    @Override // app.core.MenuCallback
    public final void onActionComplete() {
        switch (this.mode) {
            case 0:
                return;
            default:
                return;
        }
    }

    @Override // app.core.MenuCallback
    public final void onCancel2() {
        switch (this.mode) {
            case 0:
                VideoPlayerActivity videoPlayerActivity = this.activity;
                int backPressCount = videoPlayerActivity.backPressCount;
                int expectedId = this.expectedId;
                // Every guard must hold: the id still matches backPressCount, the activity is not
                // finishing or released, the card exists, input is not blocked and
                // controlsVisibleFlag is still false. A second cancel while the flag stays set
                // therefore does nothing.
                if (expectedId == backPressCount && !videoPlayerActivity.isFinishingOrReleased() && videoPlayerActivity.controlsCard != null && !videoPlayerActivity.inputBlocked && !videoPlayerActivity.controlsVisibleFlag) {
                    videoPlayerActivity.hideSubtitlePanel(true);
                    videoPlayerActivity.controlsVisibleFlag = true;
                    videoPlayerActivity.resetOverlayFocus();
                    videoPlayerActivity.hideControls();
                    boolean isSeries = videoPlayerActivity.isSeries;
                    View controlsCard = videoPlayerActivity.controlsCard;
                    if (controlsCard != null) {
                        ViewGroup.LayoutParams layoutParams = controlsCard.getLayoutParams();
                        if (layoutParams != null) {
                            // Width is 437.5 dp for a series and 350 dp otherwise, converted by
                            // dpToPx. The params are reassigned only when the pixel width differs,
                            // since setLayoutParams requests a new layout.
                            int dpToPx = videoPlayerActivity.dpToPx(isSeries ? 437.5f : 350.0f);
                            if (layoutParams.width != dpToPx) {
                                layoutParams.width = dpToPx;
                                videoPlayerActivity.controlsCard.setLayoutParams(layoutParams);
                            }
                        }
                    }
                    // For a series, episodeList is hidden and episodeList2 and episodeList3 are
                    // shown; for anything else the reverse. Each view is skipped when null.
                    View episodeList = videoPlayerActivity.episodeList;
                    if (episodeList != null) {
                        episodeList.setVisibility(isSeries ? View.GONE : View.VISIBLE);
                    }
                    View episodeList2 = videoPlayerActivity.episodeList2;
                    if (episodeList2 != null) {
                        episodeList2.setVisibility(isSeries ? View.VISIBLE : View.GONE);
                    }
                    View episodeList3 = videoPlayerActivity.episodeList3;
                    if (episodeList3 != null) {
                        episodeList3.setVisibility(isSeries ? View.VISIBLE : View.GONE);
                    }
                    if (isSeries) {
                        // The season selection is refreshed only for a series, after the lists are
                        // made visible.
                        videoPlayerActivity.refreshSeasonSelection();
                    }
                    TextView textView = videoPlayerActivity.bufferingText;
                    if (textView != null) {
                        textView.setText(videoPlayerActivity.isSeries ? R.string.text_contenu_meme_serie : R.string.text_contenu_meme_groupe);
                    }
                    videoPlayerActivity.seasonCallback.show(videoPlayerActivity.controlsCard, false);
                    videoPlayerActivity.onControlsCardShown();
                    VodPauseController vodPauseController = videoPlayerActivity.loadingHelper;
                    if (vodPauseController != null) {
                        vodPauseController.refresh();
                        return;
                    }
                    return;
                }
                return;
            default:
                VideoPlayerActivity videoPlayerActivity2 = this.activity;
                int backPressCount2 = videoPlayerActivity2.backPressCount;
                int expectedId2 = this.expectedId;
                // Same guards as mode 0, except that synopsisView must exist instead of the card
                // and there is no visibility-flag check.
                if (expectedId2 == backPressCount2 && !videoPlayerActivity2.isFinishingOrReleased() && videoPlayerActivity2.synopsisView != null && !videoPlayerActivity2.inputBlocked) {
                    videoPlayerActivity2.hideSubtitlePanel(true);
                    // This path sets focusLocked, not controlsVisibleFlag.
                    videoPlayerActivity2.focusLocked = true;
                    videoPlayerActivity2.dismissOverlay();
                    videoPlayerActivity2.hideControls();
                    if (videoPlayerActivity2.isSeries) {
                        videoPlayerActivity2.bindDetailViews();
                    }
                    videoPlayerActivity2.focusHelper.show(videoPlayerActivity2.synopsisView, true);
                    // Making the view focusable in touch mode lets the requestFocus below succeed
                    // even when the device is in touch mode.
                    videoPlayerActivity2.synopsisView.setFocusableInTouchMode(true);
                    videoPlayerActivity2.synopsisView.requestFocus();
                    videoPlayerActivity2.scheduleSynopsisRefresh();
                    VodPauseController vodPauseController2 = videoPlayerActivity2.loadingHelper;
                    if (vodPauseController2 != null) {
                        vodPauseController2.refresh();
                        return;
                    }
                    return;
                }
                return;
        }
    }
}
