/*
 * Reads the stored VOD focus animation mode from the app's private preferences. It falls back to
 * an older boolean zoom setting and then to mode 1.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;

import lastSession.ActionCodes;
import app.core.StringUtils;

public abstract class FocusAnimationPrefs {

    public static final int[] focusModes = ActionCodes.values(3);

    // Returns 1 (card scale), 2 (child zoom) or 3 (off)
    public static int getFocusMode(final Context context) {
        final SharedPreferences prefs = context.getApplicationContext()
                .getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE);
        try {
            final String stored = prefs.getString("vod_focus_animation_mode", null);
            for (final int mode : focusModes) {
                // A value stored under another type makes getString throw ClassCastException,
                // which moves on to the legacy key. An unrecognised string also falls through.
                if (StringUtils.focusModeName(mode).equals(stored)) return mode;
            }
        } catch (final ClassCastException ignored) {
        }
        try {
            if (prefs.contains("vod_focus_zoom_enabled")) {
                // Legacy flag: true maps to child zoom (2), false to off (3).
                return prefs.getBoolean("vod_focus_zoom_enabled", true)
                        ? 2
                        : 3;
            }
        } catch (final ClassCastException ignored) {
        }
        return 1;
    }

}
