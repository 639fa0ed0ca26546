package app.epg3;

import com.albevo.wave_iptv.ProfileSelectionActivity;

/**
 * Holds the activity together with a shared dialog array, so later writes to the array are visible
 * to both.
 */
public final class ProfileSelectionHolder {
    public final ProfileSelectionActivity activity;
    public final alert.AlertDialog2[] choices;

    public ProfileSelectionHolder(ProfileSelectionActivity activity, alert.AlertDialog2[] dialogs) {
        this.activity = activity;
        this.choices = dialogs;
    }
}
