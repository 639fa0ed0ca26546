/*
 * Re-syncs the preferences screen after a setting changes: it updates the background switch,
 * refreshes every preference state and posts a PreferenceRunnable with kind 4 onto the view's
 * queue. Kind 0 first turns timeshift on; any other kind only refreshes. Both stop silently once
 * the fragment is detached.
 */
package app.epg3;

import android.view.View;

import androidx.appcompat.widget.SwitchCompat;

import com.albevo.wave_iptv.PreferencesFragment;

import app.timeshift.TimeshiftPrefs;

public final class PreferenceRefreshTask implements Runnable {
    public final int kind;
    public final PreferencesFragment fragment;
    public final View view;
    public final SwitchCompat switchView;

    public PreferenceRefreshTask(PreferencesFragment preferencesFragment, View view, SwitchCompat switchView, int kind) {
        this.kind = kind;
        fragment = preferencesFragment;
        this.view = view;
        this.switchView = switchView;
    }

    @Override
    public final void run() {
        switch (kind) {
            default: {
                PreferencesFragment f = fragment;
                // Checked first because requireContext() and the refresh calls need an attached
                // fragment.
                if (!f.isAdded()) {
                    return;
                }
                f.updateBackgroundSwitch(switchView);
                f.refreshPreferenceStates();
                view.post(new PreferenceRunnable(f, view, 4));
                return;
            }
            case 0: {
                PreferencesFragment f = fragment;
                if (!f.isAdded()) {
                    return;
                }
                // Enabling is written before the refresh so updateBackgroundSwitch and
                // refreshPreferenceStates read the new value.
                TimeshiftPrefs.setEnabled(f.requireContext(), true);
                f.updateBackgroundSwitch(switchView);
                f.refreshPreferenceStates();
                view.post(new PreferenceRunnable(f, view, 4));
                return;
            }
        }
    }
}
