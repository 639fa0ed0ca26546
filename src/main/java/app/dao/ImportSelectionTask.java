package app.dao;

import org.json.JSONException;

/**
 * Imports the entries of an import preview into the profile's Simkl history: each movie entry when
 * movies are chosen, each show or anime episode entry when shows are chosen, is queued as a
 * "watched" action at the time it was watched, as one watched toggle is (ImportSyncTask; the sync
 * worker is scheduled after each). Returns the number of entries queued.
 */
public final class ImportSelectionTask implements SyncJob {
    public final SyncManager syncManager;
    public final ImportPreview preview;
    public final boolean importMovies;
    public final boolean importShows;

    public ImportSelectionTask(SyncManager syncManager, ImportPreview preview, boolean importMovies, boolean importShows) {
        this.syncManager = syncManager;
        this.preview = preview;
        this.importMovies = importMovies;
        this.importShows = importShows;
    }

    @Override
    public Object run() throws JSONException {
        int queued = 0;
        for (MediaEntry entry : preview.entries) {
            boolean movie = "movie".equals(entry.media.type);
            if (movie ? importMovies : importShows) {
                new ImportSyncTask(syncManager, preview.streamKey, entry.media, "watched", entry.watchedAtMillis, false).run();
                queued++;
            }
        }
        return Integer.valueOf(queued);
    }
}
