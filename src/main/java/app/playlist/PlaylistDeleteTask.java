/*
 * Runs one of two playlist removal jobs, and the constructor used decides which. The (viewModel,
 * playlist, playlistId) form sets mode 0 and deletes a single playlist. The (viewModel,
 * playlistId, playlist) form sets mode 1 and resets the session when exactly one playlist is
 * stored. Results reach the UI only through postValue, so run may execute on a background thread.
 * Every exit path of both modes, including a rethrown Throwable, clears the view model's syncing
 * flag and posts false to activeLiveData, and a handled failure refreshes the playlist list and
 * posts an error string to statusLiveData.
 */
package app.playlist;

import android.app.Application;
import android.os.SystemClock;

import account.SessionManager;

import androidx.lifecycle.LiveData;

import app.sync3.GroupSyncScheduler;

import com.albevo.wave_iptv.dao.PlaylistDao;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.viewmodels.PlaylistManagementViewModel;
import com.albevo.wavetvplayer.R;

import deletion.SyncResult;

import java.util.concurrent.atomic.AtomicBoolean;

import app.tasks.RunningTasks;

public final class PlaylistDeleteTask implements Runnable {
    /**
     * 0 deletes one playlist; any other value runs the reset-only-playlist branch.
     */
    public final int mode;
    public final PlaylistManagementViewModel viewModel;
    public final long playlistId;
    public final PlaylistEntity playlist;

    public PlaylistDeleteTask(PlaylistManagementViewModel viewModel, long playlistId, PlaylistEntity playlist) {
        this.mode = 1;
        this.viewModel = viewModel;
        this.playlistId = playlistId;
        this.playlist = playlist;
    }

    public PlaylistDeleteTask(PlaylistManagementViewModel viewModel, PlaylistEntity playlist, long playlistId) {
        this.mode = 0;
        this.viewModel = viewModel;
        this.playlist = playlist;
        this.playlistId = playlistId;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                long playlistId = this.playlistId;
                PlaylistManagementViewModel viewModel = this.viewModel;
                androidx.lifecycle.MutableLiveData statusLiveData = (androidx.lifecycle.MutableLiveData) viewModel.statusLiveData;
                PlaylistDao playlistDao = viewModel.playlistDao;
                androidx.lifecycle.MutableLiveData activeLiveData = (androidx.lifecycle.MutableLiveData) viewModel.activeLiveData;
                AtomicBoolean syncing = viewModel.syncing;
                PlaylistEntity playlist = this.playlist;
                long userOwnerId = playlist.getUserOwnerId();
                String message;
                failed: {
                    try {
                        try {
                            long activePlaylistId = viewModel.sessionRepository.getActivePlaylistId();
                            // An owner must keep at least one playlist, so a delete when the owner
                            // has one or none is refused with the delete-last message.
                            if (playlistDao.findByUser(userOwnerId).size() <= 1) {
                                message = viewModel.getString(R.string.playlist_management_error_delete_last);
                                break failed;
                            }

                            SyncResult syncResult = viewModel.syncDeps.deletePlaylist(activePlaylistId, playlist);
                            // Deleting the active playlist switches the session to the next one
                            if (activePlaylistId == playlistId) {
                                SystemClock.elapsedRealtime();
                                long nextPlaylistId = syncResult.nextPlaylistId;
                                // A next id of -1 means no replacement was returned, and the
                                // session is then left as it is.
                                if (nextPlaylistId != -1L) {
                                    long ownerId = playlist.getUserOwnerId();
                                    Application application = viewModel.getApplication();
                                    // The next playlist is queued for sync before the session
                                    // switch; if the switch fails, the thrown exception lands in
                                    // the catch below and the delete is reported as failed.
                                    GroupSyncScheduler.enqueueSync(application, ownerId, nextPlaylistId);
                                    if (!viewModel.sessionRepository.switchSession(playlist.getUserOwnerId(), nextPlaylistId, false)) {
                                        throw new IllegalStateException("Unable to sync next active playlist after deletion");
                                    }

                                    playlist.getUserOwnerId();
                                    viewModel.setActivePlaylist(nextPlaylistId);
                                }

                                SystemClock.elapsedRealtime();
                            }
                        } catch (Exception e) {
                            // If the playlist row survived the failed delete, a refresh of that
                            // playlist is scheduled, tagged with a restore reason.
                            if (playlistDao.findByKey(playlistId) != null) {
                                viewModel.settingsRepository.schedulePlaylistRefresh(userOwnerId, playlistId, null, "playlist_delete_failed_restore");
                            }

                            message = viewModel.getString(R.string.playlist_management_error_delete_failed);
                            break failed;
                        }
                    } catch (Throwable t) {
                        RunningTasks.tasks.remove(Long.valueOf(playlistId));
                        syncing.set(false);
                        activeLiveData.postValue(Boolean.FALSE);
                        throw t;
                    }

                    // On success the running-task entry is removed without refreshing the list or
                    // posting a status message.
                    RunningTasks.tasks.remove(Long.valueOf(playlistId));
                    syncing.set(false);
                    activeLiveData.postValue(Boolean.FALSE);
                    return;
                }

                // Reached only through break failed, and message is set before each of those
                // breaks.
                RunningTasks.tasks.remove(Long.valueOf(playlistId));
                viewModel.refreshPlaylists();
                if (message != null) {
                    statusLiveData.postValue(message);
                }

                syncing.set(false);
                activeLiveData.postValue(Boolean.FALSE);
                return;
            }
            default: {
                long playlistId = this.playlistId;
                PlaylistEntity playlist = this.playlist;
                PlaylistManagementViewModel viewModel = this.viewModel;
                androidx.lifecycle.MutableLiveData statusLiveData = (androidx.lifecycle.MutableLiveData) viewModel.statusLiveData;
                PlaylistDao playlistDao = viewModel.playlistDao;
                androidx.lifecycle.MutableLiveData activeLiveData = (androidx.lifecycle.MutableLiveData) viewModel.activeLiveData;
                AtomicBoolean syncing = viewModel.syncing;
                String message;
                failed: {
                    try {
                        try {
                            // The reset runs only when exactly one playlist exists in total; any
                            // other count, including zero, is reported as a delete failure.
                            if (playlistDao.countAll() != 1) {
                                message = viewModel.getString(R.string.playlist_management_error_delete_failed);
                                break failed;
                            }

                            // After all synced data is reset, the active user and the active
                            // playlist are cleared to -1 and the stored sync session id is
                            // removed, before clearAll runs.
                            viewModel.syncDeps.resetAll();
                            SessionManager sessionRepository = viewModel.sessionRepository;
                            sessionRepository.setActiveUserId(-1L, false);
                            sessionRepository.setActivePlaylistId(-1L, false);
                            sessionRepository.prefs.edit().remove("syncSessionId").apply();
                            viewModel.clearAll();
                        } catch (Exception e) {
                            // The same restore as in mode 0, tagged with the reset reason and
                            // keyed by the playlist's owner.
                            if (playlistDao.findByKey(playlistId) != null) {
                                viewModel.settingsRepository.schedulePlaylistRefresh(playlist.getUserOwnerId(), playlistId, null, "reset_only_playlist_failed_restore");
                            }

                            message = viewModel.getString(R.string.playlist_management_error_delete_failed);
                            break failed;
                        }
                    } catch (Throwable t) {
                        viewModel.refreshPlaylists();
                        syncing.set(false);
                        activeLiveData.postValue(Boolean.FALSE);
                        throw t;
                    }

                    // Success signals the UI through eventLiveData with a null value; unlike mode
                    // 0, this branch never touches RunningTasks.
                    viewModel.eventLiveData.postValue(null);
                    syncing.set(false);
                    activeLiveData.postValue(Boolean.FALSE);
                    return;
                }

                viewModel.refreshPlaylists();
                if (message != null) {
                    statusLiveData.postValue(message);
                }

                syncing.set(false);
                activeLiveData.postValue(Boolean.FALSE);
                return;
            }
        }
    }
}
