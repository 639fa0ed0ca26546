package app.ratings;

/**
 * One episode's entry of a cached season (RequestParams.headers, keyed by episode number). An
 * empty text means "no value"; runtimeMinutes is 0 when unknown.
 */
public final class EpisodeUpdate {
    public String title;
    public String imageUrl;
    public String plot;
    public String airDate;
    public int runtimeMinutes;
}
