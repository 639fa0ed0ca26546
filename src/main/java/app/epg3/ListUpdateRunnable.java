/*
 * Performs one update on a FilmAdapter. Modes 0, 1 and 2 all replace its items with a new empty
 * list, and any other mode dismisses its popup.
 */
package app.epg3;

import android.view.animation.DecelerateInterpolator;

import com.albevo.wave_iptv.FilmsActivity;

import films.adapter.FilmAdapter;

import java.util.ArrayList;

public final class ListUpdateRunnable implements Runnable {
    public final int mode;

    public final FilmAdapter target;

    public ListUpdateRunnable(FilmAdapter target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void run() {
        FilmAdapter target = this.target;
        switch (this.mode) {
            case 0: {
                final DecelerateInterpolator decelerateInterpolator = FilmsActivity.DECELERATE_INTERPOLATOR;
                // A fresh list is created on each run, so the adapter never receives one shared
                // empty instance across calls.
                target.setItems(new ArrayList<>());
                break;
            }
            case 1: {
                final DecelerateInterpolator decelerateInterpolator = FilmsActivity.DECELERATE_INTERPOLATOR;
                target.setItems(new ArrayList<>());
                break;
            }
            case 2: {
                final DecelerateInterpolator decelerateInterpolator = FilmsActivity.DECELERATE_INTERPOLATOR;
                target.setItems(new ArrayList<>());
                break;
            }
            // The default covers every mode outside 0 to 2, including negative values.
            default: {
                target.dismissPopup();
            }
        }
    }
}
