/*
 * Runs one deferred GlobalSearchActivity step chosen by the action code: focus the search field,
 * exit, move focus to the first result, stop a search that has no selected playlist, or start
 * voice search.
 */
package app.epg3;

import android.view.View;

import com.albevo.wave_iptv.GlobalSearchActivity;
import com.albevo.wavetvplayer.R;

public final class GlobalSearchRunnable implements Runnable {
    public final int action;
    public final GlobalSearchActivity activity;

    public GlobalSearchRunnable(GlobalSearchActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0 -> {
                activity.focusSearchField();
            }
            case 1 -> {
                activity.exitApp();
            }
            case 2 -> {
                // In grid mode the sections adapter focuses its first filled section; otherwise focus
                // goes to the first attached child. An empty list leaves focus where it was.
                if (activity.gridMode && activity.actorsAdapter != null) {
                    activity.actorsAdapter.focusFirstSection(activity.resultsRecycler);
                } else {
                    View selected = activity.resultsRecycler.getChildAt(0);
                    if (selected != null) {
                        selected.requestFocus();
                    }
                }
            }
            // Code 3 shows the missing-playlist error and clears loadingMore and the adapter's
            // loading state so the list stops waiting. It then sets searchBlocked.
            case 3 -> {
                activity.showErrorToast(activity.getString(R.string.text_erreur_playlist_non_selectionnee));
                activity.loadingMore = false;
                activity.resultsAdapter.setLoading(false);
                activity.searchBlocked = true;
            }
            case 4 -> {
                activity.startVoiceSearch();
            }
            default -> {
                // kinds nothing builds
            }
        }
    }
}
