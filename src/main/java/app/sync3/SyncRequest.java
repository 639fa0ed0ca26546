/*
 * One queued user and playlist sync; its completion source supplies the Task that startSync shares
 * per key.
 */
package app.sync3;

import com.google.android.gms.tasks.TaskCompletionSource;

public final class SyncRequest {
	public final TaskCompletionSource completion = new TaskCompletionSource();
	public final long playlistId;
	public final long userId;

	public SyncRequest(long userId, long playlistId) {
		this.userId = userId;
		this.playlistId = playlistId;
	}
}
