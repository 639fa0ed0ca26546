/*
 * Handles a click on one option row of a choice dialog in the video player. Choosing a value that
 * differs from the current one stores it under the key vod and updates the label from the stored
 * value. It then runs the change task, closes the dialog and restores playback. Picking the
 * current value only closes the dialog.
 */
package app.epg3;

import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.albevo.wave_iptv.VideoPlayerActivity;

import app.core.EpgUtils;
import androidx.appcompat.app.AlertDialog;

import java.util.concurrent.ExecutorService;

public final class VodOptionClickListener
        implements View.OnClickListener {
    public final TimezoneOptionAdapter adapter;
    public final PreferenceChoice option;
    public final int[] selected;
    public final int position;
    public final String value;
    public final SharedPreferences prefs;
    public final TextView label;
    public final BufferPresetTask onChanged;
    public final AlertDialog dialog;

    public VodOptionClickListener(TimezoneOptionAdapter adapter, PreferenceChoice option, int[] selected,
            int position, String value, SharedPreferences prefs, TextView label,
            BufferPresetTask onChanged, AlertDialog dialog) {
        this.adapter = adapter;
        this.option = option;
        this.selected = selected;
        this.position = position;
        this.value = value;
        this.prefs = prefs;
        this.label = label;
        this.onChanged = onChanged;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View clickedView) {
        VideoPlayerActivity activity =
                this.adapter.activity;
        String optionValue =
                this.option.value;
        int[] iArr = this.selected;
        // The old position is read before being overwritten so both rows can be redrawn. Example:
        // moving from 1 to 3 notifies rows 1 and 3, while clicking 3 again notifies neither.
        int previousIndex =
                iArr[0];
        iArr[0] = this.position;
        if (previousIndex != this.position) {
            this.adapter.notifyItemChanged(previousIndex);
            this.adapter.notifyItemChanged(this.position);
        }
        // TextUtils.equals treats two nulls as equal, so a null option against a null current
        // value only closes the dialog.
        if (!TextUtils.equals(optionValue,
                              this.value)) {
            EpgUtils.saveValue(
                    this.prefs, "vod",
                    optionValue);
            // The label is bound from the value read back from prefs, not from optionValue, so it
            // shows what was actually stored.
            String storedValue = EpgUtils.readValue(
                    this.prefs, "vod");
            ExecutorService executor =
                    VideoPlayerActivity.backgroundExecutor;
            activity.bindBufferLabel(this.label, storedValue);
            this.onChanged.run();
            // The dialog is dismissed before restorePlayback is called.
            this.dialog.dismiss();
            activity.restorePlayback();
        } else {
            this.dialog.dismiss();
        }
    }
}
