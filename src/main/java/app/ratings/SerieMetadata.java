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
    public Integer runtime;
    public String genres;
    public String trailerUrl;

    /**
     * The order MediaDetailsRequest passes a series lookup in: the first air date goes to
     * releaseYear and the creators to director; country is not part of the lookup and stays null.
     */
    public SerieMetadata(String backdropUrl, String logoUrl, String title, String overview, String firstAirDate,
                         Double voteAverage, Integer runtime, String genres, String creators, String cast,
                         String trailerUrl, String posterUrl) {
        this.backdropUrl = backdropUrl;
        this.logoUrl = logoUrl;
        this.title = title;
        this.overview = overview;
        this.releaseYear = firstAirDate;
        this.voteAverage = voteAverage;
        this.runtime = runtime;
        this.genres = genres;
        this.director = creators;
        this.cast = cast;
        this.trailerUrl = trailerUrl;
        this.posterUrl = posterUrl;
    }
}
