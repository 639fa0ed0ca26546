/*
 * Mutable record of sync revision, credentials, retry count, last error and flags.
 */
package app.content;

public final class CloudSyncState {
    public long revision;
    public String accessCode;
    public String ownerUid;
    public int retryCount;
    public boolean enabled;
    public String lastError;
    public boolean pending;
}
