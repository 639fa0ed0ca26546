/*
 * Holds a version number, a remote id string and a long timestamp as mutable fields.
 */
package app.database.adapters;

public final class SyncRecord {
    public long version;
    public String remoteId;
    public long timestamp;
}
