package app.privavia.sync;

/**
 * What an import of the local watched items into the PrivaVia account would bring (SyncTask kind
 * 1): the movies and episodes the account lacks, the items it cannot recognize, and those it
 * already holds.
 */
public final class PrivaViaImportPreview {
    public final int movieCount;
    public final int episodeCount;
    public final int unrecognizedCount;
    public final int presentCount;

    public PrivaViaImportPreview(int movieCount, int episodeCount, int unrecognizedCount, int presentCount) {
        this.movieCount = movieCount;
        this.episodeCount = episodeCount;
        this.unrecognizedCount = unrecognizedCount;
        this.presentCount = presentCount;
    }
}
