/*
 * Saves an edited playlist and reports the outcome through postValue. It rereads the stored row
 * and compares it with the form input to derive change flags for name, type, URLs, credentials,
 * server and EPG address. In edit mode it re-authenticates when the chosen server URL is not known
 * to work. The flags decide how much syncRepository rewrites, which EPG source is saved and
 * whether a sync is requested, and the playlist task is rerun when this is the active playlist.
 * Any exception ends in a generic save error, with isLoading and status both posted false.
 */
package app.playlist;

import android.content.Context;
import android.text.TextUtils;

import app.sync3.SyncManager;

import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.viewmodels.EditPlaylistViewModel;
import com.albevo.wavetvplayer.R;

import java.util.ArrayList;
import java.util.List;

import app.core.PlaylistAuthCache;
import app.core.PlaylistUtils;

public final class SavePlaylistTask implements Runnable {
    public final EditPlaylistViewModel viewModel;
    /**
     * True saves the playlist as type "id" with username and password; false saves it as "M3U"
     * with both cleared to null.
     */
    public final boolean editMode;
    public final String username;
    public final String password;
    public final List urls;
    public final String epgUrl;
    public final StringPair credentials;
    public final Boolean epgOverride;
    public final String serverUrl;
    public final String playlistName;

    public SavePlaylistTask(EditPlaylistViewModel viewModel, boolean editMode, String username, String password, List urls, String epgUrl, StringPair credentials, Boolean epgOverride, String serverUrl, String playlistName) {
        this.viewModel = viewModel;
        this.editMode = editMode;
        this.username = username;
        this.password = password;
        this.urls = urls;
        this.epgUrl = epgUrl;
        this.credentials = credentials;
        this.epgOverride = epgOverride;
        this.serverUrl = serverUrl;
        this.playlistName = playlistName;
    }

    @Override
    public final void run() {
        EditPlaylistViewModel viewModel = this.viewModel;
        boolean editMode = this.editMode;
        String username = this.username;
        String password = this.password;
        List urls = this.urls;
        String epgUrl = this.epgUrl;
        StringPair credentials = this.credentials;
        Boolean epgOverride = this.epgOverride;
        String serverUrl = this.serverUrl;
        String playlistName = this.playlistName;

        try {
            PlaylistEntity originalPlaylist = viewModel.playlist;
            if (originalPlaylist == null) {
                Context context = viewModel.getApplication();
                String message = context.getString(R.string.error_playlist_originale_non_chargee);
                throw new IllegalStateException(message);
            }

            // Comparisons use the row as currently stored rather than the view model's playlist
            // object, and a missing row fails the save.
            PlaylistEntity dbBacked = viewModel.playlistDao.findByKey(originalPlaylist.getPlaylistId());
            if (dbBacked == null) {
                Context context = viewModel.getApplication();
                String message = context.getString(R.string.error_playlist_originale_non_chargee);
                throw new IllegalStateException(message);
            }

            List previousUrls = viewModel.syncRepository.getServerUrls(dbBacked.getPlaylistId());
            ArrayList previousEpgSources = viewModel.playlistRepository.getEpgSources(dbBacked.getUserOwnerId(), dbBacked.getPlaylistId(), dbBacked.getEpgUrl());
            String m3uType = "M3U";
            String newType;
            if (editMode) {
                newType = "id";
            } else {
                newType = "M3U";
            }

            // The stored type counts as "id" when trimToNull of it equals "id" ignoring case, and
            // as "M3U" otherwise, including null. Example: a stored "Id" with editMode true
            // compares "id" with "id", so sameType is true, while a stored "Id" with editMode
            // false compares "id" with "M3U", so it is false.
            boolean sameType = TextUtils.equals("id".equalsIgnoreCase(EditPlaylistViewModel.trimToNull(dbBacked.getType())) ? "id" : m3uType, newType);
            // Outside edit mode credentials never count as changed; in edit mode a type switch
            // alone is enough.
            boolean credentialsChanged = editMode
                    && (!sameType || !TextUtils.equals(dbBacked.getUsername(), username)
                            || !TextUtils.equals(dbBacked.getPassword(), password));

            boolean urlsChanged;
            if (editMode) {
                ArrayList previousPaths = EditPlaylistViewModel.copyToArrayList(previousUrls);
                ArrayList newPaths = EditPlaylistViewModel.copyToArrayList(urls);
                // The lists are compared by position, not as sets, and the loop stops at the first
                // mismatch.
                urlsChanged = previousPaths.size() != newPaths.size();
                for (int index = 0; !urlsChanged && index < previousPaths.size(); index++) {
                    if (!PlaylistUtils.isSameUrl((String) previousPaths.get(index), (String) newPaths.get(index))) {
                        urlsChanged = true;
                    }
                }
            } else {
                // For M3U, any non-empty stored server URL list marks the URLs as changed, so the
                // save takes the update path that passes flags.
                urlsChanged = !previousUrls.isEmpty();
            }

            String previousServer = PlaylistUtils.normalizeServerUrl(dbBacked.getServerUrl());
            String inputServer = PlaylistUtils.normalizeServerUrl(viewModel.serverUrlInput.getValue());
            String selectedUrl;
            if (editMode) {
                if (!sameType) {
                    // A type switch ignores earlier choices and starts from the first entered URL;
                    // an empty list makes get(0) throw, which ends in the generic save error.
                    selectedUrl = (String) urls.get(0);
                } else {
                    selectedUrl = EditPlaylistViewModel.findMatchingUrl(inputServer, urls);
                }
            } else {
                selectedUrl = null;
            }

            // If the entered server matches none of the URLs, the previously stored server is
            // tried next.
            if (editMode && selectedUrl == null && sameType) {
                selectedUrl = EditPlaylistViewModel.findMatchingUrl(previousServer, urls);
            }

            // A URL picked from the list but absent from the stored URLs has not been verified
            // before, so it forces the check below.
            boolean selectionInvalid = editMode && selectedUrl != null && EditPlaylistViewModel.findMatchingUrl(selectedUrl, previousUrls) == null;

            // Re-authenticate when credentials, type or the chosen URL are not known to work
            if (editMode && (credentialsChanged || selectedUrl == null || selectionInvalid)) {
                // The selected URL is moved to the front so it is tried first; if none is
                // reachable, the stored playlist is left untouched and a credentials error is
                // posted, but no status value.
                selectedUrl = EditPlaylistViewModel.findReachableUrl(EditPlaylistViewModel.moveMatchingFirst(selectedUrl, urls), username, password);
                if (selectedUrl == null) {
                    Context context = viewModel.getApplication();
                    viewModel.credentialsError.postValue(context.getString(R.string.error_echec_authentification_id_edit));
                    viewModel.isLoading.postValue(Boolean.FALSE);
                    return;
                }
            }

            String newUsername;
            if (editMode) {
                newUsername = username;
            } else {
                newUsername = null;
            }

            String newPassword;
            if (editMode) {
                newPassword = password;
            } else {
                newPassword = null;
            }

            // The EPG address is resolved here. With credentials and override TRUE it becomes
            // null. With credentials and override FALSE it is trimmed or null. Otherwise it
            // becomes null when empty, or when it equals pendingServerUrl and skipUrlCheck is off,
            // and is kept as typed in every other case.
            boolean epgUnchanged = !viewModel.skipUrlCheck && TextUtils.equals(epgUrl, viewModel.pendingServerUrl);
            if (credentials == null || !Boolean.TRUE.equals(epgOverride)) {
                if (credentials != null && Boolean.FALSE.equals(epgOverride)) {
                    epgUrl = EditPlaylistViewModel.trimToNull(epgUrl);
                } else if (epgUrl.isEmpty() || epgUnchanged) {
                    epgUrl = null;
                }
            } else {
                epgUrl = null;
            }

            // In edit mode the stored server is the selected URL, falling back to the first entry;
            // otherwise the passed serverUrl is kept.
            if (editMode) {
                if (selectedUrl != null) {
                    serverUrl = selectedUrl;
                } else {
                    serverUrl = (String) urls.get(0);
                }
            }

            boolean epgSame = TextUtils.equals(dbBacked.getEpgUrl(), epgUrl);
            boolean metadataChanged = !(TextUtils.equals(dbBacked.getName(), playlistName)
                    && sameType
                    && TextUtils.equals(dbBacked.getServerUrl(), serverUrl)
                    && TextUtils.equals(dbBacked.getUsername(), newUsername)
                    && TextUtils.equals(dbBacked.getPassword(), newPassword)
                    && epgSame);
            boolean authChanged;
            if (TextUtils.equals(dbBacked.getUsername(), newUsername) && TextUtils.equals(dbBacked.getPassword(), newPassword)) {
                authChanged = false;
            } else {
                authChanged = true;
            }

            boolean serverChanged;
            // serverChanged can be true only outside edit mode.
            if (!editMode && !TextUtils.equals(dbBacked.getServerUrl(), serverUrl)) {
                serverChanged = true;
            } else {
                serverChanged = false;
            }

            PlaylistEntity entity = EditPlaylistViewModel.copyPlaylist(dbBacked);
            entity.setName(playlistName);
            entity.setType(newType);
            entity.setServerUrl(serverUrl);
            entity.setUsername(newUsername);
            entity.setPassword(newPassword);
            entity.setEpgUrl(epgUrl);
            // No change only updates the row and the auth cache. A metadata-only change saves URLs
            // with all flags false. URL, auth or server changes pass those flags to updatePlaylistUrls.
            if (!metadataChanged && !urlsChanged) {
                viewModel.syncRepository.updatePlaylist(entity);
                PlaylistAuthCache.cachePlaylist(entity);
            } else if (!urlsChanged && !authChanged && !serverChanged) {
                viewModel.syncRepository.updatePlaylistUrls(entity, urls, selectedUrl, false, false, false, Long.MIN_VALUE, null);
            } else {
                viewModel.syncRepository.updatePlaylistUrls(entity, urls, selectedUrl, urlsChanged || serverChanged, authChanged, false, Long.MIN_VALUE, null);
            }

            boolean statusOverrideIsCleared = credentials != null && Boolean.FALSE.equals(epgOverride);
            // A generated XMLTV address replaces the EPG only in edit mode, and only when the EPG
            // field was left at its pending value, the override was not cleared, and the
            // credentials, URLs or type changed.
            boolean buildUrl = editMode && epgUnchanged && !statusOverrideIsCleared && (credentialsChanged || urlsChanged || !sameType);
            // skipUrlCheck takes precedence, so the resolved epgUrl is saved as primary even when
            // buildUrl is true.
            if (viewModel.skipUrlCheck) {
                viewModel.savePrimaryUrl(entity, previousEpgSources, epgUrl);
            } else if (buildUrl) {
                viewModel.savePrimaryUrl(entity, previousEpgSources, PlaylistUtils.buildXmltvUrl(serverUrl, username, password));
            } else {
                viewModel.playlistRepository.saveEpgUrl(entity.getUserOwnerId(), entity.getPlaylistId(), entity.getEpgUrl());
            }

            // A sync is requested only when a stored field of the row or the URL list changed.
            if (metadataChanged || urlsChanged) {
                Context context = viewModel.getApplication();
                SyncManager.getInstance(context.getApplicationContext()).requestSync(entity.getUserOwnerId(), entity.getPlaylistId());
            }

            if (entity.getPlaylistId() == viewModel.settings.getActivePlaylistId()) {
                viewModel.settings.runPlaylistTask(entity.getPlaylistId());
            }

            viewModel.isLoading.postValue(Boolean.FALSE);
            viewModel.status.postValue(Boolean.TRUE);
        } catch (Exception e) {
            Context context = viewModel.getApplication();
            viewModel.credentialsError.postValue(context.getString(R.string.error_erreur_lors_de_la_sauvegarde_de_la_playlist));
            Boolean failed = Boolean.FALSE;
            viewModel.isLoading.postValue(failed);
            viewModel.status.postValue(failed);
        }
    }
}
