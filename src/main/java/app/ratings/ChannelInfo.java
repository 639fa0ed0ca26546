package app.ratings;

/**
 * One film or series of a person's TMDB credits: its id, vote average, title, release date,
 * poster and backdrop URLs, and overview.
 */
public final class ChannelInfo {
    public final double rating;
    public final int id;
    public final String name;
    public final String releaseDate;
    public final String posterUrl;
    public final String backdropUrl;
    public final String description;

    public ChannelInfo(double rating, int id, String name, String releaseDate, String posterUrl, String backdropUrl, String description) {
        this.rating = rating;
        this.id = id;
        this.name = name;
        this.releaseDate = releaseDate;
        this.posterUrl = posterUrl;
        this.backdropUrl = backdropUrl;
        this.description = description;
    }
}
