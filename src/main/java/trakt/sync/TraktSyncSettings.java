/*
 * Holds a fixed snapshot of the Trakt connection and sync state; every field is final and set once
 * by the constructor, so reflecting a changed setting takes a new instance rather than an update.
 */
package trakt.sync;

/**
 * A profile's Trakt state as TraktSyncCache.loadState reads it from the preferences.
 */
public final class TraktSyncSettings {
    public final boolean connected;
    public final boolean autoSync;
    public final long lastSyncAt;
    public final String lastError;
    public final String username;
    public final String slug;

    public TraktSyncSettings(boolean connected, boolean autoSync, long lastSyncAt, String lastError,
                             String username, String slug) {
        this.connected = connected;
        this.autoSync = autoSync;
        this.lastSyncAt = lastSyncAt;
        this.lastError = lastError;
        this.username = username;
        this.slug = slug;
    }
}
