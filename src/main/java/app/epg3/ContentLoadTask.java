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

/**
 * Blocking subtitle lookup meant for a background thread. All results are posted to the UI thread.
 */
public final class ContentLoadTask implements Runnable {
    public final VideoPlayerActivity activity;
    public final Integer endKey;
    public final ContentType options;
    public final ExternalIdResolver provider;
    public final int position;
    public final int sourceId;
    public final Integer startKey;
    public final String title;

    public ContentLoadTask(VideoPlayerActivity videoPlayerActivity, int generation, ExternalIdResolver externalIdResolver, int itemPosition, String itemTitle, ContentType channelFilter, Integer episode, Integer year) {
        this.activity = videoPlayerActivity;
        this.sourceId = generation;
        this.provider = externalIdResolver;
        this.position = itemPosition;
        this.title = itemTitle;
        this.options = channelFilter;
        this.startKey = episode;
        this.endKey = year;
    }

    @Override
    public final void run() {
        int generation = this.sourceId;
        ExternalIdResolver externalIdResolver = this.provider;
        int itemPosition = this.position;
        String itemTitle = this.title;
        ContentType channelFilter = this.options;
        Integer episode = this.startKey;
        Integer year = this.endKey;
        VideoPlayerActivity videoPlayerActivity = this.activity;
        SyncState syncState = videoPlayerActivity.languageRepository;
        try {
            // The generation is checked before and after the slow resolve. If a newer request
            // started meanwhile, the result is dropped and only the finally task runs.
            if (syncState.matchesGeneration(generation)) {
                SessionUpdateHelper ids = externalIdResolver.resolve(videoPlayerActivity.getApplicationContext());
                if (syncState.matchesGeneration(generation)) {
                    String resolvedTitle = (String) ids.first;
                    String originalTitle = (String) ids.second;
                    // With both ids empty no search runs, and kind 3 is posted instead.
                    if (TextUtils.isEmpty(resolvedTitle) && TextUtils.isEmpty(originalTitle)) {
                        videoPlayerActivity.runOnUiThread(new PlayerActionTask(videoPlayerActivity, itemPosition, itemTitle, 3));
                    } else {
                        List<OpenSubtitleCandidate> searchSubtitlesBlocking = SubtitleFetcher.searchSubtitlesBlocking((SubtitleSource) ((AppServices) (SubtitleServiceHolder) AppProvider.from(videoPlayerActivity.getApplicationContext())).channels.get(), resolvedTitle, originalTitle, channelFilter, episode, year, videoPlayerActivity.getPreferredLanguages());
                        videoPlayerActivity.runOnUiThread(new androidx.media3.exoplayer.drm.BundledTaskRunnable(videoPlayerActivity, itemPosition, itemTitle, resolvedTitle, searchSubtitlesBlocking, 8));
                    }
                }
            }
        } catch (Exception unused) {
            // Any failure during resolve or search posts kind 4.
            videoPlayerActivity.runOnUiThread(new PlayerActionTask(videoPlayerActivity, itemPosition, itemTitle, 4));
        } finally {
            // Always posted, also on a stale generation or an error. It reaches the UI queue after
            // any result task posted above.
            videoPlayerActivity.runOnUiThread(new VideoPlayerValueTask(videoPlayerActivity, itemPosition, 12));
        }
    }
}
