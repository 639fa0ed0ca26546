/*
 * Observes two kinds of LiveData for SettingsActivity, picked by mode. Mode 0 receives a playlist
 * and either builds an XtreamApiClient from its server URL, username and password or clears any
 * client. Either way it keeps the activity's pendingPlaylist, the bound UpdateService's apiClient
 * and the general settings fragment in step. Any other mode receives a Boolean and toggles the
 * premium menu.
 */
package app.epg3;

import androidx.lifecycle.Observer;

import com.albevo.wave_iptv.SettingsActivity;
import com.albevo.wave_iptv.UpdateService;
import com.albevo.wave_iptv.entity.PlaylistEntity;

import app.ratings.XtreamApiClient;

public final class SettingsLiveDataObserver implements Observer {
    public final int mode;
    public final SettingsActivity activity;

    public SettingsLiveDataObserver(SettingsActivity settingsActivity, int i) {
        this.mode = i;
        this.activity = settingsActivity;
    }

    @Override
    public final void onChanged(Object obj) {
        switch (this.mode) {
            case 0:
                PlaylistEntity playlistEntity = (PlaylistEntity) obj;
                SettingsActivity activity = this.activity;
                if (playlistEntity != null) {
                    int value = SettingsActivity.SETTINGS_VERSION;
                    String serverUrl = playlistEntity.getServerUrl();
                    String username = playlistEntity.getUsername();
                    String password = playlistEntity.getPassword();
                    // A client is built only when all three credentials are non-null and
                    // non-empty; if any one is missing, the code takes the clearing path below,
                    // the same as for a null playlist.
                    if (serverUrl != null && !serverUrl.isEmpty() &&
                        username != null && !username.isEmpty() &&
                        password != null && !password.isEmpty()) {
                        try {
                            // pendingPlaylist is set before the service handoff, and the service
                            // gets the client only when it is bound and its instance is non-null.
                            XtreamApiClient client = activity.pendingPlaylist = new XtreamApiClient(serverUrl, username, password);
                            if (activity.serviceBound) {
                                UpdateService service = activity.updateService;
                                if (service != null) {
                                    service.apiClient = client;
                                }
                            }
                            activity.refreshGeneralFragment(true);
                        } catch (Exception e) {
                            activity.pendingPlaylist = null;
                            if (activity.serviceBound && activity.updateService != null) {
                                activity.updateService.apiClient = null;
                            }
                            activity.refreshGeneralFragment(false);
                        }
                    } else {
                        activity.pendingPlaylist = null;
                        if (activity.serviceBound && activity.updateService != null) {
                            activity.updateService.apiClient = null;
                        }
                        activity.refreshGeneralFragment(false);
                    }
                } else {
                    activity.pendingPlaylist = null;
                    if (activity.serviceBound && activity.updateService != null) {
                        activity.updateService.apiClient = null;
                    }
                    activity.refreshGeneralFragment(false);
                }
                break;
            default:
                Boolean active = (Boolean) obj;
                int reg = SettingsActivity.SETTINGS_VERSION;
                // A null value counts as false.
                boolean unlocked = active != null && active.booleanValue();
                this.activity.updatePremiumMenuVisibility(unlocked);
                break;
        }
    }
}
