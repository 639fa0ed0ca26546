/*
 * Handles a dialog button press by taking the target held by fragmentHolder, casting it to
 * PreferencesFragment and calling focusBackupDestination, whatever button was pressed. Every kind
 * takes the same path. The holder's target must be a PreferencesFragment when the click arrives,
 * or the cast throws.
 */
package app.ui2;

import android.content.DialogInterface;

import com.albevo.wave_iptv.PreferencesFragment;

public final class PreferencesClickListener implements DialogInterface.OnClickListener {
    public final androidx.leanback.app.p_2 fragmentHolder; public final int kind;
    public PreferencesClickListener(androidx.leanback.app.p_2 fragmentHolder, int kind) {
        this.kind = kind; this.fragmentHolder = fragmentHolder;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0:
                PreferencesFragment fragment = (PreferencesFragment) fragmentHolder.target;
                fragment.focusBackupDestination();
                break;

            default:
                fragment = (PreferencesFragment) fragmentHolder.target;
                fragment.focusBackupDestination();
                break;
        }
    }
}
