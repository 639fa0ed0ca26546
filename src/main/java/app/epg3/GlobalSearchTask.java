/*
 * Starts a content search through the GlobalSearchActivity's results loader and routes the outcome
 * back to the activity. A series search sends the whole id list, while any other search sends only
 * the first id. Results go to ContentInfoConsumer. If starting the search throws, a
 * SearchErrorRunnable carrying the exception is posted to the UI thread.
 */
package app.epg3;

import com.albevo.wave_iptv.GlobalSearchActivity;

import app.playlist.ContentInfoConsumer;

import java.util.ArrayList;
import java.util.concurrent.CompletableFuture;

public final class GlobalSearchTask implements Runnable {
    public GlobalSearchTask(GlobalSearchActivity activity, long playlistId, ArrayList ids, boolean searchSeries, long categoryId, String query, String findAllContent, int readyToDownloadSubstring, String pageSize) {
        this.activity = activity;
        this.playlistId = playlistId;
        this.ids = ids;
        this.searchSeries = searchSeries;
        this.categoryId = categoryId;
        this.query = query;
        this.findAllContent = findAllContent;
        this.readyToDownloadSubstring = readyToDownloadSubstring;
        this.pageSize = pageSize;
    }

    public final GlobalSearchActivity activity;
    public final ArrayList ids;
    public final long playlistId;
    public final String query;
    public final String findAllContent;
    public final boolean searchSeries;
    public final long categoryId;
    public final int readyToDownloadSubstring;
    public final String pageSize;

    @Override
    public final void run() {
        final GlobalSearchActivity globalSearchActivity = this.activity;
        final ArrayList ids = this.ids;
        int i = GlobalSearchActivity.DEFAULT_FLAGS;
        try {
            // The current time is read once and passed to the loader with the search.
            long now = System.currentTimeMillis();
            final long playlistId = this.playlistId;
            // -1 means no playlist is selected
            if (playlistId != -1L && !ids.isEmpty()) {
                long categoryId = this.categoryId;
                CompletableFuture future;
                if (this.searchSeries) {
                    // The full ids list goes to startSearchByIds, along with the query,
                    // findAllContent, readyToDownloadSubstring and pageSize fields.
                    future = globalSearchActivity.resultsLoader.startSearchByIds(categoryId, playlistId, ids, query, findAllContent, readyToDownloadSubstring, 20, now, pageSize);
                } else {
                    // Only the first id is used. A non-Long element throws ClassCastException
                    // here, which the catch below turns into a UI error.
                    long firstId = (Long) ids.get(0);
                    future = globalSearchActivity.resultsLoader.startSearch(categoryId, playlistId, firstId, query, findAllContent, readyToDownloadSubstring, 20, now, pageSize);
                }
                // Failures inside the future go to ErrorToUiFunction. The catch below sees only
                // failures while starting the search.
                future.thenAccept(new ContentInfoConsumer(globalSearchActivity, categoryId, 5)).exceptionally(new ErrorToUiFunction(globalSearchActivity, categoryId, 1));
                return;
            }
            // With no playlist or no ids, GlobalSearchRunnable action 3 runs instead of a search.
            globalSearchActivity.runOnUiThread(new GlobalSearchRunnable(globalSearchActivity, 3));
        } catch (Exception e) {
            // Flag 1 with the caught exception hands the error to the UI thread.
            globalSearchActivity.runOnUiThread(new SearchErrorRunnable(globalSearchActivity, e, 1));
        }
    }
}
