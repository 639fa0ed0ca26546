/*
 * Carries out one settings action, chosen by action, for the preferences fragment on a given row
 * view. The actions are: toggling the always-external-VOD flag, opening choice dialogs for the VOD
 * focus animation or the new-content window, toggling the new-content badge, or moving focus back
 * to the row. Flags are written to the IPTVPrefs shared preferences. The row is then rebound so it
 * shows the stored state.
 */
package app.epg3;

import android.content.Context;
import android.view.View;

import app.core.FocusAnimationPrefs;
import app.core.PlayerIntents;
import app.core.PlaylistUtils;
import app.core.StringUtils;
import com.albevo.wave_iptv.PreferencesFragment;
import com.albevo.wavetvplayer.R;
import lastSession.ActionCodes;

public final class PreferenceRunnable implements Runnable {
    public final int action;
    public final PreferencesFragment fragment;
    public final View view;

    public PreferenceRunnable(PreferencesFragment preferencesFragment, View view, int action) {
        this.action = action;
        this.fragment = preferencesFragment;
        this.view = view;
    }

    @Override // java.lang.Runnable
    public final void run() {
        PreferencesFragment preferencesFragman = this.fragment;
        final View view = this.view;
        switch (this.action) {
            case 0: {
                // A click turns the flag off when it is on; when it is off with no saved player,
                // it stays off.
                boolean shouldOpenVodExternally = PlayerIntents.shouldOpenVodExternally(preferencesFragman.requireContext());
                Context requireContext = preferencesFragman.requireContext();
                // Enabling only sticks when an external player has been chosen
                requireContext.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE).edit().putBoolean("pref_external_player_always_open_vod", !shouldOpenVodExternally && PlayerIntents.loadSavedPlayer(requireContext, "pref_external_player_package", "pref_external_player_activity") != null).apply();
                preferencesFragman.refreshAlwaysExternalVod(view);
                return;
            }
            case 1: {
                // Labels are built in the same order as the mode values, so a dialog position maps
                // to the value that PreferenceChoiceListener3 stores. The ordinal of the saved
                // mode preselects a row.
                int[] modes = ActionCodes.values(3);
                CharSequence[] labels = new CharSequence[modes.length];
                for (int i2 = 0; i2 < modes.length; i2++) {
                    labels[i2] = preferencesFragman.getText(StringUtils.focusAnimationLabel(modes[i2]));
                }
                preferencesFragman.showChoiceDialog(R.string.prefs_vod_focus_zoom, labels, ActionCodes.ordinal(FocusAnimationPrefs.getFocusMode(preferencesFragman.requireContext())), new PreferenceChoiceListener3(preferencesFragman, modes, view, 3));
                return;
            }
            case 2: {
                // Written through the application context; onVodDisplaySettingsChanged then tells
                // the fragment that VOD display settings changed.
                boolean enabled = !PlaylistUtils.isNewContentBadgeEnabled(preferencesFragman.requireContext());
                preferencesFragman.requireContext().getApplicationContext().getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE).edit().putBoolean("vod_new_content_badge_enabled", enabled).apply();
                preferencesFragman.refreshVodNewContentRow(view);
                preferencesFragman.onVodDisplaySettingsChanged();
                return;
            }
            case 3: {
                // Same pairing as the focus animation dialog: label i describes windows[i], and
                // the saved window hours pick the preselected row.
                int[] windows = ActionCodes.values(5);
                CharSequence[] labels = new CharSequence[windows.length];
                for (int i3 = 0; i3 < windows.length; i3++) {
                    labels[i3] = preferencesFragman.getText(StringUtils.windowLabel(windows[i3]));
                }
                preferencesFragman.showChoiceDialog(R.string.prefs_vod_new_content_window, labels, ActionCodes.ordinal(PlaylistUtils.getNewContentWindowHours(preferencesFragman.requireContext())), new PreferenceChoiceListener3(preferencesFragman, windows, view, 2));
                return;
            }
            case 4:
                // Focus is requested in a second post to the view, one message-loop pass after
                // this runnable.
                view.post(new PreferenceRunnable(preferencesFragman, view, 5));
                return;
            default:
                // Focus is requested only while the fragment is added and the view is attached and
                // shown, since the row may be gone when the post runs.
                if (preferencesFragman.isAdded()) {
                    if (view.isAttachedToWindow() && view.isShown()) {
                        view.requestFocus();
                    }
                }
                return;
        }
    }
}
