package app.database.adapters;

/**
 * Mutable holder: strings start null and version and contentId start at 0.
 */
public final class SyncRowValues {
    public int version;

    public String userId;

    public String playlistId;

    public String path;

    public String dedupeKey;

    public String payload;

    public String accountId;

    public int contentId;

    public String title;

    public String imageUrl;

    public String providerImageUrl;

    public String epgImageUrl;

    public String logoSourceMode;

    public String secondaryText;
}
