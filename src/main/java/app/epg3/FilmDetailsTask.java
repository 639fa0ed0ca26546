package app.epg3;

import android.text.TextUtils;
import android.view.View;

import com.albevo.wave_iptv.FilmDetailsActivity;

/**
 * Kind 0 shows the release date text. Other kinds clear lastDetailsTmdbId for series and then rebind
 * the pending film.
 */
public final class FilmDetailsTask implements Runnable {
    public final FilmDetailsActivity activity;
    public final String text;

    public FilmDetailsTask(FilmDetailsActivity filmDetailsActivity, String str, int i) {
        this.kind = i;
        this.activity = filmDetailsActivity;
        this.text = str;
    }

    public final int kind;

    @Override
    public final void run() {
        int i = this.kind;
        String str = this.text;
        FilmDetailsActivity filmDetailsActivity = this.activity;
        switch (i) {
            case 0:
                filmDetailsActivity.releaseDateView.setText(str);
                filmDetailsActivity.releaseDateView.setVisibility(View.VISIBLE);
                return;
            default:
                int i2 = FilmDetailsActivity.DEFAULT_STATE;
                // Cleared only when it equals this text, so a newer id set since is kept.
                if (filmDetailsActivity.isSeries() && TextUtils.equals(filmDetailsActivity.lastDetailsTmdbId, str)) {
                    filmDetailsActivity.lastDetailsTmdbId = null;
                }
                filmDetailsActivity.bindPendingFilm();
                return;
        }
    }
}
