/*
 * Drives one queued SyncRequest through two steps, each run by a separate instance. then rechecks
 * premium and the mapping, then pulls the remote playlist through FilmDaoImpl, ending in a
 * Boolean. onComplete settles the request's completion with that Boolean, requeues the request
 * when premium was missing, or passes any other failure on.
 */
package app.sync3;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.albevo.wave_iptv.entity.PlaylistSyncMappingEntity;

import app.film.FilmDaoImpl;
import stalker.StalkerCallbackHandler;
import account.PremiumManager;

import java.util.concurrent.ExecutorService;

public final class SyncRequestContinuation implements OnCompleteListener, SuccessContinuation {
	public final PlaylistSyncManager2 manager;
	public final SyncRequest request;

	public SyncRequestContinuation(PlaylistSyncManager2 manager2, SyncRequest request2) {
		this.manager = manager2;
		this.request = request2;
	}

	@Override
	public void onComplete(Task result) {
		SyncRequest request = this.request;
		if (result.isSuccessful()) {
			// trySet calls do nothing on a source that is already settled; the cast requires the
			// chain to end in a Boolean.
			request.completion.trySetResult((Boolean) result.getResult());
		} else if (result.getException() instanceof CloudSyncPremiumException) {
			// Premium is unavailable; queue the request again for the next dispatch.
			synchronized (manager.pendingRequests) {
				manager.requestsToDispatch.put(request.userId + ":" + request.playlistId, request);
			}
			// While premium stays unavailable, dispatchPending returns at once, so the request
			// waits in requestsToDispatch and its completion stays open until a later dispatch.
			manager.dispatchPending();
		} else {
			Exception exc = result.getException();
			if (exc != null) {
				request.completion.trySetException(exc);
			} else {
				request.completion.trySetResult(false);
			}
		}
	}

	@Override
	public Task then(Object obj) {
		PlaylistSyncMappingEntity mapping = (PlaylistSyncMappingEntity) obj;
		SyncRequest request = this.request;
		long userId = request.userId;
		long playlistId = request.playlistId;
		PlaylistSyncManager2 manager = this.manager;
		// Premium is rechecked at run time; failing with this exception makes onComplete requeue
		// the request instead of failing it.
		if (!((PremiumManager) manager.authCheck.source).isAvailable()) {
			return Tasks.forException(new CloudSyncPremiumException());
		}
		// A missing mapping, a mapping for another user or playlist, or a blank uuid yields false
		// instead of an error.
		if (mapping != null && mapping.userId == userId && mapping.playlistId == playlistId) {
			String remoteUuid = mapping.remotePlaylistUuid;
			if (remoteUuid != null && !remoteUuid.trim().isEmpty()) {
				FilmDaoImpl filmDao = manager.remoteApi;
				String uuid = mapping.remotePlaylistUuid.trim();
				filmDao.getClass();
				String cleanCode = uuid.trim();
				ExecutorService executor = SyncExecutors.threadPool;
				return Tasks.call(executor, 
				     new androidx.media3.datasource.DispatchingCallable(filmDao, cleanCode, 16))
						.onSuccessTask(executor,
						         new PlaylistSyncContinuation(filmDao, userId, cleanCode, null))
						.onSuccessTask(new androidx.media3.exoplayer.dash.offline.DirectOrIoExecutor(0), new StalkerCallbackHandler(9));
			}
		}
		return Tasks.forResult(false);
	}
}
