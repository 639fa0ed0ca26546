/*
 * Reports a failed search by formatting the exception message through text_erreur_format into an
 * error toast and resetting the search flags on GlobalSearchActivity.
 */
package app.epg3;

import com.albevo.wave_iptv.GlobalSearchActivity;
import com.albevo.wavetvplayer.R;

/**
 * Reports a search failure. Both kinds clear searchPending and set searchCompleted; only kind 0 also
 * hides progress and null-checks the adapter.
 */
public final class SearchErrorRunnable implements Runnable {

    public final GlobalSearchActivity activity;
    public final Exception error;
    public final int kind;

    public SearchErrorRunnable(GlobalSearchActivity activity, Exception exception, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.error = exception;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                activity.setLoadingVisible(false);
                GlobalSearchActivity globalSearchActivity = activity;
                // getString with arguments formats like String.format, so a null message appears
                // as the text "null".
                globalSearchActivity.showErrorToast(globalSearchActivity.getString(R.string.text_erreur_format, error.getMessage()));
                GlobalSearchActivity globalSearchActivity2 = activity;
                // In kind 0 the pending flag is cleared after the toast and the adapter's loading
                // state switched off before searchCompleted is set.
                globalSearchActivity2.searchPending = false;
                SearchResultAdapter searchResultAdapter = globalSearchActivity2.resultsAdapter;
                if (searchResultAdapter != null) {
                    searchResultAdapter.setLoading(false);
                }
                activity.searchCompleted = true;
                return;
            default:
                GlobalSearchActivity globalSearchActivity3 = activity;
                globalSearchActivity3.showErrorToast(globalSearchActivity3.getString(R.string.text_erreur_format, error.getMessage()));
                activity.searchPending = false;
                // This path assumes resultsAdapter is set; kind 0 tolerates null.
                activity.resultsAdapter.setLoading(false);
                activity.searchCompleted = true;
                return;
        }
    }
}
