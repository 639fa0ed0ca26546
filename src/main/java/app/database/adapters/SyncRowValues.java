package app.database.adapters;

/**
 * Mutable holder: strings start null and version starts at 0.
 */
public final class SyncRowValues {
    public int version;

    public String userId;

    public String playlistId;

    public String path;

    public String dedupeKey;

    public String payload;

    public String accountId;
}
