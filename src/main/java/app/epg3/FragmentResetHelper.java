package app.epg3;

import com.albevo.wave_iptv.PreferencesFragment;

/** Created by the settings screen for itself (its defaultSpeed field); it keeps the screen. */
public final class FragmentResetHelper {
    public final PreferencesFragment fragment;

    public FragmentResetHelper(PreferencesFragment fragment) {
        this.fragment = fragment;
    }
}
