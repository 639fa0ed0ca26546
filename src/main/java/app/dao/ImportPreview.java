package app.dao;

import app.ui.StreamKey;

import java.util.List;

/**
 * The outcome of preparing an import for one profile: the entries still to import, split into
 * movies and episodes, the number already present and the number skipped.
 */
public final class ImportPreview {
    public final StreamKey streamKey;
    public final List<MediaEntry> entries;
    public final int movieCount;
    public final int seriesCount;
    // Entries already present locally.
    public final int pageSize;
    // Entries skipped (ambiguous or anime).
    public final int totalCount;

    public ImportPreview(StreamKey streamKey, List<MediaEntry> entries, int presentCount, int skippedCount) {
        this.streamKey = streamKey;
        this.entries = entries;
        int movies = 0;
        for (MediaEntry entry : entries) {
            if ("movie".equals(entry.media.type)) {
                movies++;
            }
        }
        // Every entry that is not a movie is a show or anime episode.
        this.movieCount = movies;
        this.seriesCount = entries.size() - movies;
        this.pageSize = presentCount;
        this.totalCount = skippedCount;
    }
}
