/*
 * BiConsumer that takes a film progress record and an error, and moves their handling onto the
 * activity's UI thread. The film id, position, duration and state are captured at construction.
 * They go, with both arguments, into a ProgressUpdateTask.
 */
package app.epg3;

import com.albevo.wave_iptv.FilmDetailsActivity;
import com.albevo.wave_iptv.entity.FilmProgressEntity;

import java.util.function.BiConsumer;

public final class FilmProgressConsumer implements BiConsumer {

    public final int state;
    public final FilmDetailsActivity activity;
    public final long filmId;
    public final long positionMs;
    public final long durationMs;

    public FilmProgressConsumer(FilmDetailsActivity filmDetailsActivity, long filmId, long positionMs, long durationMs, int state) {
        this.activity = filmDetailsActivity;
        this.state = state;
        this.filmId = filmId;
        this.positionMs = positionMs;
        this.durationMs = durationMs;
    }

    @Override
    public final void accept(Object obj, Object obj2) {
        FilmProgressEntity filmProgressEntity = (FilmProgressEntity) obj;
        Throwable error = (Throwable) obj2;
        int i = FilmDetailsActivity.DEFAULT_STATE;
        // Either argument is forwarded as received, null included. runOnUiThread runs the task at
        // once on the UI thread and otherwise posts it there.
        this.activity.runOnUiThread(new ProgressUpdateTask(this.activity, error, this.filmId, this.positionMs, this.durationMs, this.state, filmProgressEntity));
    }
}
