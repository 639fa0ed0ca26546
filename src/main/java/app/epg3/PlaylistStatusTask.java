/*
 * Applies the failure outcome of an expiry lookup or a connection test to PlaylistGeneralFragment.
 * It acts only if the fragment still sees the request, identified by position, start time, end
 * time and view, as the current one. A result from a stale request does nothing. Modes 0 and 1
 * belong to the expiry lookup and clear the static isLoadingExpiry flag. Mode 2 and the default
 * belong to the test, and the default also marks the expiry as unavailable.
 */
package app.epg3;

import android.view.View;
import android.widget.TextView;

import com.albevo.wave_iptv.PlaylistGeneralFragment;
import com.albevo.wavetvplayer.R;

public final class PlaylistStatusTask implements Runnable {
    public final int mode;
    public final PlaylistGeneralFragment fragment;
    /**
     * startTime, endTime, position and view are only compared with the fragment's current request;
     * they are never shown.
     */
    public final long startTime;
    public final long endTime;
    public final int position;
    public final View view;

    public PlaylistStatusTask(PlaylistGeneralFragment fragment, long startTime, long endTime, int position, View view, int mode) {
        this.mode = mode;
        this.fragment = fragment;
        this.startTime = startTime;
        this.endTime = endTime;
        this.position = position;
        this.view = view;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                if (fragment.isCurrentExpiryRequest(position, startTime, endTime, view)) {
                    fragment.showPlaylistNotConfigured();
                    // The static isLoadingExpiry flag is cleared only by the current request. A
                    // stale result leaves it set.
                    PlaylistGeneralFragment.isLoadingExpiry = false;
                    return;
                }
                return;
            case 1:
                if (fragment.isCurrentExpiryRequest(position, startTime, endTime, view)) {
                    // Both views are checked for null, so this mode works even before those views
                    // exist.
                    TextView expirationDateView = fragment.expirationDate;
                    if (expirationDateView != null) {
                        expirationDateView.setText(fragment.getString(R.string.btn_erreur_lors_du_chargement_de_la_date_dexpiration));
                        fragment.expirationDate.setVisibility(View.VISIBLE);
                    }
                    View remainingDaysView = fragment.remainingDaysText;
                    if (remainingDaysView != null) {
                        remainingDaysView.setVisibility(View.GONE);
                    }
                    // The status text is set even when the expiry views are missing.
                    fragment.setStatusText(fragment.getString(R.string.ui_statut_inconnu));
                    PlaylistGeneralFragment.isLoadingExpiry = false;
                    return;
                }
                return;
            case 2:
                if (fragment.isCurrentTestRequest(position, startTime, endTime, view)) {
                    // The badge shows the error text in the red colour #F44336, and speed and
                    // authentication show their failure strings.
                    fragment.setTestBadge(fragment.getString(R.string.text_erreur), "#F44336");
                    fragment.serverSpeedText.setText(fragment.getString(R.string.text_na));
                    fragment.authStatusText.setText(fragment.getString(R.string.text_echec));
                    // The network line still shows the current network label, not an error.
                    fragment.networkStatusText.setText(fragment.currentNetworkLabel());
                    return;
                }
                return;
            default:
                if (fragment.isCurrentTestRequest(position, startTime, endTime, view)) {
                    fragment.setTestBadge(fragment.getString(R.string.text_erreur), "#F44336");
                    fragment.serverSpeedText.setText(fragment.getString(R.string.text_na));
                    fragment.authStatusText.setText(fragment.getString(R.string.text_echec));
                    fragment.networkStatusText.setText(fragment.currentNetworkLabel());
                    // This call is the only difference from mode 2.
                    fragment.showExpiryUnavailable();
                    return;
                }
                return;
        }
    }
}
