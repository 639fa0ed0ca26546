/*
 * Immutable value holding a program id, a provider key and three boolean flags (enabled, active,
 * pending), all stored exactly as passed to the constructor.
 */
package app.watchnext;

public final class WatchNextRecord {
    public final long programId;
    public final String providerKey;
    public final boolean enabled;
    public final boolean active;
    public final boolean pending;

    public WatchNextRecord(long programId, String providerKey, boolean enabled, boolean active, boolean pending) {
        this.programId = programId;
        this.providerKey = providerKey;
        this.enabled = enabled;
        this.active = active;
        this.pending = pending;
    }
}
