package app.epg3;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.albevo.wave_iptv.PlaylistSettingsFragment;

import java.util.Locale;

import androidx.appcompat.app.AlertDialog;

/**
 * Confirm button of the custom time picker. It converts the hour to 24-hour form, stores or shows
 * the time depending on context's selector, then dismisses dialogs[0].
 */
public final class TimePickerConfirmListener implements View.OnClickListener {
    public final CallbackDispatcher context;
    public final NumberPicker minutePicker;
    public final NumberPicker amPmPicker;
    public final NumberPicker hourPicker;
    /**
     * Read at click time, so the dialog can be placed in the array after this listener is created.
     */
    public final AlertDialog[] dialogs;
    public final boolean is24HourView;

    public TimePickerConfirmListener(PlaylistSettingsFragment playlistSettingsFragment, NumberPicker hourPicker, boolean is24HourView, NumberPicker amPmPicker, CallbackDispatcher context, NumberPicker minutePicker, AlertDialog[] dialogs) {
        this.hourPicker = hourPicker;
        this.is24HourView = is24HourView;
        this.amPmPicker = amPmPicker;
        this.context = context;
        this.minutePicker = minutePicker;
        this.dialogs = dialogs;
    }

    @Override
    public final void onClick(View view) {
        int hour = this.hourPicker.getValue();
        if (!this.is24HourView) {
            // Convert the 12-hour picker value (1-12 plus AM/PM) to 0-23
            NumberPicker amPmPicker = this.amPmPicker;
            // A missing AM/PM picker counts as AM.
            boolean pm = amPmPicker != null && amPmPicker.getValue() == 1;
            // Examples: 12 AM becomes 0, 12 PM becomes 12, and 3 PM becomes 15.
            if (hour == 12) {
                hour = 0;
            }
            if (pm) {
                hour += 12;
            }
        }
        int minute = this.minutePicker.getValue();
        CallbackDispatcher context = this.context;
        switch (context.getSelector()) {
            // Kind 10 writes to the SharedPreferences in context's secondary. When auto update is
            // on, it also marks the change and reschedules.
            case 10: {
                PlaylistSettingsFragment fragment = (PlaylistSettingsFragment) context.primary;
                SharedPreferences.Editor editor = ((SharedPreferences) context.secondary).edit();
                editor.putInt("auto_update_hour", hour);
                editor.putInt("auto_update_minute", minute);
                editor.apply();
                fragment.updateTimeLabel(hour, minute);
                CompoundButton button = fragment.activeOnlySwitch;
                if (button != null && button.isChecked()) {
                    fragment.pendingAutoUpdateSchedule = true;
                    fragment.scheduleAutoUpdate(true);
                }
                break;
            }
            default: {
                // Other kinds expect a DownloadState owner (attempts = hour, maxAttempts = minute)
                // and a TextView target; for 7:05 the label shows "07:05".
                DownloadState selection = (DownloadState) context.primary;
                TextView label = (TextView) context.secondary;
                selection.attempts = hour;
                selection.maxAttempts = minute;
                label.setText(String.format(Locale.getDefault(), "%02d:%02d", Integer.valueOf(hour),
                        Integer.valueOf(minute)));
                break;
            }
        }
        AlertDialog dialog = this.dialogs[0];
        // If no dialog has been stored yet, nothing is dismissed.
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
