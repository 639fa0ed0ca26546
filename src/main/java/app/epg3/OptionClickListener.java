/*
 * Click listener that opens one of the activity's option popups, anchored on anchorView. The
 * popup's title is a string resource chosen by kind, and it gets an AdvancedOptionToggle built
 * from the same activity, label and setting. Kinds 0 to 4 map to auto framerate, autoplay, the
 * skip feature, software audio and software video. Any other kind maps to auto resolution, and
 * each branch uses its own toggle kind.
 */
package app.epg3;

import android.view.View;
import android.widget.TextView;

import app.core.PlayerSettings;
import com.albevo.wave_iptv.VideoPlayerActivity;
import com.albevo.wavetvplayer.R;

import java.util.concurrent.ExecutorService;

public final class OptionClickListener implements View.OnClickListener {
    public final /* synthetic */ int kind;
    public final /* synthetic */ VideoPlayerActivity activity;
    public final /* synthetic */ View anchorView;
    public final /* synthetic */ TextView label;
    public final /* synthetic */ PlayerSettings option;

    public /* synthetic */ OptionClickListener(VideoPlayerActivity activity, View anchorView, TextView label, PlayerSettings option, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.anchorView = anchorView;
        this.label = label;
        this.option = option;
    }

    /**
     * Takes the setting before the label but fills the same fields as the other constructor, so
     * only the argument order differs.
     */
    public /* synthetic */ OptionClickListener(VideoPlayerActivity videoPlayerActivity, View anchorView, PlayerSettings option, TextView textView, int kind) {
        this.kind = kind;
        this.activity = videoPlayerActivity;
        this.anchorView = anchorView;
        this.option = option;
        this.label = textView;
    }


    public /* synthetic */ void onClick(View view) {
        switch (kind) {
            case 0:
                ExecutorService executor = VideoPlayerActivity.EXECUTOR;
                // Kind 0 and the default branch pass the label before the setting to the toggle,
                // and the other branches pass them the other way round. This selects a different
                // AdvancedOptionToggle constructor.
                activity.showOptionPopup(anchorView, R.string.auto_framerate_title, new AdvancedOptionToggle(activity, label, option, 1));
                return;
            case 1:
                ExecutorService executor2 = VideoPlayerActivity.EXECUTOR;
                activity.showOptionPopup(anchorView, R.string.ui_autoplay, new AdvancedOptionToggle(activity, option, label, 4));
                return;
            case 2:
                ExecutorService executor3 = VideoPlayerActivity.EXECUTOR;
                activity.showOptionPopup(anchorView, R.string.priteto_skip_feature_name, new AdvancedOptionToggle(activity, option, label, 0));
                return;
            case 3:
                ExecutorService executor4 = VideoPlayerActivity.EXECUTOR;
                activity.showOptionPopup(anchorView, R.string.advanced_option_software_audio, new AdvancedOptionToggle(activity, option, label, 3));
                return;
            case 4:
                ExecutorService executor5 = VideoPlayerActivity.EXECUTOR;
                activity.showOptionPopup(anchorView, R.string.advanced_option_software_video, new AdvancedOptionToggle(activity, option, label, 5));
                return;
            // Reached by any kind outside 0 to 4.
            default:
                ExecutorService executor6 = VideoPlayerActivity.EXECUTOR;
                activity.showOptionPopup(anchorView, R.string.advanced_option_auto_resolution, new AdvancedOptionToggle(activity, label, option, 2));
                return;
        }
    }

}
