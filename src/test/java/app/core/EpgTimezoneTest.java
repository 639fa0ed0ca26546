/*
 * Exercises EpgTimezone's migration of stored settings and the offsets it derives for guide times.
 * migratePreferences reads one SharedPreferences and sets the static offsetMinutes and
 * followSystem fields, removing or rewriting keys in that file. getOffsetMillis and
 * getEffectiveOffsetMinutes read the prefs held by the object, which the second test resets with
 * setPrefs(null) before writing IPTVPrefs.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The EPG display timezone: stored settings of older builds, and the shift applied to guide times. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EpgTimezoneTest {

    private static SharedPreferences prefs(String name) {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
        // Each named file is cleared first, so values left by an earlier case cannot leak into the
        // next one.
        prefs.edit().clear().commit();
        return prefs;
    }

    @Test
    public void olderSettingsAreMigrated() {
        int system = EpgTimezone.INSTANCE.systemOffsetMinutes();
        SharedPreferences legacy = prefs("legacy");
        // A legacy id of +03:00 becomes a fixed offset of 180 minutes. The old key is removed and
        // the follow flag is stored as false.
        legacy.edit().putString("epg_timezone_id", "+03:00").commit();
        EpgTimezone.migratePreferences(legacy);
        assertEquals(180, EpgTimezone.offsetMinutes);
        assertFalse(EpgTimezone.followSystem);
        assertFalse(legacy.contains("epg_timezone_id"));
        assertFalse(legacy.getBoolean("epg_timezone_follow_system", true));

        // an offset stored without the follow flag was relative to the system offset; 0 meant "follow"
        SharedPreferences relative = prefs("relative");
        relative.edit().putInt("epg_timezone_offset_minutes", 60).commit();
        EpgTimezone.migratePreferences(relative);
        // The stored 60 minutes are added to the device's offset, and the sum is capped at 720,
        // twelve hours.
        assertEquals(Math.min(720, system + 60), EpgTimezone.offsetMinutes);
        assertFalse(EpgTimezone.followSystem);
        // Cleared again so that the next migration sees only the zero offset, without the keys the
        // previous run wrote.
        relative.edit().clear().putInt("epg_timezone_offset_minutes", 0).commit();
        EpgTimezone.migratePreferences(relative);
        assertTrue(EpgTimezone.followSystem);

        SharedPreferences tooFar = prefs("far");
        // With the follow flag present, 840 is read as it stands, yet it is still capped at 720.
        tooFar.edit().putInt("epg_timezone_offset_minutes", 840).putBoolean("epg_timezone_follow_system", false).commit();
        EpgTimezone.migratePreferences(tooFar);
        assertEquals(720, EpgTimezone.offsetMinutes);
    }

    @Test
    public void guideTimesShiftByTheChosenOffsetLessTheSystemOne() {
        Context context = RuntimeEnvironment.getApplication();
        int system = EpgTimezone.INSTANCE.systemOffsetMinutes();
        EpgTimezone.INSTANCE.setPrefs(null);
        // The chosen offset is two hours behind the system's, so guide times move by -120 minutes,
        // -7,200,000 ms. The effective offset is the chosen value itself.
        prefs("IPTVPrefs").edit().putInt("epg_timezone_offset_minutes", system - 120).putBoolean("epg_timezone_follow_system", false).commit();
        assertEquals(-120 * 60_000L, EpgTimezone.getOffsetMillis(context));
        assertEquals(system - 120, EpgTimezone.getEffectiveOffsetMinutes(context));
        // following the system applies no shift
        EpgTimezone.getPrefs(context).edit().putBoolean("epg_timezone_follow_system", true).commit();
        assertEquals(0L, EpgTimezone.getOffsetMillis(context));
    }
}
