/*
 * Estimates a video's frame rate from the presentation timestamps the player reports before each
 * frame renders, and forwards changes to a RefreshRateSetter on the main thread. Each frame gap
 * joins a window of up to 120 intervals. Once 24 are held, their mean becomes an fps, which is
 * optionally filtered and pushed into a recentRates window bounded by FrameRateWindow, then
 * replaced by the median once enough samples exist. A result between 15 and 120 Hz is applied
 * unless it is under 0.25 Hz from currentRate within 1.5 s of the last change.
 */
package app.framerate;

import android.media.MediaFormat;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.video.VideoFrameMetadataListener;

import java.util.ArrayDeque;
import java.util.Arrays;

/** Оценщик FPS: среднее интервалов между кадрами, сглаженное медианой последних оценок */
public final class FrameRateEstimator implements VideoFrameMetadataListener {
    /**
     * Maximum number of intervals kept for the mean; the oldest are dropped from the front.
     */
    private static final int FRAME_INTERVAL_KEEP = 120; // ~4 секунды при 30 fps
    /**
     * Gaps of 1 s or more are neither stored nor allowed to clear the window, so a pause or
     * forward jump simply restarts measurement from the new frame.
     */
    private static final long MAX_INTERVAL_US = 1_000_000L; // 1 сек — игнорируем паузы/seek
    private static final long RATE_CHANGE_COOLDOWN_MS = 1_500L;
    /**
     * Changes smaller than this many Hz are applied only after the cooldown has passed.
     */
    private static final float SMALL_CHANGE_THRESHOLD = 0.25f;

    public final RefreshRateSetter rateSetter;
    public final RefreshRateFilter rateFilter;
    public final FrameRateWindow bounds;
    public final ArrayDeque<Long> frameIntervals = new ArrayDeque<>();
    public final ArrayDeque<Float> recentRates = new ArrayDeque<>();
    public final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * TIME_UNSET marks that no reference frame exists yet; reset() returns to this state.
     */
    public long lastFrameTimeUs = C.TIME_UNSET;
    /**
     * Last rate passed on, 0 until the first; both the format check and the small-change test
     * compare against it.
     */
    public float currentRate = 0f;
    public long lastRateChangeMs = 0L; // время последнего изменения частоты
    public ExoPlayer player;

    public FrameRateEstimator(RefreshRateSetter rateSetter, FrameRateWindow bounds, RefreshRateFilter rateFilter, String tag) {
        this.rateSetter = rateSetter;
        this.bounds = bounds;
        this.rateFilter = rateFilter;
    }

    /** Является ли частота "валидной" для обработки */
    public static boolean isValidRate(float rateHz) {
        // NaN and infinities are rejected explicitly; the accepted range is 15 to 120 Hz
        // inclusive.
        if (Float.isNaN(rateHz) || Float.isInfinite(rateHz)) return false;
        return rateHz >= 15f && rateHz <= 120f;
    }

    /** Принудительно применяет частоту (для внешнего использования) */
    public void submitRate(float rateHz) {
        // The filtered rate is what gets validated and stored; an out-of-range result is dropped
        // without touching currentRate.
        float targetRate = rateFilter != null ? rateFilter.filterRate(rateHz) : rateHz;
        if (isValidRate(targetRate)) {
            currentRate = targetRate;
            lastRateChangeMs = SystemClock.elapsedRealtime();
            if (rateSetter != null) {
                // Posting to the main-looper handler makes applyRefreshRate run on the main thread
                // whatever thread calls this.
                handler.post(new RefreshRateApplyTask(this, targetRate, 0));
            }
        }
    }

    /**
     * Clears both windows and the timing state, so 24 fresh intervals must be collected before the
     * next estimate.
     */
    public void reset() {
        frameIntervals.clear();
        recentRates.clear();
        lastFrameTimeUs = C.TIME_UNSET;
        lastRateChangeMs = 0L;
        currentRate = 0f;
    }

    @Override
    public void onVideoFrameAboutToBeRendered(
        long presentationTimeUs,
        long releaseTimeNs,
        Format format,
        MediaFormat mediaFormat) {

        // A declared format frame rate more than 0.05 away from currentRate is submitted directly;
        // timestamp estimation below still continues.
        if (format != null
            && format.frameRate != Format.NO_VALUE
            && format.frameRate > 0f
            && Math.abs(format.frameRate - currentRate) > 0.05f) {
            submitRate(format.frameRate);
        }

        // Пропускаем нулевые или отрицательные таймстемпы
        if (presentationTimeUs <= 0) {
            // Non-positive timestamps are stored, so the next positive frame measures its gap from
            // this value instead of being treated as the first frame.
            lastFrameTimeUs = presentationTimeUs;
            return;
        }

        // Если это первый кадр — запоминаем и выходим
        if (lastFrameTimeUs == C.TIME_UNSET) {
            lastFrameTimeUs = presentationTimeUs;
            return;
        }

        long deltaUs = presentationTimeUs - lastFrameTimeUs;

        // Если интервал валиден (не отрицательный, не огромный)
        if (deltaUs > 0 && deltaUs < MAX_INTERVAL_US) {
            frameIntervals.addLast(deltaUs);

            // Держим небольшой хвост последних интервалов
            if (frameIntervals.size() > FRAME_INTERVAL_KEEP) {
                frameIntervals.removeFirst();
            }

            // Минимум 24 интервала для оценки
            if (frameIntervals.size() >= 24) {
                // Считаем среднее время между кадрами
                long sum = 0;
                for (Long interval : frameIntervals) {
                    sum += interval;
                }
                // Example: 30 intervals of 40000 us average 40000 us, which gives 1,000,000 /
                // 40000 = 25 fps.
                float avgIntervalUs = (float) sum / frameIntervals.size();

                // Переводим в FPS
                if (avgIntervalUs > 0f) {
                    float estimatedFps = 1_000_000f / avgIntervalUs;
                    if (rateFilter != null) {
                        estimatedFps = rateFilter.filterRate(estimatedFps);
                    }

                    int maxSamples = Math.max(1, bounds.getMaxSamples());
                    // minSamples is clamped to the range 1 to maxSamples. A window reporting min
                    // 10 and max 5 therefore still yields a median once 5 samples exist.
                    int minSamples = Math.max(1, Math.min(bounds.getMinSamples(), maxSamples));
                    recentRates.addLast(estimatedFps);
                    while (recentRates.size() > maxSamples) {
                        recentRates.removeFirst();
                    }

                    if (recentRates.size() >= minSamples) {
                        float[] samples = new float[recentRates.size()];
                        int index = 0;
                        for (Float rate : recentRates) {
                            samples[index++] = rate;
                        }
                        Arrays.sort(samples);
                        // Median: an odd count takes the middle element and an even count averages
                        // the two middle ones. For example, sorted {24.9, 25.0, 25.1, 50.0} gives
                        // 25.05.
                        estimatedFps = samples.length % 2 == 1
                            ? samples[samples.length / 2]
                            : (samples[samples.length / 2] + samples[samples.length / 2 - 1]) / 2f;
                    }

                    // Проверяем валидность и что изменение значимо
                    if (isValidRate(estimatedFps)) {
                        long now = SystemClock.elapsedRealtime();
                        boolean smallChange = Math.abs(estimatedFps - currentRate) < SMALL_CHANGE_THRESHOLD;
                        boolean cooldownOk = (now - lastRateChangeMs) >= RATE_CHANGE_COOLDOWN_MS;

                        // Применяем если: значимое изменение ИЛИ прошёл cooldown
                        if (!smallChange || cooldownOk) {
                            currentRate = estimatedFps;
                            lastRateChangeMs = now;
                            if (rateSetter != null) {
                                handler.post(new RefreshRateApplyTask(this, estimatedFps, 0));
                            }
                        }
                    }
                }
            }
        } else if (deltaUs <= 0) {
            // A zero or backward timestamp step discards all intervals so that old gaps do not
            // skew the mean.
            frameIntervals.clear();
        }

        lastFrameTimeUs = presentationTimeUs;
    }

}
