/*
 * Click handler for the video player controls; kind selects one of five actions on a
 * VideoPlayerActivity and its label TextView. Kinds 0 and 1 move the audio offset down or up by
 * 50, kind 2 resets it, kind 3 toggles focus labels, and any other kind opens the playback speed
 * picker. Each offset change follows the same order: store the value, refresh the label, then pass
 * it to applyOffset.
 */
package app.epg3;

import android.view.View;
import android.widget.TextView;
import android.content.Context;

import com.albevo.wave_iptv.VideoPlayerActivity;
import com.albevo.wavetvplayer.R;

import app.core.AppUtils;
import ui.DialogUtils;
import androidx.appcompat.app.AlertDialog;

import java.util.concurrent.ExecutorService;

public final class PlayerClickListener implements View.OnClickListener {
    public final int kind;
    public final VideoPlayerActivity activity;
    public final TextView view;

    public PlayerClickListener(VideoPlayerActivity videoPlayerActivity, TextView textView, int kind) {
        this.kind = kind;
        this.activity = videoPlayerActivity;
        this.view = textView;
    }

    @Override
    public final void onClick(View view2) {
        int checkedIndex;
        int i2 = this.kind;
        TextView textView = this.view;
        VideoPlayerActivity videoPlayerActivity = this.activity;
        switch (i2) {
            case 0:
                // clampOffset bounds the result, so repeated presses stop at its limit; for
                // example, starting from 0, one press gives -50 and two give -100 until the limit
                // is reached.
                videoPlayerActivity.audioOffsetMs = VideoPlayerActivity.clampOffset(videoPlayerActivity.audioOffsetMs - 50L);
                videoPlayerActivity.updateOffsetLabel(textView, videoPlayerActivity.audioOffsetMs);
                videoPlayerActivity.applyOffset(videoPlayerActivity.audioOffsetMs);
                return;
            case 1:
                videoPlayerActivity.audioOffsetMs = VideoPlayerActivity.clampOffset(videoPlayerActivity.audioOffsetMs + 50L);
                videoPlayerActivity.updateOffsetLabel(textView, videoPlayerActivity.audioOffsetMs);
                videoPlayerActivity.applyOffset(videoPlayerActivity.audioOffsetMs);
                return;
            case 2:
                // The reset bypasses clampOffset because 0 is assigned directly.
                videoPlayerActivity.audioOffsetMs = 0L;
                videoPlayerActivity.updateOffsetLabel(textView, 0L);
                videoPlayerActivity.applyOffset(videoPlayerActivity.audioOffsetMs);
                return;
            case 3:
                ExecutorService executorService = VideoPlayerActivity.backgroundExecutor;
                // The current flag is read through AppUtils and its inverse is written to
                // IPTVPrefs, so the setting persists. apply() writes asynchronously, and the label
                // is updated from the local value rather than reread.
                boolean focusLabelsEnabled = !AppUtils.isPlayerFocusLabelsEnabled(videoPlayerActivity);
                videoPlayerActivity.getApplicationContext().getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE).edit().putBoolean("player_focus_labels_enabled", focusLabelsEnabled).apply();
                videoPlayerActivity.updateFocusLabels(textView, focusLabelsEnabled);
                videoPlayerActivity.scheduleAutoHide();
                return;
            default:
                ExecutorService executorService2 = VideoPlayerActivity.backgroundExecutor;
                // The dialog is built only while the activity is alive, so no window is attached
                // to a finishing or destroyed activity; scheduleAutoHide still runs either way.
                if (!videoPlayerActivity.isFinishing() && !videoPlayerActivity.isDestroyed()) {
                    // These labels are indexed by position in speedOptions, so both must list the
                    // speeds in the same order.
                    CharSequence[] charSequenceArr = {videoPlayerActivity.getString(R.string.dialog_vitesse_normale), videoPlayerActivity.getString(R.string.dialog_vitesse_rapide_1_25), videoPlayerActivity.getString(R.string.dialog_vitesse_rapide_1_5), videoPlayerActivity.getString(R.string.dialog_vitesse_tres_rapide)};
                    float currentSpeed = videoPlayerActivity.playbackSpeed3;
                    int i3 = 0;
                    while (true) {
                        float[] fArr = videoPlayerActivity.speedOptions;
                        if (i3 < fArr.length) {
                            // Speeds are floats, so they are compared with a 0.01 tolerance
                            // instead of ==; a stored speed within 0.01 of an option selects it,
                            // and no match falls back to index 0.
                            if (Math.abs(fArr[i3] - currentSpeed) < 0.01f) {
                                checkedIndex = i3;
                                break;
                            }
                            i3++;
                        } else {
                            checkedIndex = 0;
                            break;
                        }
                    }
                    AlertDialog.Builder title = new AlertDialog.Builder(videoPlayerActivity, R.style.TransparentDialogTheme).setTitle(videoPlayerActivity.getString(R.string.dialog_vitesse_lecture));
                    // The choice is handled by DialogClickListener3 kind 2; the cancel button has
                    // no listener and only closes the dialog.
                    title.setSingleChoiceItems(charSequenceArr, checkedIndex, new DialogClickListener3(videoPlayerActivity, textView, 2));
                    title.setNegativeButton(android.R.string.cancel, null);
                    AlertDialog buildAppDialog = DialogUtils.buildAppDialog(title, null);
                    DialogUtils.setDismissCallback(buildAppDialog, new VideoDialogDismissListener(videoPlayerActivity, 1));
                    buildAppDialog.show();
                    // Called after show() because show() creates the dialog and with it the list
                    // view, which is then given the preselected index.
                    videoPlayerActivity.setupListSelection(buildAppDialog.getListView(), checkedIndex);
                }
                videoPlayerActivity.scheduleAutoHide();
                return;
        }
    }
}
