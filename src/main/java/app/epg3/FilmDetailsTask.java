/*
 * Runnable that applies one string to a FilmDetailsActivity: for kind 0 the string is display
 * text, and for other kinds it is an ID compared against lastDetailsTmdbId.
 */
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

    public FilmDetailsTask(FilmDetailsActivity filmDetailsActivity, String value, int taskKind) {
        this.kind = taskKind;
        this.activity = filmDetailsActivity;
        this.text = value;
    }

    public final int kind;

    @Override
    public final void run() {
        int taskKind = this.kind;
        String value = this.text;
        FilmDetailsActivity filmDetailsActivity = this.activity;
        switch (taskKind) {
            case 0:
                filmDetailsActivity.releaseDateView.setText(value);
                // Made visible only here, so the release date view appears once a value has
                // arrived.
                filmDetailsActivity.releaseDateView.setVisibility(View.VISIBLE);
                return;
            default:
                int i2 = FilmDetailsActivity.DEFAULT_STATE;
                // TextUtils.equals also matches two nulls; for films, or when the IDs differ,
                // lastDetailsTmdbId keeps its value when bindPendingFilm runs.
                if (filmDetailsActivity.isSeries() && TextUtils.equals(filmDetailsActivity.lastDetailsTmdbId, value)) {
                    filmDetailsActivity.lastDetailsTmdbId = null;
                }
                filmDetailsActivity.bindPendingFilm();
                return;
        }
    }
}
