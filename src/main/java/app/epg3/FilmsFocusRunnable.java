/*
 * Moves focus in a FilmsActivity list. Kind 0 passes the scroll and focus to the activity with a
 * fixed third argument of 5. Any other kind focuses the row at position if it is laid out and
 * otherwise focuses the group list.
 */
package app.epg3;

import android.view.View;
import android.view.animation.DecelerateInterpolator;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.albevo.wave_iptv.FilmsActivity;

public final class FilmsFocusRunnable implements Runnable {
    public final FilmsActivity activity;
    public final LinearLayoutManager layoutManager;
    public final int kind;
    public final int position;

    /**
     * The target position comes before the kind in the arguments, which is the reverse of the
     * order the fields are declared in.
     */
    public FilmsFocusRunnable(FilmsActivity filmsActivity, LinearLayoutManager linearLayoutManager, int targetPosition, int focusKind) {
        this.kind = focusKind;
        this.activity = filmsActivity;
        this.layoutManager = linearLayoutManager;
        this.position = targetPosition;
    }

    @Override
    public final void run() {
        int selectedKind = this.kind;
        int targetPosition = this.position;
        LinearLayoutManager linearLayoutManager = this.layoutManager;
        FilmsActivity filmsActivity = this.activity;
        switch (selectedKind) {
            case 0:
                DecelerateInterpolator decelerateInterpolator = FilmsActivity.DECELERATE_INTERPOLATOR;
                filmsActivity.scrollToAndFocus(linearLayoutManager, targetPosition, 5);
                return;
            default:
                DecelerateInterpolator decelerateInterpolator2 = FilmsActivity.DECELERATE_INTERPOLATOR;
                // findViewByPosition gives null for a row that is not currently laid out. In that
                // case focus moves to groupRecyclerView so it is not lost.
                View row = linearLayoutManager.findViewByPosition(targetPosition);
                if (row != null) {
                    row.requestFocus();
                    return;
                } else {
                    filmsActivity.groupRecyclerView.requestFocus();
                    return;
                }
        }
    }
}
