/*
 * Handles a choice in a single-choice dialog of the advanced player options by storing the chosen
 * index as the setting picked by mode: 0 for clock overlay size, 1 for clock overlay position, and
 * any other mode for the TV HDR mode. Each branch marks the owner dismissed before saving, then
 * refreshes the overlay or reapplies track settings through the owner's host.
 */
package app.playback;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import app.core.PlayerSettings;

public final class DialogChoiceListener implements DialogInterface.OnClickListener {

    public final int mode;
    public final PlayerAdvancedOptions owner;
    public final PlayerSettings settings;

    public DialogChoiceListener(PlayerAdvancedOptions owner, PlayerSettings settings, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.settings = settings;
    }

    @Override
    public final void onClick(DialogInterface dialog, int chosenIndex) {
        switch (mode) {
            case 0:
                owner.dismissed = true;
                // The size goes through PlayerSettings, while position and HDR mode are written
                // straight to its preferences with apply.
                settings.setClockOverlaySize(chosenIndex);
                owner.host.onOverlayChanged();
                dialog.dismiss();
                break;
            case 1:
                owner.dismissed = true;
                settings.preferences.edit()
                        .putInt("player_clock_overlay_position", chosenIndex).apply();
                owner.host.onOverlayChanged();
                dialog.dismiss();
                break;
            // The dialog is dismissed before the track settings are applied. The clock modes
            // instead refresh the player overlay first.
            default:
                owner.dismissed = true;
                settings.preferences.edit()
                        .putInt("hdr_mode_tv", chosenIndex).apply();
                dialog.dismiss();
                owner.host.applyTrackSettings();
        }
    }
}
