/*
 * Success continuation that starts FilmDaoImpl.pullPlaylistSync for its stored playlist and user,
 * passing forceRefresh and null as the first argument.
 */
package app.sync3;

import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;

import app.film.FilmDaoImpl;

public final class PlaylistRefreshContinuation implements SuccessContinuation {
	public final boolean forceRefresh;
	public final long playlistId;
	public final SyncManager owner;
	public final long userId;

	public PlaylistRefreshContinuation(SyncManager syncManager, long playlistId, long userId,
	                                   boolean forceRefresh) {
		owner = syncManager;
		this.playlistId = playlistId;
		this.userId = userId;
		this.forceRefresh = forceRefresh;
	}

	@Override
	public final Task then(Object obj) {
		// The previous result must be a SyncSnapshot or null, or the cast throws; its value is not
		// used otherwise.
		SyncSnapshot snapshot = (SyncSnapshot) obj;
		FilmDaoImpl dao = owner.filmDao;
		return dao.pullPlaylistSync(null, playlistId, Long.valueOf(
				userId), forceRefresh, false);
	}
}
