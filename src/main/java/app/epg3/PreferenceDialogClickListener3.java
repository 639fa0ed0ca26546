/*
 * Handles a choice in one of two clock-overlay dialogs, chosen by which. Value 0 stores the
 * display option through PlayerSettings and shows the overlay size; any other value stores the
 * position in preferences under "player_clock_overlay_position". In both cases the write, label
 * update and dismissal happen only when runGuardedAction returns true for the dialog and a
 * PreferencesTextUpdater with code 0 or 2.
 */
package app.epg3;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.TextView;

import app.core.PlayerSettings;
import com.albevo.wave_iptv.PreferencesFragment;

public final class PreferenceDialogClickListener3 implements DialogInterface.OnClickListener {
    public final int which;
    public final PreferencesFragment fragment;
    public final TextView label;
    public final PlayerSettings settings;

    public PreferenceDialogClickListener3(int whichOuter, TextView label, PreferencesFragment fragment, PlayerSettings settings) {
        which = whichOuter;
        this.fragment = fragment;
        this.label = label;
        this.settings = settings;
    }

    @Override
    public final void onClick(DialogInterface dialog, int position) {
        switch (which) {
            case 0:
                // position is the index of the chosen item. When the guard refuses, nothing is
                // stored and the dialog stays open.
                if (fragment.runGuardedAction(dialog, new PreferencesTextUpdater(0, label, fragment, settings))) {
                    settings.setDisplayOption(position);

                    fragment.showClockOverlaySize(label, position);
                    dialog.dismiss();
                }
                break;
            default:
                if (fragment.runGuardedAction(dialog, new PreferencesTextUpdater(2, label, fragment, settings))) {
                    // apply() updates the in-memory preferences at once and writes to disk in the
                    // background, so the label update below does not wait for the disk.
                    settings.preferences
                            .edit()
                            .putInt("player_clock_overlay_position", position)
                            .apply();

                    fragment.showClockOverlayPosition(label, position);
                    dialog.dismiss();
                }
                break;
        }
    }
}
