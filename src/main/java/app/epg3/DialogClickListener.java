/*
 * Handles the confirm click of a seek-bar dialog: it reads the bar's position, saves it into
 * PlayerSettings and shows it in a label. The action field picks one of two flows. Action 1 serves
 * a preferences screen and saves only if runGuardedAction allows it. Every other value serves the
 * video player, which formats the label itself and then calls applySeekValue. The stored progress
 * is used whenever the seek bar is null. The generic constructor relies on the caller to put each
 * object in the slot its action casts from, while the player constructor fills those slots itself.
 */
package app.epg3;

import android.content.DialogInterface;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.PreferencesFragment;
import com.albevo.wave_iptv.VideoPlayerActivity;

import java.util.concurrent.ExecutorService;

import app.core.PlayerSettings;
import app.playback.PlaybackParams;
import kotlin.text.Regex;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    /**
     * Selects the branch in onClick: 1 is the preferences flow and any other value is the player
     * flow.
     */
    public final int action;
    public final Object extra;
    /**
     * Saved as the fallback when no seek bar was supplied.
     */
    public final int progress;
    public final Object source;
    public final Object target;
    public final Object view;

    /**
     * storedProgress is the stored progress and actionKind the action. The caller must pass objects in the order the
     * chosen action casts them.
     */
    public DialogClickListener(Fragment fragment, Object obj, Object obj2, Object obj3, int storedProgress, int actionKind) {
        this.action = actionKind;
        this.target = fragment;
        this.source = obj;
        this.extra = obj2;
        this.view = obj3;
        this.progress = storedProgress;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        int selectedAction = this.action;
        int seekValue = this.progress;
        Object obj = this.view;
        Object obj2 = this.extra;
        Object obj3 = this.source;
        Object obj4 = this.target;
        switch (selectedAction) {
            case 1:
                // In the preferences flow, source holds the label, extra the settings and view the
                // seek bar; the player flow swaps source and view.
                PreferencesFragment preferencesFragment = (PreferencesFragment) obj4;
                android.widget.TextView textView = (android.widget.TextView) obj3;
                PlayerSettings appStateHolder = (PlayerSettings) obj2;
                android.widget.SeekBar seekBar = (android.widget.SeekBar) obj;
                // The value is saved only when runGuardedAction returns true.
                if (preferencesFragment.runGuardedAction(dialogInterface, new PreferencesTextUpdater(1, textView, preferencesFragment, appStateHolder))) {
                    android.widget.SeekBar seekBar2 = seekBar;
                    if (seekBar2 != null) {
                        // A present seek bar wins over the stored value, e.g. a stored 50 with the
                        // bar at 75 saves 75.
                        seekValue = seekBar2.getProgress();
                    }
                    appStateHolder.saveSeekValue(seekValue);
                    textView.setText(PreferencesFragment.formatPercent(seekValue));
                    return;
                }
                return;
            default:
                VideoPlayerActivity videoPlayerActivity = (VideoPlayerActivity) obj4;
                android.widget.SeekBar seekBar3 = (android.widget.SeekBar) obj3;
                PlayerSettings appStateHolder2 = (PlayerSettings) obj2;
                android.widget.TextView textView2 = (android.widget.TextView) obj;
                ExecutorService executorService = VideoPlayerActivity.EXECUTOR;
                android.widget.SeekBar seekBar4 = seekBar3;
                if (seekBar4 != null) {
                    seekValue = seekBar4.getProgress();
                }
                appStateHolder2.saveSeekValue(seekValue);
                // The player flow tolerates a missing label, but the activity and the settings
                // object must be non-null.
                if (textView2 != null) {
                    textView2.setText(videoPlayerActivity.formatSeekValue(seekValue));
                }
                // Runs last, after saveSeekValue, so any read of the settings inside it sees the
                // new value.
                videoPlayerActivity.applySeekValue();
                return;
        }
    }

    /**
     * Player constructor: action is fixed at 2, which onClick handles in its default branch, and
     * each argument lands in the slot that branch casts.
     */
    public DialogClickListener(VideoPlayerActivity videoPlayerActivity, SeekBar seekBar, int storedProgress, PlayerSettings appStateHolder, TextView textView) {
        this.action = 2;
        this.target = videoPlayerActivity;
        this.source = seekBar;
        this.progress = storedProgress;
        this.extra = appStateHolder;
        this.view = textView;
    }
}
