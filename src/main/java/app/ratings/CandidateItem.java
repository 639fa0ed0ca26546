package app.ratings;

/**
 * A title suggested by the metadata service (TMDB): its numeric id, texts, rating clamped to 0..10
 * and the poster and backdrop image URLs.
 */
public final class CandidateItem {
    public final double rating;
    public final int id;
    public final String title;
    public final String overview;
    public final String releaseDate;
    public final String posterPath;
    public final String backdropPath;

    public CandidateItem(double rating, int id, String title, String overview, String releaseDate, String posterPath,
            String backdropPath) {
        this.rating = rating;
        this.id = id;
        this.title = title;
        this.overview = overview;
        this.releaseDate = releaseDate;
        this.posterPath = posterPath;
        this.backdropPath = backdropPath;
    }
}
