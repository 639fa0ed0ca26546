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

    public ContentLoadTask(VideoPlayerActivity videoPlayerActivity, int i, ExternalIdResolver externalIdResolver, int i2, String str, ContentType channelFilter, Integer num, Integer num2) {
        this.activity = videoPlayerActivity;
        this.sourceId = i;
        this.provider = externalIdResolver;
        this.position = i2;
        this.title = str;
        this.options = channelFilter;
        this.startKey = num;
        this.endKey = num2;
    }

    @Override
    public final void run() {
        int i = this.sourceId;
        ExternalIdResolver externalIdResolver = this.provider;
        int i2 = this.position;
        String str = this.title;
        ContentType channelFilter = this.options;
        Integer num = this.startKey;
        Integer num2 = this.endKey;
        VideoPlayerActivity videoPlayerActivity = this.activity;
        SyncState syncState = videoPlayerActivity.languageRepository;
        try {
            // The generation is checked before and after the slow resolve. If a newer request
            // started meanwhile, the result is dropped and only the finally task runs.
            if (syncState.matchesGeneration(i)) {
                SessionUpdateHelper ids = externalIdResolver.resolve(videoPlayerActivity.getApplicationContext());
                if (syncState.matchesGeneration(i)) {
                    String str2 = (String) ids.first;
                    String str3 = (String) ids.second;
                    // With both ids empty no search runs, and kind 3 is posted instead.
                    if (TextUtils.isEmpty(str2) && TextUtils.isEmpty(str3)) {
                        videoPlayerActivity.runOnUiThread(new PlayerActionTask(videoPlayerActivity, i2, str, 3));
                    } else {
                        List<OpenSubtitleCandidate> searchSubtitlesBlocking = SubtitleFetcher.searchSubtitlesBlocking((SubtitleSource) ((AppServices) (SubtitleServiceHolder) AppProvider.from(videoPlayerActivity.getApplicationContext())).channels.get(), str2, str3, channelFilter, num, num2, videoPlayerActivity.getPreferredLanguages());
                        videoPlayerActivity.runOnUiThread(new androidx.media3.exoplayer.drm.BundledTaskRunnable(videoPlayerActivity, i2, str, str2, searchSubtitlesBlocking, 8));
                    }
                }
            }
        } catch (Exception unused) {
            // Any failure during resolve or search posts kind 4.
            videoPlayerActivity.runOnUiThread(new PlayerActionTask(videoPlayerActivity, i2, str, 4));
        } finally {
            // Always posted, also on a stale generation or an error. It reaches the UI queue after
            // any result task posted above.
            videoPlayerActivity.runOnUiThread(new VideoPlayerTask2(videoPlayerActivity, i2, 12));
        }
    }
}
