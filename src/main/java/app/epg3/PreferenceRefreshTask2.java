/*
 * Runs the fragment's bindExternalPlayer on the PreferencesFragment held in host.channelsDao. It
 * passes the icon view, title view and enabled flag that were captured when the task was created.
 */
package app.epg3;

import android.widget.ImageView;
import android.widget.TextView;

import com.albevo.wave_iptv.PreferencesFragment;

import app.ui.ChannelSync;

/**
 * Both modes make the same call. host.channelsDao must be a PreferencesFragment, or the cast throws
 * ClassCastException.
 */
public final class PreferenceRefreshTask2 implements Runnable {
    public final ChannelSync host;
    public final ImageView iconView;
    public final TextView titleView;
    public final int mode;
    public final boolean enabled;

    /**
     * The views and the flag are fixed at construction, so a task posted earlier applies the state
     * it was created with.
     */
    public PreferenceRefreshTask2(ChannelSync host, TextView titleView, ImageView iconView, boolean enabled, int mode) {
        this.mode = mode;
        this.host = host;
        this.titleView = titleView;
        this.iconView = iconView;
        this.enabled = enabled;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                ((PreferencesFragment) this.host.channelsDao).bindExternalPlayer(this.iconView, this.titleView, this.enabled);
                return;
            default:
                ((PreferencesFragment) this.host.channelsDao).bindExternalPlayer(this.iconView, this.titleView, this.enabled);
                return;
        }
    }
}
