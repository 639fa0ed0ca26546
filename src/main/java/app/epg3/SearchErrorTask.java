/*
 * Runnable that puts GlobalSearchActivity into a finished, failed state after a search load error,
 * but only if requestId still names the active search, so errors from superseded searches are
 * ignored. Both modes show the same error toast, clear loadingMore, stop the adapter's loading
 * state, mark the search completed and set hasMore false.
 */
package app.epg3;

import com.albevo.wave_iptv.GlobalSearchActivity;
import com.albevo.wavetvplayer.R;

public final class SearchErrorTask implements Runnable {
    public final int mode;
    public final GlobalSearchActivity activity;
    public final long requestId;

    public SearchErrorTask(GlobalSearchActivity activity, long requestId, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.requestId = requestId;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                GlobalSearchActivity globalSearchActivity = this.activity;
                if (globalSearchActivity.isActiveSearch(this.requestId)) {
                    // Only mode 0 also hides the loading indicator; every other mode leaves its
                    // visibility unchanged.
                    globalSearchActivity.setLoadingVisible(false);
                    globalSearchActivity.showErrorToast(globalSearchActivity.getString(R.string.text_erreur_lors_du_chargement_des_resultats));
                    globalSearchActivity.loadingMore = false;
                    globalSearchActivity.resultsAdapter.setLoading(false);
                    // searchCompleted and hasMore are set whether or not any results arrived
                    // before the failure.
                    globalSearchActivity.searchCompleted = true;
                    globalSearchActivity.resultsAdapter.hasMore = false;
                    return;
                }
                return;
            }
            default: {
                GlobalSearchActivity globalSearchActivity = this.activity;
                if (globalSearchActivity.isActiveSearch(this.requestId)) {
                    globalSearchActivity.showErrorToast(globalSearchActivity.getString(R.string.text_erreur_lors_du_chargement_des_resultats));
                    globalSearchActivity.loadingMore = false;
                    globalSearchActivity.resultsAdapter.setLoading(false);
                    globalSearchActivity.searchCompleted = true;
                    globalSearchActivity.resultsAdapter.hasMore = false;
                    return;
                }
                return;
            }
        }
    }
}
