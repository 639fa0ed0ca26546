/*
 * Coordinates cloud sync of playlists so that callers asking for the same user and playlist pair
 * share one pending Task. startSync registers a SyncRequest under a "userId:playlistId" key and
 * queues it. dispatchPending runs only while PremiumManager reports availability; it drains the
 * queue onto the executor, where SyncRequestContinuation looks up the mapping, pulls the remote
 * playlist and settles the request. Both maps are guarded by the pendingRequests monitor.
 */
package app.sync3;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import app.epg3.CallbackDispatcher;
import app.content.PlaylistSyncRepository;
import app.film.FilmDaoImpl;
import app.onboarding.callbacks.FlagSupplier;
import app.history.WatchHistorySync;
import account.PremiumManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Objects;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

import app.core.DispatchTask;

public final class PlaylistSyncManager2 {

	/**
	 * Volatile so that the double-checked locking in getInstance publishes a fully built manager.
	 */
	public static volatile PlaylistSyncManager2 instance;
	/**
	 * Maps the "userId:playlistId" key to the Task that callers receive. Its monitor also guards
	 * requestsToDispatch.
	 */
	public final HashMap pendingRequests = new HashMap();
	/**
	 * Holds requests that are registered but not yet handed to the executor; they stay here while
	 * premium is unavailable.
	 */
	public final HashMap requestsToDispatch = new HashMap();

	public final Executor executor;
	public final PlaylistSyncRepository mappingStore;
	public final FilmDaoImpl remoteApi;
	/**
	 * Its source is the PremiumManager. dispatchPending and SyncRequestContinuation cast it to
	 * check availability.
	 */
	public final FlagSupplier authCheck;

	public PlaylistSyncManager2(Executor executor, PlaylistSyncRepository mappingStore,
			FilmDaoImpl remoteApi, FlagSupplier authCheck) {
		this.executor = executor;
		this.mappingStore = mappingStore;
		this.remoteApi = remoteApi;
		this.authCheck = authCheck;
	}

	public static PlaylistSyncManager2 getInstance(Context context) {
		if (instance == null) {
			synchronized (PlaylistSyncManager2.class) {
				if (instance == null) {
					Context appContext = context.getApplicationContext();
					PremiumManager premiumManager = PremiumManager.getInstance(appContext);
					ExecutorService executor = SyncExecutors.threadPool;
					PlaylistSyncRepository mappingStore = new PlaylistSyncRepository(appContext);
					FilmDaoImpl remoteApi = new FilmDaoImpl(appContext);

					Objects.requireNonNull(premiumManager);

					PlaylistSyncManager2 manager = new PlaylistSyncManager2(executor, mappingStore,
							remoteApi, new FlagSupplier(premiumManager, 7));
					instance = manager;
					(new Handler(Looper.getMainLooper())).post(new DispatchTask(premiumManager, manager,
							14));
					// When premium is already available, the refresh below is skipped. Otherwise a
					// device with redeemed access triggers refreshPremium.
					if (premiumManager.isAvailable()) {
						return instance;
					}
					WatchHistorySync watchHistory = premiumManager.getDevice();
					if (watchHistory != null && premiumManager.hasRedeemedAccess(watchHistory)) {
						premiumManager.refreshPremium(null, false);
					}
				}
			}
		}
		return instance;
	}

	public final Task getSyncTask(long userId, long playlistId) {
		Task pending;
		synchronized (pendingRequests) {
			pending = (Task) pendingRequests.get(userId + ":" + playlistId);
		}
		// With no pending task, a new sync starts. With one, a fresh startSync for the same pair
		// runs after it ends, whether it succeeded or failed.
		if (pending == null) {
			return startSync(userId, playlistId);
		}
		return pending.continueWithTask(executor, new SyncAllPlaylistsContinuation(
				this, userId, playlistId));
	}

	public final Task startSync(long userId, long playlistId) {
		// Ids of zero or below resolve to false at once and register nothing.
		if (userId <= 0 || playlistId <= 0) {
			return Tasks.forResult(false);
		}
		String key = userId + ":" + playlistId;
		synchronized (pendingRequests) {
			Task existing = (Task) pendingRequests.get(key);
			// Example: userId 12 and playlistId 5 give key "12:5". A second call with those ids
			// gets the same Task while that entry remains.
			if (existing == null) {
				SyncRequest request = new SyncRequest(userId, playlistId);
				Task task = request.completion.getTask();
				pendingRequests.put(key, task);
				requestsToDispatch.put(key, request);
				task.addOnCompleteListener(new androidx.media3.exoplayer.dash.offline.DirectOrIoExecutor(0),
						new CallbackDispatcher(this, key, 26));
				// This call runs while the monitor is held. Java monitors are reentrant, so
				// dispatchPending takes the same lock again without blocking.
				dispatchPending();
				return task;
			}
			return existing;
		}
	}

	public final void dispatchPending() {
		// Without premium the queue is left untouched, so the requests wait for a later call.
		if (!((PremiumManager) authCheck.source).isAvailable()) {
			return;
		}
		ArrayList requests;
		synchronized (pendingRequests) {
			// The queue is copied and cleared under the lock, so each request is dispatched once
			// and the executor work is scheduled outside the lock.
			requests = new ArrayList(requestsToDispatch.values());
			requestsToDispatch.clear();
		}
		Iterator iterator = requests.iterator();
		while (iterator.hasNext()) {
			SyncRequest request = (SyncRequest) iterator.next();
			// The callable must yield a PlaylistSyncMappingEntity or null for the success step.
			// The complete listener then settles the request's completion or requeues the request.
			Tasks.call(executor,
					new androidx.media3.datasource.DispatchingCallable(this, request, 15)).onSuccessTask(executor,
					           new SyncRequestContinuation(this, request))
					.addOnCompleteListener(new androidx.media3.exoplayer.dash.offline.DirectOrIoExecutor(0),
					           new SyncRequestContinuation(this, request));
		}
	}
}
