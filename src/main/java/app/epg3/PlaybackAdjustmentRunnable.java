/*
 * Holds an untyped target, argument and float so that one class can carry different posted
 * adjustments, and run casts them according to kind. A kind of 1 applies playback speed, and every
 * other kind value takes the subtitle branch.
 */
package app.epg3;

import android.text.TextUtils;
import android.view.View;

import androidx.media3.ui.SubtitleView;

import app.playback.PlayerOverlayViews;
import app.subtitle.SubtitleSettings;

import com.albevo.wave_iptv.VideoPlayerActivity;

/**
 * One runnable serves three posted actions, chosen by kind: 0 scales the EPG overlay, 1
 * applies playback speed, and any other value shifts the subtitles sideways.
 */
public final class PlaybackAdjustmentRunnable implements Runnable {
    /**
     * Either a VideoPlayerActivity or a SubtitleView, depending on kind.
     */
    public final /* synthetic */ Object target;
    /**
     * The requested stream URL in the speed branch, and the SubtitleSettings in the subtitle
     * branch.
     */
    public final /* synthetic */ Object argument;
    public final /* synthetic */ float amount;
    public final /* synthetic */ int kind;

    public /* synthetic */ PlaybackAdjustmentRunnable(Object obj, Object obj2, float f, int i) {
        this.kind = i;
        this.target = obj;
        this.argument = obj2;
        this.amount = f;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 1:
                VideoPlayerActivity activity = (VideoPlayerActivity) this.target;
                String requestedUrl = (String) this.argument;
                float speed = this.amount;
                // Speed is applied only if the activity still plays the URL the request was made
                // for, so a late post after a stream change is dropped. TextUtils.equals also
                // counts two nulls as equal.
                if (TextUtils.equals(requestedUrl, activity.getVideoUrl())) {
                    activity.playbackSpeed = VideoPlayerActivity.normalizeSpeed(speed);
                    activity.updateInfoBar();
                    // applyFrameRate receives the normalized speed, not the raw amount.
                    activity.applyFrameRate("media-extractor", activity.playbackSpeed);
                    return;
                }
                return;
            default:
                View view = (SubtitleView) this.target;
                SubtitleSettings settings = (SubtitleSettings) this.argument;
                float f = this.amount;
                // Only subtitle position 3 is shifted, by (amount − 0.5) × width. Amount 0.75 on a
                // 1000 px view moves it 250 px right, and 0.5 leaves it centered. Any other
                // position resets the shift to 0.
                view.setTranslationX(settings.position == 3 ? (f - 0.5f) * ((float) view.getWidth()) : 0.0f);
                return;
        }
    }
}
