package core;

import android.content.Context;
import android.content.SharedPreferences;

import app.core.PlayerSettings;

/**
 * The device-quirk switch that FramerateController.updateDeviceWorkaround reads before its device
 * test: the player setting "surface_transition_workaround_enabled" (the surface-transition
 * workaround row that the settings screens hide), on unless the setting turns it off. It is read
 * again on each initialize, so a changed setting takes effect at the next update.
 */
public final class SurfaceTransitionWorkaround {
    public static volatile boolean workaroundEnabled;

    public static void initialize(Context context) {
        SharedPreferences prefs = PlayerSettings.getInstance(context).primary;
        workaroundEnabled = prefs.getBoolean("surface_transition_workaround_enabled", true);
    }
}
