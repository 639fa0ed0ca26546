/*
 * Runs one playlist-management action for the selected playlist, chosen by mode. Mode 0 counts
 * stored playlists and posts the count to the UI thread. Mode 1 and the default both start a
 * delete on the view model's executor, guarded by the syncing flag so only one delete starts at a
 * time. The default also drops the playlist from the in-memory list at once and refuses to delete
 * the last one. Mode 1 and the default call LiveData.setValue, which has to run on the main
 * thread.
 */
package app.epg3;

import android.os.SystemClock;

import app.playlist.PlaylistSelection;
import app.tasks.RunningTasks;
import com.albevo.wave_iptv.PlaylistManagementActivity;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.viewmodels.PlaylistManagementViewModel;
import com.albevo.wavetvplayer.R;

import java.util.ArrayList;

public final class PlaylistActionTask implements Runnable {

	public final int mode;
	public final PlaylistManagementActivity activity;
	public final PlaylistSelection item;

public PlaylistActionTask(PlaylistManagementActivity activity, PlaylistSelection item, int mode) {
		this.mode = mode;
this.activity = activity;
this.item = item;
}

@Override
public void run() {
		switch (mode) {
		case 0: {
PlaylistManagementActivity a = activity;
PlaylistSelection selection = item;
try {
// A missing dao reports zero; any exception while counting posts mode 4 of
// PlaylistManagementRunnable instead of the count. Both results reach the UI through
// runOnUiThread.
int remainingCount = a.playlistDao != null ? a.playlistDao.countAll() : 0;
a.runOnUiThread(new IntArgUiActionTask(a, selection, remainingCount, 6));
} catch (Exception ignored) {
a.runOnUiThread(new PlaylistManagementRunnable(a, 4));
}
return;
}
		case 1: {
			PlaylistManagementActivity a = activity;
		PlaylistSelection selection = item;
			PlaylistManagementViewModel management2viewModel = a.viewModel;
		PlaylistEntity playlist = selection.playlist;
		if (management2viewModel.destroyed) {
		break;
		}
		long playlistId = playlist.getPlaylistId();
		// compareAndSet claims the syncing flag atomically; if another delete already holds it,
		// only the in-progress message is shown and no task starts.
		if (!management2viewModel.syncing.compareAndSet(false, true)) {
		management2viewModel.statusLiveData.setValue(management2viewModel.getString(R.string.playlist_management_error_delete_in_progress));
		break;
		}
		management2viewModel.activeLiveData.setValue(Boolean.TRUE);
		management2viewModel.runOnExecutor(new app.playlist.PlaylistDeleteTask(management2viewModel, playlistId, playlist));
		break;
		}
		default: {
			PlaylistManagementActivity a = activity;
		PlaylistSelection selection = item;
			PlaylistManagementViewModel management2viewModel = a.viewModel;
		PlaylistEntity playlist = selection.playlist;
		if (management2viewModel.destroyed) {
		break;
		}
		long playlistId = playlist.getPlaylistId();
		boolean removedRef = false;
		// A playlist with a running task is left alone, with no message.
		if (RunningTasks.isRunning(playlistId)) {
		break;
		}
		if (!management2viewModel.syncing.compareAndSet(false, true)) {
		management2viewModel.statusLiveData.setValue(management2viewModel.getString(R.string.playlist_management_error_delete_in_progress));
		break;
		}
		// The flag was claimed just above, so it is released here before refusing to delete the
		// only remaining playlist.
		if (management2viewModel.playlistMap.size() <= 1) {
		management2viewModel.syncing.set(false);
		management2viewModel.statusLiveData.setValue(management2viewModel.getString(R.string.playlist_management_error_delete_last));
		break;
		}
		management2viewModel.activeLiveData.setValue(Boolean.TRUE);
		// Only positive ids get a start time recorded.
		if (playlistId > 0) {
		RunningTasks.startTimes.put(playlistId, SystemClock.elapsedRealtime());
		}
		management2viewModel.pendingTitles.remove(Long.valueOf(playlistId));
		management2viewModel.pendingUrls.remove(Long.valueOf(playlistId));
		management2viewModel.pendingFlags.remove(Long.valueOf(playlistId));
		management2viewModel.pendingIds.remove(playlistId);
		// orderedIds and playlistMap change together under listLock, so a reader holding the lock
		// never sees one updated without the other.
		synchronized (management2viewModel.listLock) {
		management2viewModel.orderedIds.remove(Long.valueOf(playlistId));
		removedRef = (PlaylistSelection) management2viewModel.playlistMap.remove(Long.valueOf(playlistId)) != null;
		}
		// The list is republished only if the map actually held this id; the copy is taken under
		// the lock and posted after it is released.
		if (removedRef) {
		ArrayList<PlaylistSelection> updated;
		synchronized (management2viewModel.listLock) {
		updated = management2viewModel.collectPlaylists();
		}
		management2viewModel.postPlaylists(updated);
		}
		// The delete task still runs when the map held no entry for the id.
		management2viewModel.runOnExecutor(new app.playlist.PlaylistDeleteTask(management2viewModel, playlist, playlistId));
		}
		}
}
}
