package stalker;

/**
 * One episode of a Stalker series as PortalClient lists it: the cache key that identifies it, the
 * portal series id, the play command, title, season and episode numbers, the number the portal
 * expects as "series" in create_link, cover, description and container extension.
 */
public final class Episode {
    public final String episodeId;
    public final String providerId;
    public final String command;
    public final String title;
    public final int seasonNumber;
    public final int episodeNumber;
    public final int seriesNumber;
    public final String coverUrl;
    public final String description;
    public final String containerExt;

    public Episode(String episodeId, String providerId, String command, String title, int seasonNumber,
                   int episodeNumber, int seriesNumber, String coverUrl, String description, String containerExt) {
        this.episodeId = episodeId;
        this.providerId = providerId;
        this.command = command;
        this.title = title;
        this.seasonNumber = seasonNumber;
        this.episodeNumber = episodeNumber;
        this.seriesNumber = seriesNumber;
        this.coverUrl = coverUrl;
        this.description = description;
        this.containerExt = containerExt;
    }
}
