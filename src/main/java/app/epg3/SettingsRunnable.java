/*
 * Deferred call into SettingsActivity that passes the stored boolean to openTraktOrPrivaVia when
 * run.
 */
package app.epg3;

import com.albevo.wave_iptv.SettingsActivity;

public final class SettingsRunnable implements Runnable {
    public final int index;
    public final SettingsActivity activity;
    public final boolean value;

    public SettingsRunnable(SettingsActivity settingsActivity, boolean value, int index) {
        this.index = index;
        this.activity = settingsActivity;
        this.value = value;
    }

    @Override
    public final void run() {
        int index = this.index;
        boolean value = this.value;
        SettingsActivity settingsActivity = this.activity;
        // The 0 case and default make the same call, so every index has the same effect.
        switch (index) {
            case 0: {
                int requestCode = SettingsActivity.REQUEST_CODE;
                settingsActivity.openTraktOrPrivaVia(value);
                return;
            }
            default: {
                int requestCode = SettingsActivity.REQUEST_CODE;
                settingsActivity.openTraktOrPrivaVia(value);
                return;
            }
        }
    }
}
