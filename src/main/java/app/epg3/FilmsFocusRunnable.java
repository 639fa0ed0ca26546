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

    public FilmsFocusRunnable(FilmsActivity filmsActivity, LinearLayoutManager linearLayoutManager, int i, int i2) {
        this.kind = i2;
        this.activity = filmsActivity;
        this.layoutManager = linearLayoutManager;
        this.position = i;
    }

    @Override
    public final void run() {
        int i = this.kind;
        int i2 = this.position;
        LinearLayoutManager linearLayoutManager = this.layoutManager;
        FilmsActivity filmsActivity = this.activity;
        switch (i) {
            case 0:
                DecelerateInterpolator decelerateInterpolator = FilmsActivity.DECELERATE_INTERPOLATOR;
                filmsActivity.scrollToAndFocus(linearLayoutManager, i2, 5);
                return;
            default:
                DecelerateInterpolator decelerateInterpolator2 = FilmsActivity.DECELERATE_INTERPOLATOR;
                View view = linearLayoutManager.findViewByPosition(i2);
                if (view != null) {
                    view.requestFocus();
                    return;
                } else {
                    filmsActivity.groupRecyclerView.requestFocus();
                    return;
                }
        }
    }
}
