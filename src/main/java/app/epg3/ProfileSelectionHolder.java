/*
 * Holds a ProfileSelectionActivity together with an array of its dialogs and adds no behavior of
 * its own.
 */
package app.epg3;

import com.albevo.wave_iptv.ProfileSelectionActivity;

public final class ProfileSelectionHolder {
    public final ProfileSelectionActivity activity;
    public final androidx.appcompat.app.AlertDialog[] choices;

    public ProfileSelectionHolder(ProfileSelectionActivity activity, androidx.appcompat.app.AlertDialog[] dialogs) {
        this.activity = activity;
        this.choices = dialogs;
    }
}
