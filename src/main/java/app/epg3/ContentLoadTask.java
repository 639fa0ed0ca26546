/*
 * Resolves external IDs for the current media, searches subtitles with them and hands the outcome
 * back to the player activity through runOnUiThread. The activity's SyncState is checked against
 * the captured generation before and after resolving, so a request that no longer matches stops
 * without posting a result. Missing IDs, a search result and any exception each post a different
 * task. The finally block posts a VideoPlayerValueTask on every path, including the early
 * generation-mismatch exits.
 */
package app.epg3;

import android.text.TextUtils;

import com.albevo.wave_iptv.VideoPlayerActivity;

import app.dao.SessionUpdateHelper;
import app.epg2.ExternalIdResolver;
import app.epg2.SubtitleFetcher;
import app.epg2.SyncState;
import app.http2.SubtitleServiceHolder;
import app.ui.ContentType;
import app.media.model.OpenSubtitleCandidate;
import app.media.model.SubtitleSource;
import app.query.AppProvider;

import java.util.List;

public final class ContentLoadTask implements Runnable {
    public final VideoPlayerActivity activity;
    public final Integer episodeNumber;
    public final ContentType contentType;
    public final ExternalIdResolver provider;
    public final int requestId;
    /**
     * Generation captured when the task was built; run compares it through matchesGeneration to
     * drop the work once it no longer matches.
     */
    public final int generation;
    public final Integer seasonNumber;
    public final String searchKey;

    public ContentLoadTask(VideoPlayerActivity videoPlayerActivity, int generation, ExternalIdResolver externalIdResolver, int requestId, String searchKey, ContentType contentType, Integer seasonNumber, Integer episodeNumber) {
        this.activity = videoPlayerActivity;
        this.generation = generation;
        this.provider = externalIdResolver;
        this.requestId = requestId;
        this.searchKey = searchKey;
        this.contentType = contentType;
        this.seasonNumber = seasonNumber;
        this.episodeNumber = episodeNumber;
    }

    @Override
    public final void run() {
        int generation = this.generation;
        ExternalIdResolver externalIdResolver = this.provider;
        int requestId = this.requestId;
        String searchKey = this.searchKey;
        ContentType contentType = this.contentType;
        Integer seasonNumber = this.seasonNumber;
        Integer episodeNumber = this.episodeNumber;
        VideoPlayerActivity videoPlayerActivity = this.activity;
        SyncState syncState = videoPlayerActivity.languageRepository;
        try {
            if (syncState.matchesGeneration(generation)) {
                SessionUpdateHelper ids = externalIdResolver.resolve(videoPlayerActivity.getApplicationContext());
                // Checked again because resolve can take a while and the generation may change
                // meanwhile; without this, a stale ID pair would still start a search.
                if (syncState.matchesGeneration(generation)) {
                    String tmdbId = (String) ids.first;
                    String imdbId = (String) ids.second;
                    // TextUtils.isEmpty treats null and "" alike, so the search runs when at least
                    // one ID is present; with neither, PlayerActionTask kind 3 is posted instead.
                    if (TextUtils.isEmpty(tmdbId) && TextUtils.isEmpty(imdbId)) {
                        videoPlayerActivity.runOnUiThread(new PlayerActionTask(videoPlayerActivity, requestId, searchKey, 3));
                    } else {
                        List<OpenSubtitleCandidate> searchSubtitlesBlocking = SubtitleFetcher.searchSubtitlesBlocking((SubtitleSource) ((AppServices) (SubtitleServiceHolder) AppProvider.from(videoPlayerActivity.getApplicationContext())).channels.get(), tmdbId, imdbId, contentType, seasonNumber, episodeNumber, videoPlayerActivity.getPreferredLanguages());
                        videoPlayerActivity.runOnUiThread(new androidx.media3.exoplayer.drm.BundledTaskRunnable(videoPlayerActivity, requestId, searchKey, tmdbId, searchSubtitlesBlocking, 8));
                    }
                }
            }
        } catch (Exception unused) {
            // Any exception from resolve, the service lookup or the search ends up here and posts
            // PlayerActionTask kind 4 in place of a result.
            videoPlayerActivity.runOnUiThread(new PlayerActionTask(videoPlayerActivity, requestId, searchKey, 4));
        } finally {
            // Runs once per run on every exit, so the activity gets this last callback even when
            // nothing else was posted.
            videoPlayerActivity.runOnUiThread(new VideoPlayerValueTask(videoPlayerActivity, requestId, 12));
        }
    }
}
