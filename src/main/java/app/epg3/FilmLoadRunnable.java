/*
 * Hands a film and its start and end positions to VideoPlayerActivity.updateRelatedList on the
 * thread that runs it. Type 0 and every other type pass an empty, immutable list, so the activity
 * receives the film with no related items.
 */
package app.epg3;

import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.VideoPlayerActivity;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;

public final class FilmLoadRunnable implements Runnable {
    public final VideoPlayerActivity activity;
    public final FilmEntity film;
    public final long endPosition;
    public final long startPosition;
    /**
     * 0 or any other value; run() passes the same arguments in each case.
     */
    public final int type;

    public FilmLoadRunnable(VideoPlayerActivity activity, FilmEntity film, long startPosition, long endPosition, int type) {
        this.type = type;
        this.activity = activity;
        this.film = film;
        this.startPosition = startPosition;
        this.endPosition = endPosition;
    }

    @Override
    public final void run() {
        if (this.type == 0) {
            ExecutorService service = VideoPlayerActivity.backgroundExecutor;
            List<FilmEntity> recommendations = Collections.emptyList();
            this.activity.updateRelatedList(recommendations, this.film, this.startPosition, this.endPosition);
        } else {
            ExecutorService service = VideoPlayerActivity.backgroundExecutor;
            List<FilmEntity> episodes = Collections.emptyList();
            this.activity.updateRelatedList(episodes, this.film, this.startPosition, this.endPosition);
        }
    }
}
