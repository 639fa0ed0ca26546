// Kinds of VideoPlayerValueTask that nothing in this tree builds and that cannot compile here (classes that exist nowhere / private library members / another version of the screen); set apart as they are, out of the build.
package app.epg3;

import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.media3.common.Format;
import androidx.media3.exoplayer.ExoPlayer;

import app.core.AppUtils;
import app.ratings.FeatureFlags;
import app.ratings.RequestParams;
import com.albevo.wave_iptv.VideoPlayerActivity;
import com.albevo.wavetvplayer.R;
import stalker.StalkerUtils;

import java.util.Locale;
import java.util.concurrent.ExecutorService;

/**
 * Runs one player step chosen by mode, and value carries a generation number that the step passes
 * on or checks. Modes other than 0 and 10 do nothing.
 */
public final class VideoPlayerValueTaskUnbuiltKinds implements Runnable {
    public final int mode;
    public final VideoPlayerActivity activity;
    public final int value;

    /**
     * The int i is stored as value, and mode comes last.
     */
    public VideoPlayerValueTaskUnbuiltKinds(VideoPlayerActivity activity, int i, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.value = i;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                VideoPlayerActivity self = this.activity;
                int generation = this.value;
                Handler handler = self.handler;
                // Any exception in key lookup, enrichment or parameter building posts mode 9 of
                // VideoPlayerValueTask with the same generation.
                try {
                    String key;
                    // resolveStreamUrl runs only when cachedFilmKey is null or empty.
                    if (!TextUtils.isEmpty(self.cachedFilmKey)) {
                        key = self.cachedFilmKey;
                    } else {
                        key = self.resolveStreamUrl();
                    }
                    // An empty key posts mode 8 and stops before anything is cached or enriched.
                    if (TextUtils.isEmpty(key)) {
                        handler.post(new VideoPlayerValueTask(self, generation, 8));
                        return;
                    }
                    self.cachedFilmKey = key;
                    self.enrichSerieDetails(self.serieId, StalkerUtils.extractSeries(self.getIntent()), key);
                    String currentLang = Locale.getDefault().toLanguageTag();
                    RequestParams params;
                    if (StalkerUtils.hasPlayableStream(self.getIntent())) {
                        params = FeatureFlags.forPlayableStream(generation, key, currentLang);
                    } else {
                        params = FeatureFlags.forStream(generation, key, currentLang);
                    }
                    // The result goes to the handler's thread through post and carries the
                    // generation this run started with.
                    handler.post(new IntArgUiActionTask(self, params, generation, 16));
                    return;
                } catch (Exception e) {
                    handler.post(new VideoPlayerValueTask(self, generation, 9));
                    return;
                }
            }
            case 10: {
                VideoPlayerActivity self = this.activity;
                int generation = this.value;
                // When value no longer equals retryCount2, the task returns without touching the
                // controls.
                if (generation == self.retryCount2) {
                    View controls = self.controlsOverlay;
                    if (controls != null) {
                        self.analyticsHelper.enabled = false;
                        // The value 8 is View.GONE. Alpha is reset to 1 so the overlay is fully
                        // opaque the next time it is shown.
                        controls.setVisibility(8);
                        self.controlsOverlay.setAlpha(1.0f);
                        self.updateControllerAutoShow(self.eventLogger.isAutoShowEnabled());
                        return;
                    }
                    return;
                }
                return;
            }
        }
    }
}
