/*
 * Runnable that carries one step of a PlaylistSyncManager session, chosen by kind and tied to the
 * session id passed as itemId. Kinds 1 to 3 first check isCurrentSession, so a step left from a
 * superseded session does nothing. Kind 0 calls tryLaunch and the default calls attemptLaunch.
 * Kind 1 unregisters lifecycle callbacks after a stop, kind 2 runs a retry, and kind 3 performs
 * the link check, scheduling a backoff when a precondition fails.
 */
package app.sync3;

import android.content.Context;
import android.text.TextUtils;

import app.core.DatabaseLocks;
import app.core.StringUtils;
import app.util.AppUtils;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import playlistui.ViewFader;

public final class DeferredSessionAction implements Runnable
{
	public final int kind;
	public final PlaylistSyncManager service;
	public final int itemId;
	
	public DeferredSessionAction(PlaylistSyncManager service, int itemId, int kind)
	{
		this.kind = kind;
		this.service = service;
		this.itemId = itemId;
	}
	
	@Override
	public void run()
	{
		switch(kind)
		{
			case 0:
				this.service.tryLaunch(this.itemId);
				break;
			case 1:
				
				
				
				{
					PlaylistSyncManager service = this.service;
					int itemId = this.itemId;
					
					// A break inside the synchronized block leaves the switch and releases the
					// lock.
					synchronized(service.lock)
					{
						if(!service.isCurrentSession(itemId))
						{
							
							break;
						}
						else if(service.stopped.get())
						{
							// compareAndSet lets only one caller unregister the callbacks. A
							// failure from unregistering is ignored.
							if(service.started.compareAndSet(true, false))
							{
								try
								{
									service.app.unregisterActivityLifecycleCallbacks(service);
								}
								catch(RuntimeException ignored)
								{
								}
							}
						}
					}
				}
				
				
				
				break;
			case 2:
				
				
				
				{
					final PlaylistSyncManager service = this.service;
					final int itemId = this.itemId;
					
					synchronized(service.lock)
					{
						if(!service.isCurrentSession(itemId))
						{
							
							break;
						}
						
						// The pending-retry flag is cleared under the lock even when the session
						// then turns out to be stopped.
						service.retryPending.set(false);
						
						if(service.stopped.get())
						{
							
							break;
						}
					}
					
					// The launch runs outside the lock. A pending link selects attemptLaunch;
					// otherwise tryLaunch is called.
					if(service.pendingLink != null)
					{
						service.attemptLaunch(itemId);
					}
					else
					{
						service.tryLaunch(itemId);
					}
				}
				
				
				
				break;
			case 3:
				
				
				
				{
					final PlaylistSyncManager service = this.service;
					final int itemId = this.itemId;
					final Context appContext = service.appContext;
					
					if(service.isCurrentSession(itemId))
					{
						try
						{
							// Unmet conditions end differently: no network, or sync not allowed,
							// schedules a backoff, while an invalid app signature completes the
							// session.
							if(!service.isNetworkAvailable())
							{
								service.scheduleBackoff(itemId);
							}
							else
							{
								if(AppUtils.isAppSignatureValid(appContext))
								{
									if(PlaylistSyncManager.isSyncAllowed())
									{
										final PlaylistLinkStore linkStore;
										final ViewFader linkRecord;
										final String playlistToken;
										// The read lock is held only while the stored link state is loaded.
										try
										{
											// When the restore step fails, this path breaks out,
											// and the finally block still releases the read lock.
											if(!PlaylistSyncUtils.finishPendingRestore(appContext))
											{
												service.scheduleBackoff(itemId);
												break;
											}
											linkStore = new PlaylistLinkStore(appContext, 1);
											linkRecord = linkStore.getJobState();
											playlistToken = StringUtils.normalizeMacAddress(StringUtils.getSavedMacAddress(appContext));
										}
										finally
										{
											DatabaseLocks.releaseReadLock();
										}
										
										// A stored link record starts a link check. With no record
										// and no saved token, the session completes. Otherwise the
										// token is looked up remotely, with success and failure
										// handled on PlaylistSyncManager.EXECUTOR.
										if(linkRecord != null)
										{
											service.startLinkCheck(itemId, linkRecord, linkStore);
										}
										else if(TextUtils.isEmpty(playlistToken))
										{
											service.completeIfCurrent(itemId);
										}
										else
										{
											final Task lookupTask = Tasks.call(EntitlementClient.executor, new RemoteQueryTask(service.repository, playlistToken, 2));
											lookupTask
												.addOnSuccessListener(PlaylistSyncManager.EXECUTOR, new androidx.media3.exoplayer.analytics.ActivationPollListener(service, itemId, playlistToken, linkStore, 4))
												.addOnFailureListener(PlaylistSyncManager.EXECUTOR, new FailureRetry(service, itemId, 1));
										}
									}
									else
									{
										service.scheduleBackoff(itemId);
									}
								}
								else
								{
									service.completeIfCurrent(itemId);
								}
							}
						}
						catch(Exception e)
						{
							// An exception leads to a backoff only if the session is still
							// current.
							if(service.isCurrentSession(itemId))
							{
								service.scheduleBackoff(itemId);
							}
						}
					}
				}
				
				
				
				break;
			default:
				this.service.attemptLaunch(this.itemId);
				break;
		}
	}
}
