/*
 * Switches the visible tab of the Stalker playlist editor when a view gains focus. Mode 0 calls
 * showTab(false) and every other mode calls showTab(true); losing focus never changes the tab.
 */
package app.epg3;

import android.view.View;

import com.albevo.wave_iptv.EditStalkerPlaylistActivity;

public final class EditStalkerFocusListener implements android.view.View.OnFocusChangeListener {
    public final int mode;
    public final EditStalkerPlaylistActivity activity;

    public EditStalkerFocusListener(EditStalkerPlaylistActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {

        // Any mode other than 0, including negative values, takes the default branch and shows the
        // tab with true.
        switch (mode) {
            case 0:
                int i = EditStalkerPlaylistActivity.DEFAULT_INT;
                if (hasFocus) {
                    activity.showTab(false);
                }
                break;
            default:
                int j = EditStalkerPlaylistActivity.DEFAULT_INT;
                if (hasFocus) {
                    activity.showTab(true);
                }
                break;
        }
    }
}
