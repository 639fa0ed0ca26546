/*
 * Runs one of two film actions on a VideoPlayerActivity, chosen by the int code given at
 * construction: 0 starts playback with the film's type, and any other code hands the activity's
 * intent and the film to StalkerUtils.restoreFilmContext.
 */
package app.epg3;

import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.VideoPlayerActivity;
import stalker.StalkerUtils;

import java.util.concurrent.ExecutorService;

public final class FilmPlaybackTask implements Runnable {
    public final int action;
    public final VideoPlayerActivity activity;
    public final FilmEntity film;

    public FilmPlaybackTask(VideoPlayerActivity videoPlayerActivity, FilmEntity filmEntity, int i) {
        this.action = i;
        this.activity = videoPlayerActivity;
        this.film = filmEntity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = this.action;
        FilmEntity filmEntity = this.film;
        VideoPlayerActivity videoPlayerActivity = this.activity;
        switch (i) {
            case 0:
                ExecutorService executorService = VideoPlayerActivity.backgroundExecutor;
                videoPlayerActivity.startFilmPlayback(filmEntity.type);
                return;
            default:
                // The check uses identity (==), so nothing is restored once the activity holds a
                // different film object, or when its intent has no playable stream.
                if (videoPlayerActivity.film == filmEntity && StalkerUtils.hasPlayableStream(videoPlayerActivity.getIntent())) {
                    StalkerUtils.restoreFilmContext(videoPlayerActivity.getIntent(), filmEntity);
                    return;
                }
                return;
        }
    }
}
