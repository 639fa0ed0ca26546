/*
 * Holds fixed timing thresholds for watching playback, together with mutable progress, stall and
 * restart state. It also owns a main-thread Handler and a TaskDispatcher bound to this instance.
 */
package playback;

import android.os.Handler;
import android.os.Looper;

import androidx.media3.exoplayer.ExoPlayer;

import app.dispatch3.TaskDispatcher;
import app.epg3.PlaybackResumer;
import app.playback.OverlayHolder;
import app.playback.PlaybackParams;
import app.playback.PlayerOverlayViews;
import app.playback.StallDetector;

import com.albevo.wave_iptv.EpgFragment;

import kotlin.text.StringsKt;

public final class StreamHealthWatchdog {

    public final long initialTimeoutMs;
    public final long stallTimeoutMs;
    public final long hardTimeoutMs;
    public final long retryDelayMs;
    public final long maxWaitMs;
    public final long minStallMs;
    public final long restartDelayMs;
    /**
     * Bound to the main looper, so work posted through it runs on the main thread.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final PlaybackResumer host;
    public boolean recovering = false;
    /**
     * These time fields start at a large negative sentinel, unlike stallStartTime and
     * lastRestartTime, which start at 0, and lastPosition, which starts at -1.
     */
    public long lastStallTime = -9223372036854775807L;
    public long lastProgressTime = -9223372036854775807L;
    public long lastCheckTime = -9223372036854775807L;
    public long lastPosition = -1L;
    public long stallStartTime = 0;
    public long restartCount = 0;
    public long lastRestartTime = 0;
    /**
     * Field initializers run before the constructor body, so this dispatcher receives the watchdog
     * while host and the thresholds still read as null and 0.
     */
    public final TaskDispatcher recoveryRunnable = new TaskDispatcher(this, 20);

    public StreamHealthWatchdog(PlaybackResumer host) {
        this.host = host;
        this.initialTimeoutMs = 5000;
        this.stallTimeoutMs = 15000;
        this.hardTimeoutMs = 40000;
        this.retryDelayMs = 20000;
        this.maxWaitMs = 45000;
        this.minStallMs = 7000;
        this.restartDelayMs = 10000;
    }
}
