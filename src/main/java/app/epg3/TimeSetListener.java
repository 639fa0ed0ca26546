/*
 * Takes a picked hour and minute from a TimePickerDialog and acts by kind. Kind 0 sets a
 * PlaylistGeneralFragment's auto-update time text and stores the hour and minute in the given
 * SharedPreferences. If auto_update is on, it also calls showAutoUpdateTime. Any other kind writes
 * the time onto a Calendar and passes its milliseconds to a Kotlin callback. The constructor's
 * fields are read crosswise: target holds the fragment or Calendar, and payload holds the
 * preferences or callback.
 */
package app.epg3;

import android.app.TimePickerDialog;
import android.content.SharedPreferences;
import android.widget.TimePicker;

import com.albevo.wave_iptv.PlaylistGeneralFragment;
import com.albevo.wavetvplayer.R;

import java.util.Calendar;

import kotlin.jvm.functions.Function1;

public final class TimeSetListener implements TimePickerDialog.OnTimeSetListener {
    public final int kind;
    public final Object target;
    public final Object payload;

    public TimeSetListener(Object target, Object payload, int kind) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
        int kind = this.kind;
        Object targetObject = this.payload;
        Object objectPayload = this.target;
        switch (kind) {
            case 0: {
                    PlaylistGeneralFragment fragment = (PlaylistGeneralFragment) objectPayload;
                    SharedPreferences prefs = (SharedPreferences) targetObject;
                    fragment.autoUpdateTimeText.setText(String.format(fragment.getString(R.string.text_02d02d), hourOfDay, minute));
                    Calendar targetTime = Calendar.getInstance();
                    targetTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
                    targetTime.set(Calendar.MINUTE, minute);
                    targetTime.set(Calendar.SECOND, 0);
                    targetTime.set(Calendar.MILLISECOND, 0);
                    // A time not later than now moves to the next day. For example, picking 08:00
                    // at 09:30 gives 08:00 tomorrow.
                    if (targetTime.getTimeInMillis() <= System.currentTimeMillis()) {
                        targetTime.add(Calendar.DAY_OF_YEAR, 1);
                    }
                    // apply() updates the in-memory preferences at once and writes to disk in the
                    // background.
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putInt("auto_update_hour", hourOfDay);
                    editor.putInt("auto_update_minute", minute);
                    editor.apply();
                    if (prefs.getBoolean("auto_update", false)) {
                        fragment.showAutoUpdateTime();
                    }
                    return;
                }
            default: {
                    Calendar calendar = (Calendar) objectPayload;
                    Function1 callback = (Function1) targetObject;
                    // The calendar is changed in place and keeps its date. Only the time of day
                    // changes, with seconds and milliseconds zeroed, so picking 14:30 gives
                    // 14:30:00.000 on that date.
                    calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                    calendar.set(Calendar.MINUTE, minute);
                    calendar.set(Calendar.SECOND, 0);
                    calendar.set(Calendar.MILLISECOND, 0);
                    callback.invoke(calendar.getTimeInMillis());
                    return;
                }
        }
    }
}
