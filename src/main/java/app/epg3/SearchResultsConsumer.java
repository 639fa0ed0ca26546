/*
 * Consumer that receives a list of search results and moves their handling to the
 * GlobalSearchActivity UI thread. The results go into a FilmsBackgroundTask together with the
 * request id, the replace flag and the query captured when the search started.
 */
package app.epg3;

import com.albevo.wave_iptv.GlobalSearchActivity;

import java.util.List;
import java.util.function.Consumer;

public final class SearchResultsConsumer implements Consumer {

    public final GlobalSearchActivity activity;
    public final long requestId;
    public final boolean replaceResults;
    public final String query;

    public SearchResultsConsumer(GlobalSearchActivity globalSearchActivity, long requestId, boolean replaceResults, String query) {
        this.activity = globalSearchActivity;
        this.requestId = requestId;
        this.replaceResults = replaceResults;
        this.query = query;
    }

    @Override
    public final void accept(Object obj) {
        List results = (List) obj;
        int i = GlobalSearchActivity.DEFAULT_FLAGS;
        // The list is forwarded as received; runOnUiThread runs the task at once on the UI thread
        // and otherwise posts it there.
        this.activity.runOnUiThread(new FilmsBackgroundTask(this.activity, this.requestId, this.replaceResults, results, this.query));
    }
}
