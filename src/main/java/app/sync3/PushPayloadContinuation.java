/*
 * Continuation that turns a built ItemList into a pushPlaylists Firebase callable request. An
 * upstream failure is forwarded, wrapped as an IllegalStateException when the task holds no
 * exception. An empty or fully pruned list ends with an empty SyncQueueState. Otherwise hidden
 * entries are pruned and the options are assembled. Under IntegrationStore.LOCK, the parent is
 * re-checked, requireSubscription is called and the callable is invoked, with its result handed to
 * a SectionFetchTask on the service's executor.
 */
package app.sync3;

import android.content.Context;

import app.dao.SectionFetchTask;
import app.film.FilmDaoImpl;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.functions.FirebaseFunctions;
import integration.IntegrationStore;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;

public final class PushPayloadContinuation implements Continuation
{
	public final FilmDaoImpl syncService;
	public final String sessionId;
	public final long userId;
	public final boolean forceCreate;
	public final long lastSyncTime;
	public final long timestamp;
	
	public PushPayloadContinuation(FilmDaoImpl syncService, String sessionId, long userId, boolean forceCreate, Long lastSyncTime, long timestamp, long expectedPlaylistVersion)
	{
		this.syncService = syncService;
		this.sessionId = sessionId;
		this.userId = userId;
		this.forceCreate = forceCreate;
		this.lastSyncTime = timestamp;
		this.timestamp = expectedPlaylistVersion;
	}
	
	@Override
	public Object then(Task task) throws IOException
	{
		final FilmDaoImpl syncService = this.syncService;
		final String sessionId = this.sessionId;
		final long userId = this.userId;
		final boolean forceCreate = this.forceCreate;
		final long lastSyncTime = this.lastSyncTime;
		final long timestamp = this.timestamp;
		
		if(task.isSuccessful())
		{
			final ItemList result = (ItemList) task.getResult();
			if(result == null || result.playlists.isEmpty())
			{
				return Tasks.forResult(new SyncQueueState());
			}
			else
			{
				final int beforeCount = result.playlists.size();
				// Pruning changes result in place, so a list it empties also yields an empty
				// SyncQueueState.
				PlaylistSyncUtils.pruneHiddenEntries((Context) syncService.database, result);
				if(result.playlists.isEmpty())
				{
					return Tasks.forResult(new SyncQueueState());
				}
				
				final HashMap options = new HashMap();
				if(sessionId != null && !sessionId.trim().isEmpty())
				{
					options.put("sessionId", sessionId);
				}
				// A group name is sent only for a single-playlist push. One draft gives its
				// remotePlaylistUuid; two or more give null.
				final String groupName = result.playlists.size() == 1 ? ((PlaylistDraft) result.playlists.get(0)).remotePlaylistUuid : null;
				PlaylistSyncUtils.addSyncParams((Context) syncService.database, options, userId, groupName);
				// addSyncParams receives the options map, so the session id is read back after it
				// runs rather than taken from the argument.
				final String effectiveSessionId = (String) options.get("sessionId");
				
				options.put("payload", FilmDaoImpl.playlistsToMap(result));
				// The payload is marked as a delta and sent with group sync protocol version 1
				// plus client info.
				options.put("delta", true);
				options.put("groupSyncProtocolVersion", 1);
				FilmDaoImpl.putClientInfo(options, true);
				
				boolean hasGroupOverrides = false;
				final ArrayList parentGroups = result.playlists;
				final int parentGroupCount = parentGroups.size();
				int parentGroupIndex = 0;
				// groupSyncEnabled becomes true as soon as any non-null draft has a groupState.
				while (parentGroupIndex < parentGroupCount)
				{
					final Object parentGroupObject = parentGroups.get(parentGroupIndex);
					parentGroupIndex++;
					if (parentGroupObject != null && ((PlaylistDraft) parentGroupObject).groupState != null)
					{
						hasGroupOverrides = true;
						break;
					}
				}
				options.put("groupSyncEnabled", hasGroupOverrides);
				if(forceCreate)
				{
					// The create-if-missing flag is added only when forceCreate is set and is
					// never sent as false.
					options.put("groupSyncCreateIfMissing", true);
				}
				
				final Task pushResultTask;
				synchronized(IntegrationStore.LOCK)
				{
					// Rebuild the payload if the parent state is no longer valid for this user.
					if(result.parent != null && !result.parent.isValid((Context) syncService.database, userId))
					{
						// Pruning again can empty the list, which returns an empty SyncQueueState
						// before any call is made.
						PlaylistSyncUtils.pruneHiddenEntries((Context) syncService.database, result);
						if(result.playlists.isEmpty())
						{
							return Tasks.forResult(new SyncQueueState());
						}
						else
						{
							options.put("payload", FilmDaoImpl.playlistsToMap(result));
						}
					}
					
					PlaylistSyncUtils.requireSubscription((Context) syncService.database);
					if(options.containsKey("sessionId"))
					{
					}
					
					// The callable is invoked while the lock is held, so the validity check,
					// subscription check and call happen together relative to other holders of
					// IntegrationStore.LOCK.
					pushResultTask = ((FirebaseFunctions) syncService.functions).getHttpsCallable("pushPlaylists").call(options);
				}
				
				// SectionFetchTask receives the pruned result and the effective session id along
				// with the push response.
				return pushResultTask.continueWithTask(
						(ExecutorService) syncService.executor,
						new SectionFetchTask(syncService, userId, lastSyncTime, result, timestamp, effectiveSessionId));
			}
		}
		else
		{
			final Exception exception = task.getException();
			if(exception == null)
			{
				return Tasks.forException(new IllegalStateException("Unable to build payload"));
			}
			else
			{
				return Tasks.forException(exception);
			}
		}
	}
}
