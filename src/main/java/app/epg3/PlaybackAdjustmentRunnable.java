package app.epg3;

import android.text.TextUtils;
import android.view.View;

import androidx.media3.ui.SubtitleView;

import app.playback.PlayerOverlayViews;
import app.subtitle.SubtitleSettings;

import com.albevo.wave_iptv.VideoPlayerActivity;

/**
 * One runnable serves three posted actions, chosen by switching_field: 0 scales the EPG overlay, 1
 * applies playback speed, and any other value shifts the subtitles sideways.
 */
public final class PlaybackAdjustmentRunnable implements Runnable {
    public final /* synthetic */ Object f$0;
    public final /* synthetic */ Object f$1;
    public final /* synthetic */ float f$2;
    public final /* synthetic */ int switching_field;

    public /* synthetic */ PlaybackAdjustmentRunnable(Object obj, Object obj2, float f, int i) {
        this.switching_field = i;
        this.f$0 = obj;
        this.f$1 = obj2;
        this.f$2 = f;
    }

    @Override
    public final void run() {
        switch (this.switching_field) {
            case 1:
                VideoPlayerActivity activity = (VideoPlayerActivity) this.f$0;
                String requestedUrl = (String) this.f$1;
                float speed = this.f$2;
                // The speed applies only if the URL captured at post time still matches the
                // playing one, so a request made before a stream change is dropped.
                if (TextUtils.equals(requestedUrl, activity.getVideoUrl())) {
                    activity.playbackSpeed = VideoPlayerActivity.normalizeSpeed(speed);
                    activity.updateInfoBar();
                    activity.applyFrameRate("media-extractor", activity.playbackSpeed);
                    return;
                }
                return;
            default:
                View view = (SubtitleView) this.f$0;
                SubtitleSettings settings = (SubtitleSettings) this.f$1;
                float f = this.f$2;
                // Position 3 shifts subtitles by (f - 0.5) * width. For example, f = 0.75 with
                // width 1000 gives 250 px to the right. Any other position resets the shift to 0.
                view.setTranslationX(settings.position == 3 ? (f - 0.5f) * ((float) view.getWidth()) : 0.0f);
                return;
        }
    }
}
