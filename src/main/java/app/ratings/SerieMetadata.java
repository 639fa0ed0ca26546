package app.ratings;

/**
 * Series details looked up by TMDB id; any field may be null when the lookup did not return it.
 */
public final class SerieMetadata {
    public String title;
    public String overview;
    public String releaseYear;
    public String posterUrl;
    public String backdropUrl;
    public String logoUrl;
    public String director;
    public String cast;
    public String country;
    public Double voteAverage;
}
