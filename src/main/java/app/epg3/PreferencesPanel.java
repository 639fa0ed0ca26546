/*
 * Holds a PreferencesFragment and its root View in final fields and has no behaviour of its own.
 */
package app.epg3;

import android.view.View;

import com.albevo.wave_iptv.PreferencesFragment;

public final class PreferencesPanel {
    public final PreferencesFragment fragment;
    public final View rootView;

    public PreferencesPanel(final PreferencesFragment fragment, final View rootView) {
        this.fragment = fragment;
        this.rootView = rootView;
    }
}
