/*
 * IllegalStateException thrown with the fixed message cloud_sync_verified_premium_required.
 */
package app.sync3;

public final class CloudSyncPremiumException extends IllegalStateException
{
	public CloudSyncPremiumException()
	{
		super("cloud_sync_verified_premium_required");
	}
}
