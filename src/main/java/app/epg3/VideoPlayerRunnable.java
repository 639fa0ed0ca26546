/*
 * Queues a Trakt action from the video player. run creates a TraktSyncManager, takes its local
 * action queue and enqueues one task built from the request holder and the stored values. Movies
 * are enqueued directly. Other content types need both Integer fields, f and b, to be non-null,
 * otherwise nothing is queued. Any exception ends run silently.
 */
package app.epg3;

import com.albevo.wave_iptv.VideoPlayerActivity;

import androidx.recyclerview.widget.KindStateHolder;

import app.ui.ContentType;
import trakt.sync.MediaIds;
import trakt.sync.TraktActionQueue;
import trakt.sync.TraktSyncManager;

public final class VideoPlayerRunnable implements Runnable {
    public final VideoPlayerActivity activity;
    public final KindStateHolder request;
    public final long start;
    public final long end;
    public final int season;
    public final int episode;

    public VideoPlayerRunnable(VideoPlayerActivity videoPlayerActivity, KindStateHolder request, long tvdbSeriesId, long startPositionMs, int actualStop, int year, String traktImdbId) {
        this.activity = videoPlayerActivity;
        this.request = request;
        // Arguments are stored by position: the third, fourth, fifth and sixth become start, end,
        // season and episode.
        this.start = tvdbSeriesId;
        this.end = startPositionMs;
        this.season = actualStop;
        this.episode = year;
    }

    @Override
    public final void run() {
        VideoPlayerActivity videoPlayerActivity = this.activity;
        KindStateHolder request = this.request;
        MediaIds mediaIds = (MediaIds) request.e;
        TraktActionQueue traktActionQueue;
        ContentType contentType;
        ContentType movieType;
        try {
            // If creating the manager or casting the content type fails, run returns without
            // queuing anything.
            traktActionQueue = new TraktSyncManager(videoPlayerActivity.getApplicationContext()).localCache;
            contentType = (ContentType) request.d;
            movieType = ContentType.MOVIE;
        } catch (Exception unused) {
            return;
        }
        long start = this.start;
        long end = this.end;
        int season = this.season;
        int episode = this.episode;
        try {
            if (contentType == movieType) {
                // episode is clamped into 0..100 before queuing: 130 becomes 100 and -5 becomes 0.
                traktActionQueue.enqueueTask(start, end, season, contentType, mediaIds, null, false, null, null, Math.max(0, Math.min(100, episode)), false, true, request.c);
                return;
            }
            Integer num2 = (Integer) request.f;
            if (num2 != null) {
                Integer num = (Integer) request.b;
                if (num != null) {
                    // The same call as for movies, but with f and b passed in place of the two
                    // trailing nulls.
                    traktActionQueue.enqueueTask(start, end, season, contentType, mediaIds, null, false, num2, num, Math.max(0, Math.min(100, episode)), false, true, request.c);
                }
            }
        } catch (Exception unused) {
        }
    }
}
