/*
 * Handles the add-playlist click. It shows the premium gate titled with the add-playlist string,
 * but only when the listener is enabled and no operation is blocked.
 */
package app.adapters;

import android.view.View;

import app.dao.SessionUpdateHelper;
import com.albevo.wave_iptv.PlaylistManagementActivity;
import com.albevo.wavetvplayer.R;

import app.core.AppUtils;

public final class PlaylistAddClickListener implements View.OnClickListener {
    public final boolean enabled;
    public final PlaylistManagementActivity event;

    public PlaylistAddClickListener(boolean v, PlaylistManagementActivity event) {
        enabled = v;
        this.event = event;
    }

    @Override
    public final void onClick(View v) {
        if (enabled && !event.isOperationBlocked()) {
            // Focus is read before the gate appears and passed to the SessionUpdateHelper.
            final View currentFocus = event.getCurrentFocus();
            AppUtils.showPremiumGate(
                    event,
                    event.getString(R.string.ui_ajouter_une_playlist),
                    new SessionUpdateHelper(
                            event, currentFocus, 26));
        }
    }
}
