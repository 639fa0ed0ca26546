// Mode 0 of SearchResultsTask (a result list handed straight to applyResults, a member of another version of GlobalSearchActivity): nothing in this tree builds it (ContentInfoConsumer kind 5, the load-more page, builds mode 1 only); set apart as it is, out of the build.
package app.epg3;

import com.albevo.wave_iptv.GlobalSearchActivity;

import java.util.List;

public final class SearchResultsTaskUnbuiltKinds implements Runnable {
    public final int mode;
    public final GlobalSearchActivity activity;
    public final long queryId;
    public final List results;

    public SearchResultsTaskUnbuiltKinds(GlobalSearchActivity activity, long queryId, List results, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.queryId = queryId;
        this.results = results;
    }

    @Override
    public final void run() {
        int mode = this.mode;
        List results = this.results;
        long queryId = this.queryId;
        GlobalSearchActivity activity = this.activity;
        switch (mode) {
            case 0:
                int initMarker = GlobalSearchActivity.DEFAULT_FLAGS;
                activity.applyResults(queryId, results);
                return;
        }
    }
}
