/*
 * Runs one of two deferred steps, picked by t. Mode 0 continues the artwork URL fallback after a
 * failed load. Every other mode adds a fetched subtitle to a VideoPlayerActivity, but only while
 * the player still shows the same content. The generic fields are cast per mode, so constructor
 * arguments must match the types that mode expects.
 */
package app.sports;

import android.text.TextUtils;
import android.widget.ImageView;

import androidx.media3.common.MediaItem;
import androidx.media3.extractor.text.Subtitle;

import app.epg2.SubtitlePlaybackSelection;
import app.epg3.SubtitleTrack;

import com.albevo.wave_iptv.VideoPlayerActivity;
import com.albevo.wavetvplayer.R;

import java.util.List;
import java.util.concurrent.ExecutorService;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;

public final class DeferredRunnable implements Runnable {
    public final int t;
    public final int i; public final Object host;
    public final Object callback; public final Object view;
    public final Object extra; public final Object list;

    public DeferredRunnable(Object host, int i, Object list, Object view, Object callback, Object extra, int t) {
        this.t=t; this.host=host; this.i=i; this.list=list; this.view=view; this.callback=callback; this.extra=extra;
    }

    @Override public final void run() {
        switch (t) {
            case 0: {
                ArtworkBinder holder = (ArtworkBinder)host; List urls = (List)list;
                ImageView imageView = (ImageView)view; StepCallback step = (StepCallback)callback; Function0 onDone = (Function0)extra;
                if (!holder.isBoundTo() || holder.recycled) return;
                // Try the next URL, or report that none is left.
                if (i < kotlin.collections.CollectionsKt.getLastIndex(urls)) holder.loadImageInto(imageView, urls, i+1, step, onDone); else step.invoke();
                return;
            }
            default: {
                VideoPlayerActivity player = (VideoPlayerActivity)host; String identity = (String)list;
                SubtitlePlaybackSelection playback = (SubtitlePlaybackSelection)view; MediaItem.SubtitleConfiguration configuration = (MediaItem.SubtitleConfiguration)callback; Subtitle subtitle = (Subtitle)extra;
                ExecutorService executorService = VideoPlayerActivity.backgroundExecutor;
                // list holds a content id that must still equal the player's current one; if the
                // content changed, or the mode or the OpenSubtitles setting is off, the subtitle
                // is dropped.
                if (!player.isModeAvailable(i) || !player.isOpenSubtitlesEnabled() || !TextUtils.equals(identity, player.getContentId())) return;
                player.registerSubtitleTrack(playback, configuration, subtitle);
                // The remembered track is looked up by the candidate's language only after
                // registration.
                player.persistRememberedSubtitle((SubtitleTrack) player.subtitleTracksByLanguage.get(playback.getCandidate().getLanguage()), false);
                kotlin.collections.unsigned.CommonHelpers.toastString(player, R.string.opensubtitles_subtitles_added, player, 0); return;
            }
        }
    }
}
