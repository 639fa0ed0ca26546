/*
 * Writes one clock-overlay setting into a TextView, chosen by kind: 0 is size, 1 is alpha, and any
 * other value is position. The value is read from PlayerSettings when run executes, not at
 * construction, so a posted updater shows the setting current at that time. Size and position are
 * formatted by the fragment, while alpha goes through formatPercent and is set on the view
 * directly.
 */
package app.epg3;

import android.widget.TextView;

import com.albevo.wave_iptv.PreferencesFragment;

import app.core.PlayerSettings;

public final class PreferencesTextUpdater implements Runnable {
    public final int kind;
    public final PreferencesFragment fragment;
    public final TextView view;
    public final PlayerSettings info;

    /**
     * The parameter order is kind, view, fragment, info, which differs from the field order.
     */
    public PreferencesTextUpdater(int kind, TextView view, PreferencesFragment fragment, PlayerSettings info) {
        this.kind = kind;
        this.fragment = fragment;
        this.view = view;
        this.info = info;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                fragment.showClockOverlaySize(view, info.getClockOverlaySize());
                break;
            case 1:
                String text = PreferencesFragment.formatPercent(info.getClockOverlayAlpha());
                view.setText(text);
                break;
            default:
                fragment.showClockOverlayPosition(view, info.getClockOverlayPosition());
                break;
        }
    }
}
