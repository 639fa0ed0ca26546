/*
 * When a date is picked, builds a Calendar from the current time with the chosen year, month and
 * day, then opens a themed TimePickerDialog. The picker is prefilled from the stored calendar's
 * hour and minute, uses the device's 24-hour setting, and hands the new Calendar and the stored
 * callback to TimeSetListener in mode 1.
 */
package app.epg3;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.widget.DatePicker;

import com.albevo.wave_iptv.TvRecordingEditorActivity;

import java.util.Calendar;

import ui.DialogUtils;
import kotlin.jvm.functions.Function1;
import app.core.AppUtils;

public final class RecordingDateSetListener
        implements DatePickerDialog.OnDateSetListener {

    public final TvRecordingEditorActivity function2;
    public final Calendar runnable;
    public final Function1 overlayWindow;

    public RecordingDateSetListener(
            TvRecordingEditorActivity function2,
            Calendar runnable,
            Function1 overlayWindow) {
        this.function2 = function2;
        this.runnable = runnable;
        this.overlayWindow = overlayWindow;
    }

    @Override
    public final void onDateSet(
            DatePicker datePicker, int year, int month, int day) {
        int defaultFlags = TvRecordingEditorActivity.DEFAULT_FLAGS;
        TvRecordingEditorActivity function2 = this.function2;
        // A fresh instance is used so the stored calendar is only read for its prefill; its time
        // of day is kept as of now.
        Calendar runnable = Calendar.getInstance();
        runnable.set(Calendar.YEAR, year);
        // DatePicker months are zero-based, the same as Calendar.MONTH, so the value is stored
        // unchanged.
        runnable.set(Calendar.MONTH, month);
        runnable.set(Calendar.DAY_OF_MONTH, day);
        TimePickerDialog overlayWindow = new TimePickerDialog(
                DialogUtils.createThemedDialog(0, function2),
                new TimeSetListener(
                        runnable, this.overlayWindow, 1),
                this.runnable.get(11),
                this.runnable.get(12),
                AppUtils.is24HourTimeFormat(function2));
        DialogUtils.setupDialogWithListener(
                overlayWindow,
                null, true);
        overlayWindow.show();
    }
}
