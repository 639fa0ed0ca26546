/*
 * A Runnable that carries a view and an action number; each action moves focus within
 * FilmsActivity, and some also open settings or the EPG.
 */
package app.epg3;

import android.content.Intent;
import android.view.View;

import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.SettingsActivity;

public final class FilmsFocusTask implements Runnable {
    public final int action;

    public final FilmsActivity activity;
    public final View view;

    public FilmsFocusTask(FilmsActivity activity, View view, int action) {
        this.action = action;
        this.activity = activity;
        this.view = view;
    }

    @Override
    public final void run() {
        View target = view;
        FilmsActivity act = activity;
        switch (action) {
            case 0:

                // When the activity is not resumed and focused, the view is stored and
                // hasSavedPosition is set, instead of focusing it now.
                if (!act.isResumedAndFocused()) {
                    act.loadingView = target;
                    act.hasSavedPosition = true;
                    break;
                }
                if (target.isShown()) {
                    target.requestFocus();
                    break;
                }
                // A view that is not shown cannot take focus, so the activity restores focus or
                // reloads instead.
                act.restoreFocusOrReload();

                break;

            case 1:
                act.showFilmsView();
                int viewId = target.getId();
                // focusIndex holds the view's id, or -1 for a view without one.
                if (viewId == View.NO_ID) {
                    act.focusIndex = -1;
                } else {
                    act.focusIndex = viewId;
                }
                act.startActivity(new android.content.Intent(act, SettingsActivity.class));
                act.contentPanel = target;
                target.requestFocus();
                break;


            case 2:
                act.contentPanel = target;
                target.requestFocus();
                // Actions 2 and 4 differ only in the flag passed to openEpg.
                act.openEpg(false);
                break;

            case 3:

                if (target.requestFocus()) {
                    // focusIndex is reset only when the focus request succeeds.
                    act.focusIndex = -1;
                }
                break;

            case 4:
                act.contentPanel = target;
                target.requestFocus();
                act.openEpg(true);
                break;

            default:
                View currentFocus = act.getCurrentFocus();
                if (currentFocus == target) {

                } else if (currentFocus == null) {

                } else {
                    currentFocus.getId();
                }
                break;
        }
    }
}
