/*
 * Handles the time picked in a TimePickerDialog for a playlist fragment's automatic update. It
 * shows the time, saves hour and minute to the IPTVPrefs preferences, and refreshes the shown
 * schedule when the auto update switch is on.
 */
package app.epg3;

import android.app.TimePickerDialog;
import android.content.SharedPreferences;
import android.content.Context;
import android.widget.CompoundButton;
import android.widget.TimePicker;

import com.albevo.wave_iptv.PlaylistGeneralFragment;
import com.albevo.wavetvplayer.R;

import java.util.Locale;

public final class AutoUpdateTimeSetListener implements TimePickerDialog.OnTimeSetListener {
    public final PlaylistGeneralFragment fragment;

    public AutoUpdateTimeSetListener(PlaylistGeneralFragment playlistGeneralFragment) {
        this.fragment = playlistGeneralFragment;
    }

    @Override
    public final void onTimeSet(TimePicker timePicker, int hour, int minute) {
        PlaylistGeneralFragment fragment = this.fragment;
        // While the label view is null nothing is saved either, so the preference changes only
        // while that view exists.
        if (fragment.autoUpdateTimeText != null) {
            // Hour and minute come straight from the picker and are formatted with the default
            // locale.
            String text = String.format(Locale.getDefault(), fragment.getString(R.string.text_02d02d), Integer.valueOf(hour), Integer.valueOf(minute));
            fragment.autoUpdateTimeText.setText(text);
            SharedPreferences.Editor edit = fragment.requireContext().getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE).edit();
            edit.putInt("auto_update_hour", hour);
            edit.putInt("auto_update_minute", minute);
            // apply() updates the in-memory preferences at once and writes to disk in the
            // background.
            edit.apply();
            CompoundButton autoUpdateSwitch = fragment.switchAutoUpdate;
            // With the switch missing or off, the label and preferences are updated but
            // showAutoUpdateTime is not called.
            if (autoUpdateSwitch != null && autoUpdateSwitch.isChecked()) {
                fragment.showAutoUpdateTime();
            }
        }
    }
}
