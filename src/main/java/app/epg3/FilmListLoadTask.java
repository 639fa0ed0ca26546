/*
 * Loads film or series items and their episode counts from the app database for the films screen.
 * It then posts them, with every request parameter, to a FilmListUpdater on the UI thread. With
 * filtered set it reads one category; otherwise it loads the playlist's categories and collects
 * across them through either the legacy or the current path. Any exception ends the run with
 * nothing posted.
 */
package app.epg3;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.FilmsActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class FilmListLoadTask implements Runnable {
    public final FilmsActivity activity;

    public final boolean filtered;

    public final String type;

    public final long categoryId;

    public final long playlistId;

    public final boolean legacy;

    public final long position;

    public final String query;

    public final long rangeStart;

    public final long rangeEnd;

    public final boolean showAll;

    public FilmListLoadTask(
            FilmsActivity activity,
            boolean filtered,
            String type,
            long categoryId,
            long playlistId,
            long position,
            boolean legacy,
            String query,
            long rangeStart,
            long rangeEnd,
            boolean showAll) {
        this.activity = activity;
        this.filtered = filtered;
        this.type = type;
        this.categoryId = categoryId;
        this.playlistId = playlistId;
        this.position = position;
        this.legacy = legacy;
        this.query = query;
        this.rangeStart = rangeStart;
        this.rangeEnd = rangeEnd;
        this.showAll = showAll;
    }

    @Override
    public final void run() {
        AppDatabase appDatabase;
        ArrayList contentItems;
        HashMap episodeCounts;
        try {
            // If the database cannot be obtained, the task returns without posting anything.
            appDatabase = AppDatabase.getInstance(activity.getApplicationContext());
            contentItems = new ArrayList<>();
            episodeCounts = new HashMap<>();
        } catch (Exception e) {
            return;
        }

        try {
            if (filtered) {
                // Only type "films", in any letter case, loads films; any other value, null
                // included, loads series.
                if ("films".equalsIgnoreCase(type)) {
                    contentItems.addAll(activity.loadFilms(appDatabase, categoryId, playlistId));
                } else {
                    contentItems.addAll(activity.loadSeries(appDatabase, categoryId, playlistId));
                }
                // Episode counts for the category are loaded for films as well as series.
                episodeCounts.putAll(FilmsActivity.loadEpisodeCounts(appDatabase, categoryId, playlistId));
            } else {
                List playlists = activity.loadCategories(appDatabase, playlistId);
                if (legacy) {
                    // The collectors fill contentItems and episodeCounts in place.
                    activity.collectContentLegacy(appDatabase, playlistId, playlists, type, contentItems, episodeCounts);
                } else {
                    activity.collectContent(appDatabase, playlistId, playlists, type, contentItems, episodeCounts);
                }
            }

            activity.prepareContent(contentItems, episodeCounts);
            // The same list and map are passed to the updater after prepareContent has run on
            // them.
            activity.runOnUiThread(new FilmListUpdater(
                    activity, playlistId, position, query, rangeStart, rangeEnd,
                    legacy, showAll, filtered, categoryId, type, contentItems, episodeCounts));
        } catch (Exception e) {
            // silently ignore load errors
        }
    }
}
