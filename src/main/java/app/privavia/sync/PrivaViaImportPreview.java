package app.privavia.sync;

/**
 * What an import from the PrivaVia account would bring: the movies and episodes not yet watched
 * here, out of the totals the account holds.
 */
public final class PrivaViaImportPreview {
    public final int movieCount;
    public final int episodeCount;
    public final int totalMovies;
    public final int totalEpisodes;

    public PrivaViaImportPreview(int movieCount, int episodeCount, int totalMovies, int totalEpisodes) {
        this.movieCount = movieCount;
        this.episodeCount = episodeCount;
        this.totalMovies = totalMovies;
        this.totalEpisodes = totalEpisodes;
    }
}
