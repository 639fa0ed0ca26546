/*
 * Decides which video frame rate the display should use for the current stream, and schedules
 * applying it. Rates arrive from format metadata, decoder or autodetection reports, and a
 * frame-metadata estimator. They all pass through onFrameRateDetected, which snaps them to
 * STANDARD_FPS, ranks the source label and filters jitter before updating currentFps and
 * currentLabel. It then posts a ClearRefreshRateTask on the fragment's UI handler. resetState
 * bumps the generation counter and stamps lastSwitchAt so that stale events can be told apart, and
 * it carries the old rate forward as a pending override. Accepted rates are cached per stream URL
 * for fifteen minutes, keyed by source rank.
 */
package app.framerate;

import static java.lang.Math.abs;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.Surface;
import android.view.Window;
import android.view.WindowManager;

import androidx.media3.common.ColorInfo;
import androidx.media3.common.Format;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.analytics.AnalyticsListener;
import androidx.media3.exoplayer.hls.InflateAndConcat;
import androidx.media3.ui.PlayerView;

import app.sync.SyncImporter;
import app.core.DeviceUiUtils;
import app.core.PlaylistCloner;
import app.epg3.FrameRateManager;
import app.common.media.MediaUtils;
import app.net.HlsUrls;
import app.playback.OverlayHolder;
import app.playback.PlayerOverlayViews;
import app.playback.TaskRunnable;
import stalker.StalkerCallbackHandler;
import stalker.StalkerPlaylistParser;
import stalker.StalkerUtils;
import sync.EstimatorStateCallback;
import app.ui.TypedLruCache;
import app.util.AppUtils;

import com.albevo.wave_iptv.EpgFragment;

import java.util.Locale;
import java.util.concurrent.ExecutorService;

import kotlin.text.StringsKt;
import lastSession.ActionCodes;
import app.core.PlayerSettings;
import core.SurfaceTransitionWorkaround;

/**
 * Contrôleur de framerate (détection, estimation, application sur la surface).
 */
public final class FramerateController {

    /**
     * Supplies the app context, EPG refresh notifications, and the primary and secondary objects,
     * which are cast to EpgFragment and DisplayModeController wherever they are used.
     */
    public final PlaylistCloner host;
    /**
     * Used only by releaseSurface to reach the player view and the window. The cast in the
     * constructor throws if host.secondary is not a DisplayModeController.
     */
    public final DisplayModeController activityHolder;

    // ── Détection framerate ──
    public float currentFps = 0f;
    public String currentLabel = "";
    /**
     * Set only when an estimator report is accepted and zeroed for any other source. A zero makes
     * the jitter gate in onFrameRateDetected see a very large elapsed time, so that gate never
     * blocks after a non-estimator change.
     */
    public long lastChangeTime = 0L;
    /**
     * Set by resetState to carry the previous media's rate across a media change. Cleared together
     * with overrideFps and overrideLabel by clearOverride.
     */
    public boolean pendingOverride = false;
    public float overrideFps = 0f;
    public String overrideLabel = "";

    // ── Apply différé ──
    public String pendingLabel = null;
    public float pendingFps = 0f;
    public Runnable pendingRunnable = null;
    /**
     * smoothCount is reset to zero by scheduleCheck before the 500 ms check is reposted. stale is
     * reset by resetState.
     */
    public int smoothCount = 0;
    public boolean stale = false;
    /**
     * Periodic check task with code 18. scheduleCheck posts it and it is removed on new
     * detections, resets and detaching.
     */
    public final TaskRunnable applyRunnable = new TaskRunnable(this, 18);

    public FramerateController(PlaylistCloner host) {
        this.host = host;
        this.activityHolder = (DisplayModeController) host.secondary;
    }


    // ── Estimation framerate ──
    public FrameRateManager displayModeSwitcher;
    /**
     * Registered as the player's video frame metadata listener. Its player field records which
     * player it is currently attached to.
     */
    public FrameRateEstimator sampler;
    public PlaybackAnalyticsListener analyticsListener;
    public ExecutorService executor;
    /**
     * -1 marks "no sample yet". resetState, releaseSurface and detaching restore these report
     * timestamps.
     */
    public long lastSampleTime = -1L;
    public long lastReportTime = 0L;
    public ExoPlayer player;

    // ── Throttle changements ──
    public String hdrLabel = "";
    /**
     * elapsedRealtime of the last resetState, the only place shown that sets it. It anchors the
     * switch-delay wait, the 12 s windows and the 8 s stability check, and isEventForCurrentMedia
     * drops events stamped before it.
     */
    public long lastSwitchAt = 0L;
    /**
     * Updated whenever a rate or label is accepted. hasStableSince uses it only while lastSwitchAt
     * is still 0.
     */
    public long lastSwitchTimeMs = 0L;

    // ── Generation / field-order state ──
    public long generation = 0L;
    /**
     * Set from the format's field order: true only for field order 2. While true, rates between 23
     * and 31.5 are doubled in onFrameRateDetected.
     */
    public boolean isHdrContent = false;
    /**
     * Ascending offsets for the repeated surface handoff attempts. scheduleSurfaceHandoff skips
     * entries above its computed maximum time.
     */
    public static final long[] SWITCH_DELAYS_MS = {0L, 120L, 260L, 600L, 1000L, 1500L, 2500L, 3500L, 4500L, 6000L, 8000L};

    // ── Framerate cache ──
    public final TypedLruCache frameRateCache = new TypedLruCache(0.75f, 32, 21, true);

    // ── Settings ──
    public float jitterFps = 2.0f;
    public long minIntervalMs = 6000L;
    public float overrideDeltaFps = 1.5f;
    public int smoothWindow = 5;
    public int smoothMinSamples = 3;

    // ── Standard broadcast framerates ──
    public static final float[] STANDARD_FPS = {23.976f, 24f, 25f, 29.97f, 30f, 47.952f, 48f, 50f, 59.94f, 60f, 100f, 119.88f, 120f};
    public static final FramerateDefaults LOCK = new FramerateDefaults();

    // ══════════════════════════════════════════════
    // GENERATION COUNTER: invalidates stale async callbacks
    // ══════════════════════════════════════════════
    public final boolean matchesGeneration(long gen) {
        return gen == generation;
    }

    /** True when the event belongs to the current generation and was not emitted before the last switch. */
    public static boolean isEventForCurrentMedia(FramerateController controller, AnalyticsListener.EventTime time, long gen) {
        if (controller.matchesGeneration(gen)) {
            if (time != null) {
                long switchAt = controller.lastSwitchAt;
                // A lastSwitchAt of 0 means no reset has happened, so every event passes, and a
                // null time skips the check as well. Example: after a reset at 10,000 ms, an event
                // with realtimeMs 9,950 is rejected even though its generation matches.
                if (switchAt > 0L && time.realtimeMs < switchAt) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    // ══════════════════════════════════════════════
    // LOAD SETTINGS
    // ══════════════════════════════════════════════

    /** Reads the tuning values from the preferences, clamped to safe ranges. */
    public final void loadSettings() {
        PlaylistCloner owner = host;
        getHandler();
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(owner.requireAppContext());
            // Jitter is clamped to 0.1–5.0 fps and NaN or infinity falls back to 2.0. For example,
            // a stored 7.0 becomes 5.0 and a stored 0.01 becomes 0.1.
            float jitter = prefs.getFloat("pref_framerate_jitter_fps", 2.0f);
            float clampedJitter;
            if (Float.isNaN(jitter) || Float.isInfinite(jitter)
                    || !((clampedJitter = Math.max(0.1f, Math.min(5.0f, jitter))) > 0.0f)) {
                clampedJitter = 2.0f;
            }
            jitterFps = clampedJitter;
            // The interval is clamped to 500–60000 ms, so a stored 100 becomes 500.
            long interval = Math.max(500L,
                    Math.min(60000L, prefs.getLong("pref_framerate_min_interval_ms", 6000L)));
            minIntervalMs = interval <= 0L ? 6000L : interval;
            float delta = prefs.getFloat("pref_framerate_override_delta_fps", 1.5f);
            float clampedDelta;
            if (Float.isNaN(delta) || Float.isInfinite(delta)
                    || !((clampedDelta = Math.max(0.1f, Math.min(5.0f, delta))) > 0.0f)) {
                clampedDelta = 1.5f;
            }
            overrideDeltaFps = clampedDelta;
            // smoothWindow must be assigned before the minimum-sample clamp, because that clamp
            // uses it as its upper bound. For example, window 4 with a stored minimum of 6 yields
            // 4.
            long window = Math.max(1L, Math.min(12L, prefs.getInt("pref_framerate_smooth_window", 5)));
            smoothWindow = (int) (window <= 0L ? 5L : window);
            long minSamples = prefs.getInt("pref_framerate_smooth_min_samples", 3);
            long clampedSamples = Math.max(1L, Math.min(smoothWindow, minSamples));
            smoothMinSamples = (int) (clampedSamples <= 0L ? 3L : clampedSamples);
        } catch (Exception e) {
            jitterFps = 2.0f;
            minIntervalMs = 6000L;
            overrideDeltaFps = 1.5f;
            smoothWindow = 5;
            smoothMinSamples = 3;
        }
        // The estimator is built once and reused across calls, so its state survives repeated
        // loadSettings calls.
        if (sampler == null) {
            sampler = new FrameRateEstimator(new StalkerPlaylistParser(this), new EstimatorStateCallback(this),
                    new StalkerCallbackHandler(this, 21), "AutoFramerateCtrl");
        }
        try {
            // The manager is created once, but the device workaround and the listener are
            // reapplied on every call. A failure here is swallowed, so the tuning values above
            // still take effect.
            if (displayModeSwitcher == null) {
                displayModeSwitcher = new FrameRateManager(owner.requireAppContext());
            }
            updateDeviceWorkaround(PlayerSettings.getInstance(owner.requireAppContext()).getTvFramerateMode() != 0);
            displayModeSwitcher.listener = new SyncImporter(this);
        } catch (Exception ignored) {}
    }

    public final boolean isEstimatorEnabled() {
        // All three conditions are required: a manager exists, auto frame rate is enabled, and the
        // preference flag has not disabled the estimator.
        if (displayModeSwitcher == null || !displayModeSwitcher.autoFrameRateEnabled) return false;
        Context ctx = host.requireAppContext();
        SharedPreferences prefs = PlayerSettings.getInstance(ctx).prefs;
        return !prefs.getBoolean("framerate_estimator_disabled", false);
    }

    public final void cacheFrameRate(float fps, String sourceLabel, int rank) {
        // Rank 0 sources, non-positive, NaN and infinite rates are never cached. Only rates within
        // 0.05 of a standard value pass the loop below.
        if (fps <= 0 || rank <= 0) return;
        // Only cache well-known framerates, skip garbage values
        if (Float.isNaN(fps) || Float.isInfinite(fps)) return;
        boolean knownFps = false;
        for (float sf : STANDARD_FPS) {
            if (isWithin(fps, sf, 0.05f)) { knownFps = true; break; }
        }
        if (!knownFps) return;
        String streamUrl = ((EpgFragment) host.primary).currentStreamUrl;
        if (TextUtils.isEmpty(streamUrl)) return;
        // The label is stored without any urlcache/ prefixes, so a cached source is not prefixed
        // twice when it is read back.
        String label = stripUrlCachePrefix(sourceLabel);
        long now = SystemClock.elapsedRealtime();
        synchronized (frameRateCache) {
            FrameRateCacheEntry existing = (FrameRateCacheEntry) frameRateCache.get(streamUrl);
            // A fresh entry (at most 900,000 ms old) is kept when it has a higher rank, or the
            // same rank with a rate within 0.01 and an equal label. Example: a rank 3 entry from
            // two minutes ago blocks a rank 2 write. Any entry older than fifteen minutes is
            // always replaced.
            if (existing != null && now - existing.timestamp <= 900000L
                    && (existing.rank > rank
                    || (existing.rank == rank
                        && abs(existing.fps - fps) < 0.01f
                        && TextUtils.equals(existing.label, label)))) {
                return;
            }
            frameRateCache.put(streamUrl,
                new FrameRateCacheEntry(fps, label, rank, now));
        }
    }

    // ══════════════════════════════════════════════
    public static float snapToStandard(float value, boolean aggressive) {
        if (value <= 0 || Float.isNaN(value) || Float.isInfinite(value)) return 0;
        float best = value;
        float bestDelta = Float.MAX_VALUE;
        for (float sf : STANDARD_FPS) {
            float delta = abs(value - sf);
            if (delta < bestDelta) { bestDelta = delta; best = sf; }
        }
        float threshold = aggressive ? Float.MAX_VALUE : 0.45f;
        if (bestDelta <= threshold) return best;
        return value;
    }

    public static boolean isWithin(float value, float expected, float range) {
        // Inclusive bound, so a difference exactly equal to range counts as within.
        return abs(value - expected) <= range;
    }

    /**
     * Strips repeated urlcache/ prefixes case-insensitively, for example
     * "UrlCache/urlcache/Decoder" becomes "Decoder". The length check leaves a bare "urlcache/"
     * unchanged.
     */
    public static String stripUrlCachePrefix(String raw) {
        if (raw == null) return "";
        String result = raw;
        String lower = result.toLowerCase(java.util.Locale.US);
        while (lower.startsWith("urlcache/") && result.length() > 9) {
            result = result.substring(9);
            lower = result.toLowerCase(java.util.Locale.US);
        }
        return result;
    }

    // ══════════════════════════════════════════════
    // SOURCE RANK
    // Format/track metadata ranks 3, decoder/autodetection 2,
    // estimator 1, anything else 0.
    // ══════════════════════════════════════════════

    public static int sourceRank(String label) {
        if (label == null) return 0;
        // Checks run in order, so a label containing both a format keyword and "decoder" ranks 3.
        String l = label.toLowerCase(Locale.US);
        // URL cache entries carry the original source after the prefix
        if (l.contains("urlcache")) {
            String inner = stripUrlCachePrefix(label).toLowerCase(Locale.US);
            if (inner.contains("mediaextractor") || inner.contains("videoformat")
                    || inner.contains("videosize") || inner.contains("format") || inner.contains("track"))
                return 3;
            if (inner.contains("decoder") || inner.contains("autodetection"))
                return 2;
            if (inner.contains("estimator"))
                return 1;
            // A cached label with an unrecognised inner source still outranks an uncached unknown
            // label, which gets 0.
            return 2; // unknown inner source — assume decoder-level
        }
        if (l.contains("mediaextractor") || l.contains("videoformat")
                || l.contains("videosize") || l.contains("format") || l.contains("track"))
            return 3;
        if (l.contains("decoder") || l.contains("autodetection"))
            return 2;
        if (l.contains("estimator"))
            return 1;
        return 0; // unknown — always loses to known sources
    }

    // ══════════════════════════════════════════════
    // SOURCE CLASSIFIERS
    // ==================
    // Centralized predicate methods used throughout the decision logic
    // to keep the core selection algorithm readable.
    // ══════════════════════════════════════════════

    public static boolean isEstimatorSource(String label) {
        if (label == null) return false;
        return label.toLowerCase(Locale.US).contains("estimator");
    }

    public static boolean isDecoderSource(String label) {
        if (label == null) return false;
        String l = label.toLowerCase(Locale.US);
        return l.contains("decoder") || l.contains("autodetection");
    }

    public static boolean isFormatSource(String label) {
        if (label == null) return false;
        String l = label.toLowerCase(Locale.US);
        return l.contains("mediaextractor") || l.contains("videoformat")
            || l.contains("videosize") || l.contains("format") || l.contains("track");
    }

    public static boolean isAutoDetectSource(String label) {
        // Matches only labels carrying the urlcache prefix. A plain "Decoder" label returns false
        // here but true in isDecoderSource.
        if (TextUtils.isEmpty(label)) return false;
        if (!label.toLowerCase(Locale.US).contains("urlcache")) return false;
        String inner = stripUrlCachePrefix(label).toLowerCase(Locale.US);
        return inner.contains("autodetection") || inner.contains("decoder");
    }

    public static boolean isLiveUrl(String url) {
        // Null and archive URLs return false, as do URLs with VOD or catch-up path markers,
        // timeshift= or catchup= parameters, or both start= and duration=. A plain path such as
        // /live/123.ts returns true.
        if (url == null || StalkerUtils.isArchiveUri(url)) return false;
        String lower = url.toLowerCase();
        return !lower.contains("/movie/")
            && !lower.contains("/series/")
            && !lower.contains("/timeshift/")
            && !lower.contains("/catchup/")
            && !lower.contains("/replay/")
            && !lower.contains("timeshift=")
            && !lower.contains("catchup=")
            && !(lower.contains("start=") && lower.contains("duration="));
    }

    public final boolean isPlayingLive() {
        // Returns true only with auto frame rate on, a non-empty non-HLS URL, and isLiveUrl
        // rejecting that URL.
        if (displayModeSwitcher == null || !displayModeSwitcher.autoFrameRateEnabled) return false;
        String url = ((EpgFragment) host.primary).currentStreamUrl;
        if (TextUtils.isEmpty(url) || HlsUrls.isHlsUrl(url)) return false;
        return !isLiveUrl(url);
    }

    // ══════════════════════════════════════════════
    // FRAME METADATA LISTENER
    // ══════════════════════════════════════════════

    public final void updateFrameMetadataListener() {
        // Brings the manager's auto flag in line with the TV frame-rate mode setting and
        // recomputes the device workaround. It then attaches the estimator to the current player
        // or detaches it. An exception while reading the settings ends the call without touching
        // the listener.
        boolean enabled;
        try {
            if (displayModeSwitcher != null) {
                boolean autoFps = PlayerSettings.getInstance(host.requireAppContext()).getTvFramerateMode() != 0;
                if (displayModeSwitcher.autoFrameRateEnabled != autoFps) {
                    displayModeSwitcher.setAutoFrameRateEnabled(autoFps);
                }
                updateDeviceWorkaround(autoFps);
            }
            if (sampler == null || player == null) return;
            enabled = isEstimatorEnabled();
        } catch (Exception ignored) {
            return;
        }
        FrameRateEstimator s = sampler;
        try {
            if (enabled) {
                ExoPlayer p = player;
                if (s != null && p != null) {
                    ExoPlayer attached = s.player;
                    // Clearing the listener on the old player before setting it on the new one
                    // keeps a single player feeding the estimator. s.player is cleared only if
                    // nothing reassigned it in between.
                    if (attached != p) {
                        if (attached != null) {
                            try {
                                attached.clearVideoFrameMetadataListener(s);
                            } catch (Exception ignored) {}
                            if (s.player == attached) {
                                s.player = null;
                            }
                        }
                        p.setVideoFrameMetadataListener(s);
                        s.player = p;
                    }
                }
            } else {
                // When disabled, only the currently held player is detached.
                ExoPlayer p = player;
                if (s != null && p != null) {
                    try {
                        p.clearVideoFrameMetadataListener(s);
                    } catch (Exception ignored) {}
                    if (s.player == p) {
                        s.player = null;
                    }
                }
            }
        } catch (Exception ignored) {}
    }

    // ══════════════════════════════════════════════
    // FORMAT HANDLING
    // =============
    // Extracts framerate from {@link Format}, preferring the declared frame rate
    // but falling back to SPS parsing. Tracks the field order reported for the
    // stream.
    // ══════════════════════════════════════════════

    public final void onFormatChanged(Format format, String suffix) {
        if (format == null) return;
        // A zero field order leaves isHdrContent unchanged. A change in the flag re-runs the
        // listener update, because that flag feeds the rate-doubling logic.
        int fieldOrder = MediaUtils.getFieldOrder(format.sampleMimeType, format.initializationData);
        if (fieldOrder != 0) {
            boolean formatIsHdr = fieldOrder == 2;
            if (formatIsHdr != isHdrContent) {
                isHdrContent = formatIsHdr;
                updateFrameMetadataListener();
            }
        }
        // Get framerate from format or SPS
        float fps = format.frameRate;
        String sourceSuffix = suffix;
        // -1 is Format.NO_VALUE. When no rate is declared, the codec initialization data is
        // parsed, and success marks the source with " (SPS)". suffix must be non-null, both for
        // concat and for the lowercasing in onFrameRateDetected.
        if (fps == -1f || fps <= 0) {
            float spsFps = MediaUtils.getFrameRate(format.sampleMimeType, format.initializationData);
            if (spsFps > 0) {
                sourceSuffix = suffix.concat(" (SPS)");
                fps = spsFps;
            }
        }
        if (fps == -1f || fps <= 0) return;
        // Submit to estimator as lower priority
        if (sampler != null && isEstimatorEnabled()) sampler.submitRate(fps);
        onFrameRateDetected(sourceSuffix, fps);
    }

    public final void updateHdrLabel(Format fmt) {
        // Checks run in priority order: a dolby-vision MIME type first, then the color transfer
        // value, then the color space. A null format or no match leaves the label empty, and the
        // EPG is notified either way.
        String label = "";
        if (fmt != null) {
            String mime = fmt.sampleMimeType;
            if (mime != null && mime.startsWith("video/dolby-vision")) {
                label = "Dolby Vision";
            } else {
                ColorInfo ci = fmt.colorInfo;
                if (ci != null) {
                    if (ci.colorTransfer == 7) {
                        label = "HLG";
                    } else if (ci.colorTransfer == 6) {
                        label = ci.hdrStaticInfo != null ? "HDR10+" : "HDR10";
                    } else if (ci.colorSpace == 6) {
                        label = "HDR";
                    }
                }
            }
        }
        hdrLabel = label;
        host.notifyEpgUpdated();
    }


    // ══════════════════════════════════════════════
    // CORE DETECTION LOGIC
    // ════════════════════
    // Evaluates whether a newly reported framerate should replace the current one.
    // Uses source ranking, jitter tolerance, minimum switch interval, and a
    // "pending override" system that defers display mode changes by a configurable
    // delay to avoid rapid oscillation.
    // ══════════════════════════════════════════════

    public final void onFrameRateDetected(String sourceLabel, float rawFps) {
        // Every rate below 20 fps is ignored, which also covers zero and negative values.
        if (rawFps <= 0 || rawFps < 20.0f) return;

        // Snap to standard rate (aggressive for estimator/decoder/autodetection sources)
        String labelLower = sourceLabel.toLowerCase(Locale.US);
        // Decoder, autodetection and estimator rates always snap to the nearest standard rate,
        // while format rates snap only within 0.45. Example: an estimator reporting 26.3 becomes
        // 25, but a format label reporting 26.3 stays 26.3.
        boolean snapAggressive = labelLower.contains("decoder")
                || labelLower.contains("autodetection")
                || labelLower.contains("estimator");
        float fps = snapToStandard(rawFps, snapAggressive);

        // Doubled framerate correction for field-based content
        if (isHdrContent && fps > 0) {
            boolean nearDouble = (fps >= 23f && fps <= 31.5f)
                || isWithin(fps, 25f, 0.6f) || isWithin(fps, 29.97f, 0.6f) || isWithin(fps, 30f, 0.6f);
            if (nearDouble) {
                float corrected = snapToStandard(fps * 2.0f, true);
                if (corrected > 0 && corrected <= 120.0f) {
                    fps = corrected;
                }
            }
        }

        if (fps <= 0) return;

        boolean label = isEstimatorSource(sourceLabel);
        // Estimator reports are dropped entirely when the estimator is disabled, before any
        // ranking happens.
        if (label && !isEstimatorEnabled()) return;
        int srcRank = sourceRank(sourceLabel);
        int prevRank = sourceRank(currentLabel);
        // A lower-ranked report normally loses. An estimator may still replace a cached autodetect
        // or decoder rate if the last switch is at least 8 s old and the rates differ by at least
        // 0.9. A decoder (rank 2) may replace a format rate (rank 3) when it reports about double
        // that rate, or when it differs by 2 or more within 12 s of the last reset. Example: a
        // format rate of 25 followed by a decoder rate of 50 is accepted.
        if (currentFps > 0 && srcRank < prevRank) {
            boolean allowEstimatorOverride = isEstimatorSource(sourceLabel)
                    && srcRank < prevRank
                    && isAutoDetectSource(currentLabel)
                    && hasStableSince()
                    && abs(fps - currentFps) >= 0.9f;
            if (!allowEstimatorOverride) {
                boolean allowAutoDetectReplacement = false;
                if (srcRank >= 2 && prevRank >= 3 && !isEstimatorSource(sourceLabel)) {
                    boolean isDouble = currentFps > 0 && fps > 0 && fps > currentFps
                            && isWithin(fps, currentFps * 2, 1.1f);
                    if (isDouble) {
                        allowAutoDetectReplacement = isFormatSource(currentLabel) && isDecoderSource(sourceLabel);
                    } else if (abs(currentFps - fps) < 2) {
                        allowAutoDetectReplacement = false;
                    } else {
                        long nowMs = SystemClock.elapsedRealtime();
                        if (lastSwitchAt > 0 && nowMs - lastSwitchAt <= 12000L
                                && isDecoderSource(sourceLabel)) {
                            allowAutoDetectReplacement = true;
                        }
                    }
                }
                if (!allowAutoDetectReplacement) {
                    Math.abs(fps - currentFps);
                    return;
                }
            }
            if (allowEstimatorOverride) {
                String.format(Locale.US, "Framerate estimator override cache: %s (%.3f) -> %s (%.3f)",
                    currentLabel, currentFps, sourceLabel, fps);
            }
        }


        // Pre-display cap for estimator
        if (label && currentFps > 0) {
            float delta = abs(fps - currentFps);
            long nowMs = SystemClock.elapsedRealtime();
            if (prevRank > srcRank && delta < overrideDeltaFps) return;
            if (delta < jitterFps && nowMs - lastChangeTime < minIntervalMs) return;
        }

        float delta = abs(fps - currentFps);
        // A change of more than 0.3 fps counts as new. A matching rate under a different label
        // only upgrades the label when its rank is not lower, refreshes the cache and returns
        // without scheduling an apply. A matching rate under the same label does nothing.
        boolean isChanged = currentFps <= 0 || delta > 0.3f;
        boolean sameLabel = TextUtils.equals(sourceLabel, currentLabel);

        if (!isChanged && !sameLabel) {
            if (srcRank >= prevRank) {
                currentLabel = sourceLabel;
                lastSwitchTimeMs = SystemClock.elapsedRealtime();
                cacheFrameRate(fps, sourceLabel, srcRank);
                host.notifyEpgUpdated();
            }
            return;
        } else if (isChanged) {

        // Update UI
        float prevFps = currentFps;
        String prevLabel = currentLabel;
        currentFps = fps;
        currentLabel = sourceLabel;
        lastSwitchTimeMs = SystemClock.elapsedRealtime();
        cacheFrameRate(fps, sourceLabel, srcRank);
        if (label) lastChangeTime = SystemClock.elapsedRealtime(); else lastChangeTime = 0L;
        host.notifyEpgUpdated();

        // Delayed apply for re-sync
        Handler handler = getHandler();
        // The periodic check is cancelled on every accepted change. Only scheduleCheck reposts it.
        handler.removeCallbacks(applyRunnable);
        boolean firstDetection = prevFps <= 0;
        boolean bigChange = Math.abs(fps - prevFps) >= 1f;
        boolean sourceChanged = !sourceLabel.equals(prevLabel);
        if (firstDetection || bigChange || sourceChanged) {
            String.format(Locale.US, "Framerate d\u00e9tect\u00e9 via %s: %.3f", sourceLabel, fps);
        }

        if (displayModeSwitcher != null && displayModeSwitcher.autoFrameRateEnabled) {
            // Rank-based overrideLabel upgrade
            if (pendingOverride && abs(fps - overrideFps) <= 0.5f
                    && sourceRank(sourceLabel) > sourceRank(overrideLabel)) {
                overrideLabel = sourceLabel;
            }

            // Decides whether the new rate is applied while an override is pending
            boolean canAutoFallback = true;
            {
                String lowerSrc = sourceLabel.toLowerCase(Locale.US);
                if (!pendingOverride || lowerSrc.contains("manual") || lowerSrc.contains("manuelle")) {
                    // no pending override, or manual source: apply directly
                } else {
                    boolean isDblSrc = overrideFps > 0 && fps > 0 && fps > overrideFps
                            && isWithin(fps, overrideFps * 2, 1.1f);
                    if (isDblSrc && isFormatSource(overrideLabel) && isDecoderSource(sourceLabel)) {
                        // doubled rate from the decoder over a format source: apply
                    } else if (isWithin(fps, overrideFps, 0.5f)) {
                        // Same fps, no need to apply again
                        canAutoFallback = false;
                    } else if (isEstimatorSource(sourceLabel)) {
                        canAutoFallback = false;
                        if (overrideFps > 0 && (isAutoDetectSource(overrideLabel) || isDecoderSource(overrideLabel))
                                && hasStableSince() && abs(fps - overrideFps) >= 0.9f) {
                            canAutoFallback = true;
                        } else if (isEstimatorSource(overrideLabel) && lastSwitchAt > 0) {
                            float diff = abs(fps - overrideFps);
                            long now = SystemClock.elapsedRealtime();
                            if (diff >= 2f && now - lastSwitchAt <= 12000L) {
                                canAutoFallback = true;
                            }
                        }
                    } else {
                        canAutoFallback = false;
                        // Non-estimator sources need at least rank 2. An estimator or empty
                        // override yields to a difference of 0.8 or more. Otherwise a difference
                        // of 2 or more within 12 s of the reset is required, and apart from a
                        // decoder replacing a format override, the new rank must not be lower.
                        boolean hiRank = sourceRank(sourceLabel) >= 2;
                        boolean loLabel = isEstimatorSource(overrideLabel) || TextUtils.isEmpty(overrideLabel);
                        if (hiRank && isFormatSource(overrideLabel) && isDecoderSource(sourceLabel)) {
                            float diff = abs(fps - overrideFps);
                            long now = SystemClock.elapsedRealtime();
                            if (diff >= 2f && lastSwitchAt > 0 && now - lastSwitchAt <= 12000L) {
                                canAutoFallback = true;
                            }
                        }
                        if (!canAutoFallback) {
                            if (hiRank && loLabel) {
                                float diff = abs(fps - overrideFps);
                                canAutoFallback = diff >= 0.8f;
                            } else if (hiRank && lastSwitchAt > 0) {
                                float diff = abs(fps - overrideFps);
                                long now = SystemClock.elapsedRealtime();
                                if (diff >= 2f
                                        && sourceRank(sourceLabel) >= sourceRank(overrideLabel)
                                        && now - lastSwitchAt <= 12000L) {
                                    canAutoFallback = true;
                                }
                            }
                        }
                    }
                }
            }

            if (!canAutoFallback) {
                return;
            }

            // cancel previous pending apply
            if (pendingRunnable != null) {
                handler.removeCallbacks(pendingRunnable);
                pendingRunnable = null;
            }
            pendingLabel = sourceLabel;
            pendingFps = fps;

            // The pending rate is recorded even when the EPG is not loaded yet, so a later
            // scheduleApply can reuse it.
            if (!host.isEpgLoaded()) return;
            long applyDelay = 0L;
            long now = SystemClock.elapsedRealtime();
            // The apply waits out the remainder of the switch delay since the last reset, and
            // estimator rates also wait at least 1500 ms. Example: with a 1000 ms delay and an
            // estimator report 300 ms after the reset, the waits are 700 and 1200, so the apply is
            // posted after 1200 ms.
            if (lastSwitchAt > 0) {
                long sinceLast = now - lastSwitchAt;
                long restriction = getSwitchDelayMs();
                if (restriction > 0) {
                    long remaining = restriction - sinceLast;
                    if (remaining > 0) applyDelay = Math.max(0L, remaining);
                }
                if (label) {
                    long estMin = 1500L - sinceLast;
                    if (estMin > 0) applyDelay = Math.max(applyDelay, estMin);
                }
            }
            // The task receives the generation current at posting time, and resetState increments
            // it afterwards.
            long gen = generation;
            pendingRunnable = new ClearRefreshRateTask(this, gen, sourceLabel, fps);
            if (applyDelay > 0) {
                handler.postDelayed(pendingRunnable, applyDelay);
            } else {
                handler.post(pendingRunnable);
            }
        }
        }
    }

    public final void scheduleCheck() {
        // Runs while auto frame rate is enabled or the info overlay is shown. The check restarts
        // 500 ms later with smoothCount reset; otherwise any pending check is cancelled.
        if ((this.displayModeSwitcher != null && this.displayModeSwitcher.autoFrameRateEnabled)
            || ((EpgFragment) host.primary).infoOverlayVisible) {
            checkPlaybackState(((EpgFragment) host.primary).exoPlayer);
            Handler handler = getHandler();
            handler.removeCallbacks(this.applyRunnable);
            this.smoothCount = 0;
            handler.postDelayed(this.applyRunnable, 500);
            return;
        }
        getHandler().removeCallbacks(this.applyRunnable);
    }

    public final void retry() {
        // Needs the manager, the fragment's player and an overlay player view, otherwise it
        // returns silently. Exceptions from the steps below are swallowed.
        if (this.displayModeSwitcher == null
            || ((EpgFragment) this.host.primary).exoPlayer == null) return;
        OverlayHolder overlayHolder = ((EpgFragment) this.host.primary).overlayHolder;
        PlayerOverlayViews overlayViews;
        PlayerView view;
        if (overlayHolder != null && (overlayViews = (PlayerOverlayViews) overlayHolder.overlayHolder) != null) {
            view = overlayViews.playerView;
        } else {
            view = null;
        }
        if (view == null) return;
        try {
            updateFrameMetadataListener();
            // scheduleApply calls retry only when it has no rate, and this branch requires
            // currentFps above zero, which keeps the mutual call from repeating.
            if (this.displayModeSwitcher.autoFrameRateEnabled
                && !this.pendingOverride
                && this.pendingRunnable == null
                && this.currentFps > 0) {
                scheduleApply("matching-enabled");
            }
            scheduleCheck();
        } catch (Exception ignore) {}
    }

    /** Schedules repeated setFrameRate() attempts with the overridden or current rate. */
    public final void scheduleSurfaceHandoff(String reason) {
        if (displayModeSwitcher == null || !displayModeSwitcher.autoFrameRateEnabled) return;
        // The override rate takes precedence over the current one. The label falls back from
        // overrideLabel to currentLabel to "HandoffCache".
        float fps = snapToStandard(overrideFps > 0 ? overrideFps : currentFps, false);
        if (fps <= 0) return;
        String label = !TextUtils.isEmpty(overrideLabel) ? overrideLabel
            : !TextUtils.isEmpty(currentLabel) ? currentLabel : "HandoffCache";
        String fullReason = ActionCodes.combine(
            !TextUtils.isEmpty(reason) ? InflateAndConcat.concat(label, "/", reason) : label, "/SurfaceHandoff");
        long gen = generation;
        RefreshRateTask handoffTask = new RefreshRateTask(
            this, gen, fps, fullReason);
        Handler handler = getHandler();
        // The same task is posted at every offset up to maxTime, plus once at maxTime if no offset
        // equals it. With a 3000 ms setting, maxTime is 4000: posts go out at 0, 120, 260, 600,
        // 1000, 1500, 2500 and 3500, then an extra one at 4000. These posts are not stored in
        // pendingRunnable.
        long maxTime = Math.max(1500, getSwitchDelayMs() + 1000L);
        boolean final_ = false;
        for (long delay : SWITCH_DELAYS_MS) {
            if (delay > maxTime) continue;
            long eventTime = delay;
            if (eventTime == 0) {
                handler.post(handoffTask);
            } else {
                handler.postDelayed(handoffTask, eventTime);
            }
            if (eventTime == maxTime) final_ = true;
        }
        if (!final_) {
            handler.postDelayed(handoffTask, maxTime);
        }
    }

    /** Schedules a deferred apply of the pending or current rate. */
    public final void scheduleApply(String reason) {
        // Prefers the pending rate over the current one. No rate at all falls back to retry.
        if (displayModeSwitcher == null || !displayModeSwitcher.autoFrameRateEnabled) return;
        if (!host.isEpgLoaded()) return;
        float fps = snapToStandard(pendingFps > 0 ? pendingFps : currentFps, false);
        if (fps <= 0) { retry(); return; }
        String label = !TextUtils.isEmpty(pendingLabel) ? pendingLabel : currentLabel;
        if (TextUtils.isEmpty(label)) label = "Deferred";
        String fullReason = !TextUtils.isEmpty(reason) ? InflateAndConcat.concat(label, "/", reason) : label;
        // pendingLabel becomes the reason-extended label, so a later call builds its reason on top
        // of it.
        pendingLabel = fullReason;
        pendingFps = fps;
        long applyDelay = 0L;
        long now = SystemClock.elapsedRealtime();
        // Unlike onFrameRateDetected, this path applies only the switch-delay remainder, with no
        // estimator minimum.
        if (lastSwitchAt > 0) {
            long restriction = getSwitchDelayMs();
            long sinceLast = now - lastSwitchAt;
            if (restriction > 0) {
                long remaining = restriction - sinceLast;
                if (remaining > 0) applyDelay = remaining;
            }
        }
        long gen = generation;
        if (pendingRunnable != null) {
            getHandler().removeCallbacks(pendingRunnable);
        }
        pendingRunnable = new ClearRefreshRateTask(this, gen, fps, fullReason);
        if (applyDelay > 0) {
            getHandler().postDelayed(pendingRunnable, applyDelay);
        } else {
            getHandler().post(pendingRunnable);
        }
    }

    // ══════════════════════════════════════════════

    // ── Reset ──
    public final void resetState() {
        // The effective override or current rate must be captured before currentFps is zeroed
        // below.
        generation++;
        float effectiveFps = snapToStandard(overrideFps > 0 ? overrideFps : currentFps, false);
        String effectiveLabel = overrideFps > 0 ? overrideLabel : currentLabel;
        boolean hasValidFps = displayModeSwitcher != null && displayModeSwitcher.autoFrameRateEnabled && effectiveFps > 0;
        currentFps = 0;
        currentLabel = "";
        lastSwitchTimeMs = 0L;
        host.notifyEpgUpdated();

        if (sampler != null) sampler.reset();
        if (displayModeSwitcher != null) displayModeSwitcher.lastChangeTime = 0L;
        stale = false;
        getHandler().removeCallbacks(applyRunnable);
        lastSampleTime = -1L;
        lastReportTime = 0L;
        lastChangeTime = 0L;
        // Stamping the reset time makes older analytics events fail isEventForCurrentMedia and
        // restarts the switch-delay and stability timers.
        lastSwitchAt = SystemClock.elapsedRealtime();
        isHdrContent = false;
        pendingLabel = null;
        pendingFps = 0;
        if (pendingRunnable != null) {
            getHandler().removeCallbacks(pendingRunnable);
            pendingRunnable = null;
        }
        // Example: a stream playing at 50 from a format label changes media. overrideFps becomes
        // 50 with that label, and the handoff replays it. Without auto frame rate or a known rate,
        // the override is cleared instead.
        if (hasValidFps) {
            pendingOverride = true;
            overrideFps = effectiveFps;
            overrideLabel = TextUtils.isEmpty(effectiveLabel) ? "MediaChange" : effectiveLabel;
            scheduleSurfaceHandoff("media-change");
        } else {
            clearOverride();
        }
    }

    public final void clearOverride() {
        // Also drops the pending apply, since it would otherwise apply a rate the override no
        // longer backs.
        pendingOverride = false;
        overrideFps = 0;
        overrideLabel = "";
        pendingLabel = null;
        pendingFps = 0;
        if (pendingRunnable != null) {
            getHandler().removeCallbacks(pendingRunnable);
            pendingRunnable = null;
        }
    }

    // ══════════════════════════════════════════════
    // RELEASE / UTILITY
    // ══════════════════════════════════════════════

    public final void releaseSurface(boolean stopVideo) {
        DisplayModeController holder = activityHolder;
        // A failure while resetting the surface rate returns before the window and state cleanup.
        if (displayModeSwitcher == null) return;
        try {
            updateFrameMetadataListener();
            Surface surf = AppUtils.getSurfaceFromView(holder.host.getPlayerView());
            if (surf != null) {
                displayModeSwitcher.resetFrameRate(surf);
            }
        } catch (Exception ignore) {
            return;
        }
        try {
            Window window = holder.host.getWindow();
            if (window != null) {
                WindowManager.LayoutParams params = window.getAttributes();
                // Zero clears the window's preferred display mode.
                params.preferredDisplayModeId = 0;
                window.setAttributes(params);
            }
        } catch (Exception ignore) {}
        try {
            // Keeps the detected rate when only the video is being stopped
            if (!stopVideo) {
                currentFps = 0;
                currentLabel = "";
                lastChangeTime = 0L;
                host.notifyEpgUpdated();
                lastSampleTime = -1L;
                lastReportTime = 0L;
            }
            host.notifyEpgUpdated();
            lastSampleTime = -1L;
            lastReportTime = 0L;
            clearOverride();
        } catch (Exception ignore) {}
    }

    public final long getSwitchDelayMs() {
        long delay;
        try {
            Context ctx = host.requireAppContext();
            SharedPreferences prefs = PlayerSettings.getInstance(ctx).prefs;
            delay = prefs.getLong("auto_framerate_switch_delay_ms", 3000L);
        } catch (Exception ignore) {
            return 3000L;
        }
        // Only 1000, 3000 and 5000 are accepted. Any other stored value, for example 2000, and any
        // read failure give 3000.
        if (delay == 1000L || delay == 3000L || delay == 5000L) return delay;
        return 3000L;
    }

    public final boolean hasStableSince() {
        long now = SystemClock.elapsedRealtime();
        // lastSwitchAt takes precedence when set. Example: a reset at 10 s is stable from 18 s
        // onward. With neither timestamp set, the result is false.
        if (lastSwitchAt > 0) return now - lastSwitchAt >= 8000L;
        if (lastSwitchTimeMs > 0) return now - lastSwitchTimeMs >= 8000L;
        return false;
    }

    public final Handler getHandler() {
        // All posting goes through this fragment handler, so scheduled tasks run on its thread.
        return ((EpgFragment) host.primary).uiHandler;
    }

    /**
     * Recomputed on every call: the fallback is allowed only with the workaround enabled, on API 30,
     * for a non-archive live-looking URL on a device whose identity strings match.
     */
    public final void updateDeviceWorkaround(boolean enabled) {
        FrameRateManager manager = displayModeSwitcher;
        if (manager == null) return;
        boolean fallbackAllowed = false;
        if (enabled) {
            Context ctx = host.requireAppContext();
            String streamUrl = ((EpgFragment) host.primary).currentStreamUrl;
            // initialize must run before workaroundEnabled is read.
            SurfaceTransitionWorkaround.initialize(ctx.getApplicationContext());
            if (SurfaceTransitionWorkaround.workaroundEnabled) {
                if (Build.VERSION.SDK_INT == 30) {
                    if (!StalkerUtils.isArchiveUri(streamUrl)) {
                        String lower = DeviceUiUtils
                            .INSTANCE.lowercaseOrEmpty(streamUrl);
                        // Same URL markers as isLiveUrl, and an empty URL also blocks the
                        // fallback.
                        if (lower.length() != 0
                            && !lower.contains("/movie/")
                            && !lower.contains("/series/")
                            && !lower.contains("/timeshift/")
                            && !lower.contains("/catchup/")
                            && !lower.contains("/replay/")
                            && !lower.contains("timeshift=")
                            && !lower.contains("catchup=")
                            && !(lower.contains("start=") && lower.contains("duration="))) {
                            String mfg = DeviceUiUtils
                                .INSTANCE.lowercaseOrEmpty(Build.MANUFACTURER);
                            String brand = DeviceUiUtils
                                .INSTANCE.lowercaseOrEmpty(Build.BRAND);
                            String model = DeviceUiUtils
                                .INSTANCE.lowercaseOrEmpty(Build.MODEL);
                            String codename = DeviceUiUtils
                                .INSTANCE.lowercaseOrEmpty(Build.DEVICE);
                            String device = DeviceUiUtils
                                .INSTANCE.lowercaseOrEmpty(Build.PRODUCT);
                            // A match in any one of the five lowercased build strings is enough.
                            fallbackAllowed = mfg.contains("nvidia")
                                || brand.contains("nvidia")
                                || model.contains("shield")
                                || codename.contains("foster")
                                || codename.contains("darcy")
                                || device.contains("shield")
                                || device.contains("foster")
                                || device.contains("darcy");
                        }
                    }
                }
            }
        }
        // Always written, so calling with enabled false turns the fallback off.
        manager.allowModeSwitch = fallbackAllowed;
    }

    public static void checkPlaybackState(ExoPlayer player) {
        if (player == null) return;
        int state = player.getPlaybackState();
        if (state != 1 && state != 2 && state != 3 && state != 4) {
            player.getPlaybackState();
        }
    }

    public final void detachPlayer(ExoPlayer playerRef, boolean stopVideo) {
        // A null argument targets the currently held player. The listeners are removed from
        // whichever player is targeted.
        ExoPlayer targetPlayer = (playerRef != null) ? playerRef : player;
        if (targetPlayer != null && analyticsListener != null) {
            try {
                targetPlayer.removeAnalyticsListener(analyticsListener);
            } catch (Exception ignore) {}
        }
        FrameRateEstimator estimator = sampler;
        if (estimator != null && targetPlayer != null) {
            try {
                try {
                    targetPlayer.clearVideoFrameMetadataListener(estimator);
                } catch (Exception ignore) {}
                if (estimator.player == targetPlayer) {
                    estimator.player = null;
                }
            } catch (Exception ignore) {}
        }
        // The estimator is reset only when video is stopped. The held player reference and the
        // check task are cleared only when the target is that player, while the pending apply is
        // cancelled in every case.
        if (sampler != null && stopVideo) sampler.reset();
        if (targetPlayer == player) {
            player = null;
            getHandler().removeCallbacks(applyRunnable);
        }
        if (pendingRunnable != null) {
            getHandler().removeCallbacks(pendingRunnable);
            pendingRunnable = null;
        }
    }

    public final FrameRateCacheEntry getCachedEntry() {
        String streamUrl = ((EpgFragment) host.primary).currentStreamUrl;
        if (TextUtils.isEmpty(streamUrl)) return null;
        long now = SystemClock.elapsedRealtime();
        synchronized (frameRateCache) {
            FrameRateCacheEntry entry = (FrameRateCacheEntry) frameRateCache.get(streamUrl);
            if (entry != null) {
                // Entries are evicted lazily on read once older than 900,000 ms. Example: an entry
                // stored at 1,000,000 ms and read at 1,900,001 ms is removed and null is returned,
                // whereas a read at exactly 1,900,000 still returns it.
                if (now - entry.timestamp > 900000L) {
                    frameRateCache.remove(streamUrl);
                    return null;
                }
                return entry;
            }
        }
        return null;
    }
}
