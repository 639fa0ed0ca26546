/*
 * Opens a 24-hour TimePickerDialog, themed through DialogUtils.createThemedDialog and preset to
 * the hour and minute given at construction, and hands the chosen time to a TimeSetListener built
 * with the same fragment and preferences.
 */
package app.epg3;

import android.app.TimePickerDialog;
import android.content.SharedPreferences;
import android.view.View;

import ui.DialogUtils;

import com.albevo.wave_iptv.PlaylistGeneralFragment;

public final class TimePickerClickListener implements View.OnClickListener {
    public final PlaylistGeneralFragment fragment;
    public final SharedPreferences prefs;
    public final int hour;
    public final int minute;

    public TimePickerClickListener(PlaylistGeneralFragment fragment, SharedPreferences prefs, int hour, int minute) {
        this.fragment = fragment;
        this.prefs = prefs;
        this.hour = hour;
        this.minute = minute;
    }

    @Override
    public final void onClick(View v) {
        // hour and minute are final, so each click reopens the picker at the same preset rather
        // than at the last time chosen.
        TimePickerDialog timePicker =
                new TimePickerDialog(DialogUtils.createThemedDialog(0, fragment.requireContext()),
                        new TimeSetListener(fragment, prefs, 0), hour, minute, true);
        DialogUtils.setupDialogWithListener(timePicker, null, true);
        timePicker.show();
    }
}
