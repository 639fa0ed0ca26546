/*
 * LiveData observer whose kind decides how the emitted value is cast: kind 0 expects a Long, and
 * any other kind expects a String. Each branch then reads a static constant and returns without
 * changing any state.
 */
package app.epg3;

import androidx.lifecycle.Observer;

import com.albevo.wave_iptv.ProfileSelectionActivity;
import com.albevo.wave_iptv.SettingsActivity;

public final class SettingsObserver implements Observer {
    public final int kind;

    public SettingsObserver(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onChanged(Object obj) {
        // A value of another type throws ClassCastException at the cast, while null passes either
        // cast.
        switch (kind) {
            case 0:
                Long l = (Long) obj;
                int i = ProfileSelectionActivity.DEFAULT_INDEX;
                return;
            default:
                String str = (String) obj;
                int i2 = SettingsActivity.STATE_FLAGS;
                return;
        }
    }
}
