/*
 * Runs one of two view-model jobs, picked by mode. Mode 0 reloads playlists: it reads the
 * playlists, the user and the sync mappings, builds a PlaylistSelection for each playlist it
 * keeps, swaps them into the shared indexes, posts the list and queues a follow-up DispatchTask
 * per playlist. Any other mode activates a playlist: it enqueues a group sync and, for the active
 * ungrouped user, updates the stored and in-memory active playlist. Both jobs report failure
 * through statusLiveData instead of throwing.
 */
package app.playlist;

import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.entity.PlaylistSyncMappingEntity;
import com.albevo.wave_iptv.entity.UserEntity;
import com.albevo.wave_iptv.viewmodels.PlaylistManagementViewModel;
import com.albevo.wavetvplayer.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;

import androidx.lifecycle.LiveData;

import app.sync3.GroupSyncScheduler;

import app.tasks.RunningTasks;

import app.core.DispatchTask;

public final class PlaylistTask implements Runnable {
    /**
     * 0 selects the reload, and every other value, not just 1, selects activation.
     */
    public final int mode;
    /**
     * In both modes this value serves as a user id. It is passed to findByUser, findById and
     * findMappingsByUser, or compared with getActiveUserId.
     */
    public final long playlistId;
    public final long selectedId;
    public final PlaylistManagementViewModel viewModel;

    public PlaylistTask(PlaylistManagementViewModel viewModel, long playlistId, long selectedId, int mode) {
        this.mode = mode;
        this.viewModel = viewModel;
        this.playlistId = playlistId;
        this.selectedId = selectedId;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.mode) {
            case 0:
                PlaylistManagementViewModel playlistManagementViewModel = this.viewModel;
                long playlistId = this.playlistId;
                long selectedId = this.selectedId;
                try {
                    List<PlaylistEntity> playlists = playlistManagementViewModel.playlistDao.findByUser(playlistId);
                    HashSet hashSet = new HashSet();
                    ArrayList arrayList = new ArrayList();
                    HashMap hashMap = new HashMap();
                    ArrayList arrayList2 = new ArrayList();
                    UserEntity user = playlistManagementViewModel.userDao.findById(playlistId);
                    HashSet hashSet2 = new HashSet();
                    // The DAO result is cast to ArrayList; any other List type throws
                    // ClassCastException, which the outer catch turns into the load error status.
                    Iterator it = ((ArrayList) playlistManagementViewModel.urlRepository.playlistSyncDao.findMappingsByUser(playlistId)).iterator();
                    while (it.hasNext()) {
                        PlaylistSyncMappingEntity playlistSyncMappingEntity = (PlaylistSyncMappingEntity) it.next();
                        if (playlistSyncMappingEntity != null) {
                            String remoteUuid = playlistSyncMappingEntity.remotePlaylistUuid;
                            // Only a non-null remote UUID that is not blank after trim marks a
                            // playlist as synced, so "   " does not count.
                            if (remoteUuid != null && !remoteUuid.trim().isEmpty()) {
                                hashSet2.add(playlistSyncMappingEntity.playlistId);
                            }
                        }
                    }
                    Iterator<PlaylistEntity> it2 = playlists.iterator();
                    while (it2.hasNext()) {
                        PlaylistEntity next = it2.next();
                        // Playlists with a running task are left out of every collection built
                        // here, so they are missing from the posted list and from playlistMap.
                        if (!RunningTasks.contains(next.getPlaylistId())) {
                            hashSet.add(next.getPlaylistId());
                            // The selected flag is true only for the playlist whose id equals
                            // selectedId; for example, selectedId 5 marks only playlist 5. The two
                            // strings are fetched from resources again for each playlist.
                            PlaylistSelection playlistSelection = new PlaylistSelection(next, user, next.getPlaylistId() == selectedId, hashSet2.contains(next.getPlaylistId()), playlistManagementViewModel.getString(R.string.playlist_management_expiration_loading), playlistManagementViewModel.getString(R.string.text_na));
                            arrayList.add(playlistSelection);
                            hashMap.put(next.getPlaylistId(), playlistSelection);
                            arrayList2.add(Long.valueOf(next.getPlaylistId()));
                        }
                    }
                    // Both indexes are cleared and refilled under listLock, so readers holding
                    // the lock never see playlistMap and orderedIds out of step. orderedIds keeps the
                    // order returned by findByUser.
                    synchronized (playlistManagementViewModel.listLock) {
                        playlistManagementViewModel.playlistMap.clear();
                        playlistManagementViewModel.playlistMap.putAll(hashMap);
                        playlistManagementViewModel.orderedIds.clear();
                        playlistManagementViewModel.orderedIds.addAll(arrayList2);
                    }
                    // needsReload is cleared only after the new indexes are in place and before
                    // the list is posted.
                    playlistManagementViewModel.needsReload.set(false);
                    playlistManagementViewModel.removeFromCaches(hashSet);
                    playlistManagementViewModel.postPlaylists(new ArrayList(arrayList));
                    // This loop covers every playlist from findByUser, including those skipped above.
                    // Nothing is queued once the view model is destroyed, and a rejected submit is
                    // dropped without an error.
                    for (PlaylistEntity playlistEntity : playlists) {
                        // The task built with 17 becomes the argument of a second DispatchTask
                        // built with 18, and only that outer task is submitted.
                        DispatchTask dispatchTask = new DispatchTask(playlistManagementViewModel, playlistEntity, 17);
                        if (!playlistManagementViewModel.destroyed) {
                            try {
                                playlistManagementViewModel.ioExecutor.execute(new DispatchTask(playlistManagementViewModel, dispatchTask, 18));
                            } catch (RejectedExecutionException ignored) {
                            }
                        }
                    }
                    return;
                } catch (Exception e) {
                    playlistManagementViewModel.statusLiveData.postValue(playlistManagementViewModel.getString(R.string.playlist_management_error_load_playlists));
                    return;
                }
            default:
                PlaylistManagementViewModel playlistManagementViewModel2 = this.viewModel;
                long activePlaylistId = this.playlistId;
                long targetId = this.selectedId;
                // This cast runs before the try, so a LiveData that is not a MutableLiveData
                // throws here and skips the finally reset.
                androidx.lifecycle.MutableLiveData editingState = (androidx.lifecycle.MutableLiveData) playlistManagementViewModel2.editingLiveData;
                AtomicBoolean atomicBoolean = playlistManagementViewModel2.dirty;
                try {
                    // The sync is enqueued for every activation, before and regardless of the
                    // active-session check below.
                    GroupSyncScheduler.enqueueSync(playlistManagementViewModel2.getApplication(), activePlaylistId, targetId);
                    if (playlistManagementViewModel2.isUngrouped() && playlistManagementViewModel2.sessionRepository.getActiveUserId() == activePlaylistId) {
                        playlistManagementViewModel2.playlistDao.setActivePlaylist(activePlaylistId, targetId);
                        // The DAO write has already run by this point; a false result throws, and
                        // the catch then refreshes and posts the activation error.
                        if (!playlistManagementViewModel2.sessionRepository.switchSession(activePlaylistId, targetId, false)) {
                            throw new IllegalStateException("Unable to sync active playlist session state");
                        }
                        playlistManagementViewModel2.setActivePlaylist(targetId);
                    }
                    return;
                } catch (Exception e) {
                    playlistManagementViewModel2.refreshPlaylists();
                    playlistManagementViewModel2.statusLiveData.postValue(playlistManagementViewModel2.getString(R.string.playlist_management_error_activation_failed));
                    return;
                } finally {
                    atomicBoolean.set(false);
                    editingState.postValue(Boolean.FALSE);
                }
        }
    }
}
