/*
 * Saves edited portal settings for an existing Stalker playlist. The stored playlist and its
 * config are loaded, and the form values are normalized into a draft config. fetchProfile must
 * succeed against the portal before the playlist row and the draft are written in one database
 * transaction. Afterwards the portal session for the playlist is stored or evicted, its catalog is
 * evicted, a sync is requested and success is signalled with a null messageEvent. Failures are
 * mapped to one of three localized error strings.
 */
package app.playlist;

import android.content.Context;

import androidx.lifecycle.LiveData;

import app.sync3.SyncManager;
import app.ui.DispatchTask;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.entity.StalkerConfigEntity;
import com.albevo.wave_iptv.viewmodels.EditStalkerPlaylistViewModel;
import com.albevo.wavetvplayer.R;

import lastSession.ActionCodes;

import stalker.CatalogRegistry;
import stalker.StalkerConfigException;
import stalker.StalkerPortalClient;
import stalker.StalkerSessions;
import stalker.StalkerUtils;

import app.core.AppUtils;

public final class SaveStalkerPlaylistTask implements Runnable {
    public final EditStalkerPlaylistViewModel viewModel;
    public final long playlistId;
    public final String portalUrl;
    public final String macAddress;
    public final String portalUsername;
    public final String portalPassword;
    public final String serialNumber;
    public final String deviceId;
    public final boolean sendDeviceId;
    public final String playlistName;

    public SaveStalkerPlaylistTask(EditStalkerPlaylistViewModel viewModel, long playlistId, String portalUrl, String macAddress, String portalUsername, String portalPassword, String serialNumber, String deviceId, boolean sendDeviceId, String playlistName) {
        this.viewModel = viewModel;
        this.playlistId = playlistId;
        this.portalUrl = portalUrl;
        this.macAddress = macAddress;
        this.portalUsername = portalUsername;
        this.portalPassword = portalPassword;
        this.serialNumber = serialNumber;
        this.deviceId = deviceId;
        this.sendDeviceId = sendDeviceId;
        this.playlistName = playlistName;
    }

    @Override
    public final void run() {
        long playlistId = this.playlistId;
        String portalUrl = this.portalUrl;
        String macAddress = this.macAddress;
        String portalUsername = this.portalUsername;
        String portalPassword = this.portalPassword;
        String serialNumber = this.serialNumber;
        String deviceId = this.deviceId;
        boolean sendDeviceId = this.sendDeviceId;
        String playlistName = this.playlistName;
        EditStalkerPlaylistViewModel viewModel = this.viewModel;
        androidx.lifecycle.MutableLiveData errorEvent = (androidx.lifecycle.MutableLiveData) viewModel.errorEvent;
        androidx.lifecycle.MutableLiveData loadingState = (androidx.lifecycle.MutableLiveData) viewModel.loadingState;
        Context context = viewModel.context;
        AppDatabase database = viewModel.database;

        try {
            PlaylistEntity playlist = database.playlistDao().findByKey(playlistId);
            StalkerConfigEntity originalConfig = database.stalkerConfigDao().findByUser(playlistId);
            // Both rows must exist and the playlist must be a Stalker one; otherwise a config
            // exception with code 1 goes to the error mapping below.
            if (playlist == null || originalConfig == null || !AppUtils.isStalkerPlaylist(playlist)) {
                throw new StalkerConfigException("Missing persisted Stalker configuration", null, 1);
            }

            StalkerConfigEntity draft = originalConfig.copy();
            // Validate the edited settings against the portal before anything is persisted
            draft.playlistId = 0L;
            draft.portalUrl = StalkerUtils.normalizePortalUrl(portalUrl);
            draft.macAddress = StalkerUtils.normalizeMac(macAddress);
            draft.portalUsername = EditStalkerPlaylistViewModel.trimToNull(portalUsername);
            draft.portalPassword = EditStalkerPlaylistViewModel.trimToNull(portalPassword);
            draft.serialNumber = EditStalkerPlaylistViewModel.trimToNull(serialNumber);
            draft.deviceId = EditStalkerPlaylistViewModel.trimToNull(deviceId);
            draft.sendDeviceId = sendDeviceId;
            draft.resolvedEndpoint = null;
            draft.updatedAt = System.currentTimeMillis();
            // The draft carries playlistId 0 during the portal check and gets the real id back
            // only after fetchProfile returns; a throw there skips every step that follows.
            StalkerPortalClient client = new StalkerPortalClient(draft, database.stalkerConfigDao());
            client.fetchProfile();
            draft.playlistId = playlistId;
            // The row switches to type "stalker", takes the normalized portal address as its
            // server and drops any username and password.
            playlist.setName(playlistName);
            playlist.setType("stalker");
            playlist.setServerUrl(draft.portalUrl);
            playlist.setUsername(null);
            playlist.setPassword(null);

            database.runInTransaction(new DispatchTask(viewModel, playlist, draft, playlistId, 20));
            // If the verified client cannot be saved as the playlist's session, any cached session
            // for that playlist is evicted instead.
            if (!StalkerSessions.saveConfig(context, playlistId, client)) {
                StalkerSessions.evict(playlistId);
            }

            // The catalog cache for the playlist is evicted after every successful save.
            CatalogRegistry.evict(playlistId);
            SyncManager.getInstance(context).requestSync(playlist.getUserOwnerId(), playlistId);
            loadingState.postValue(Boolean.FALSE);
            viewModel.messageEvent.postValue(null);
        } catch (StalkerConfigException e) {
            loadingState.postValue(Boolean.FALSE);
            // ordinalOf maps the exception code to a kind: 0 shows the configuration message, 2 or
            // 3 the authentication message, and any other kind the connection message.
            int errorKind = ActionCodes.ordinalOf(e.code);
            String message;
            if (errorKind != 0) {
                if (errorKind != 2 && errorKind != 3) {
                    message = context.getString(R.string.stalker_error_connection);
                } else {
                    message = context.getString(R.string.stalker_error_authentication);
                }
            } else {
                message = context.getString(R.string.stalker_error_configuration);
            }

            errorEvent.postValue(message);
        } catch (Exception e) {
            // Any other exception is reported as a connection error; each handled path also posts
            // false to loadingState.
            loadingState.postValue(Boolean.FALSE);
            errorEvent.postValue(context.getString(R.string.stalker_error_connection));
        }
    }
}
