package app.ratings;

/**
 * Movie details looked up by TMDB id; any field may be null when the lookup did not return it.
 */
public final class FilmMetadata {
    public final String backdropUrl;
    public final String logoUrl;
    public final String title;
    public final String overview;
    public final String releaseDate;
    public final Double voteAverage;
    public final Integer runtime;
    public final String genres;
    public final String director;
    public final String cast;
    public final String trailerUrl;
    public final String posterUrl;
    // Not part of the lookup; stays null, as in SerieMetadata.
    public String country;

    public FilmMetadata(String backdropUrl, String logoUrl, String title, String overview, String releaseDate,
                        Double voteAverage, Integer runtime, String genres, String director, String cast,
                        String trailerUrl, String posterUrl) {
        this.backdropUrl = backdropUrl;
        this.logoUrl = logoUrl;
        this.title = title;
        this.overview = overview;
        this.releaseDate = releaseDate;
        this.voteAverage = voteAverage;
        this.runtime = runtime;
        this.genres = genres;
        this.director = director;
        this.cast = cast;
        this.trailerUrl = trailerUrl;
        this.posterUrl = posterUrl;
    }
}
