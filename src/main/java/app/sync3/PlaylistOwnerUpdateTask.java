/*
 * Links a local playlist to a remote playlist uuid, as a Callable whose Boolean result tells
 * whether the link was written. It rereads the playlist, refuses to replace a mapping bound to
 * another uuid, saves the mapping through PlaylistSyncRepository, then resets the group-sync state
 * when needed.
 */
package app.sync3;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.entity.GroupSyncStateEntity;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.entity.PlaylistSyncMappingEntity;

import app.content.PlaylistSyncRepository;

import java.util.concurrent.Callable;

public final class PlaylistOwnerUpdateTask implements Callable {
	public final boolean groupSyncEnabled;
	public final AppDatabase database;
	public final PlaylistSyncRepository syncStore;
	public final PlaylistEntity playlist;
	public final String remoteUuid;

	public PlaylistOwnerUpdateTask(AppDatabase appDatabase, PlaylistEntity playlistEntity, PlaylistSyncRepository playlistSyncStore, String remoteUuid, boolean groupSyncEnabled) {
		this.database = appDatabase;
		this.playlist = playlistEntity;
		this.syncStore = playlistSyncStore;
		this.remoteUuid = remoteUuid;
		this.groupSyncEnabled = groupSyncEnabled;
	}

	@Override
	public final Object call() {
		AppDatabase appDatabase = database;
		PlaylistEntity playlist = appDatabase.playlistDao().findByKey(this.playlist.playlistId);
		// The passed-in entity may be stale: a deleted playlist, or one that now has another
		// owner, yields false and nothing is written.
		if (playlist == null || playlist.userOwnerId != this.playlist.userOwnerId) {
			return false;
		}
		PlaylistSyncRepository store = syncStore;
		long playlistId = this.playlist.playlistId;
		PlaylistSyncMappingEntity mapping = store.playlistSyncDao.findMappingById(playlistId);
		String remoteUuid = this.remoteUuid;
		// A mapping bound to a different uuid is kept and the task fails; a mapping with the same
		// uuid is saved again.
		if (mapping != null && !remoteUuid.equals(mapping.remotePlaylistUuid)) {
			return false;
		}
		store.saveMapping(this.playlist.playlistId, this.playlist.userOwnerId, remoteUuid);
		GroupSyncStateEntity findState = appDatabase.groupSyncDao().findState(this.playlist.playlistId);
		// If group sync is disabled, or no state exists for this owner, an enabled, non-dirty
		// state is written; a matching existing state is kept.
		if (!groupSyncEnabled || findState == null || findState.userId != this.playlist.userOwnerId) {
			GroupSyncStateEntity entity = new GroupSyncStateEntity();
			entity.playlistId = this.playlist.playlistId;
			entity.userId = this.playlist.userOwnerId;
			entity.enabled = true;
			entity.dirty = false;
			appDatabase.groupSyncDao().saveState(entity);
		}
		return true;
	}
}
