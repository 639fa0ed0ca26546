/*
 * Consumes the result of a background load, with two unrelated modes chosen by the constructor.
 * Mode 0 receives the EPG stream from EpgStreamSupplier for the intro activity, imports it,
 * retries retryable failures and publishes status. It also resets the EPG fallback flags when no
 * stream arrived. Any other mode receives series info JSON for LoadingActivity, caches it with its
 * poster and backdrop URLs under the series id, and then starts the follow-up load on the
 * activity's executor.
 */
package app.onboarding.callbacks;

import androidx.appcompat.app.AppCompatActivity;

import app.epg3.SeriesInfoCache;

import com.albevo.wave_iptv.LoadingActivity;
import com.albevo.wave_iptv.onboarding.AppIntroActivity;
import com.albevo.wavetvplayer.R;

import java.io.InputStream;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import com.bumptech.glide.request.RequestOptions;

public final class StreamResultConsumer implements Consumer {
    public final int mode;
    public final AppCompatActivity activity;
    /**
     * Holds the attempt count in mode 0 and the series id in the other mode.
     */
    public final int retryCount;

    public StreamResultConsumer(AppCompatActivity activity, int retryCount, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.retryCount = retryCount;
    }

    @Override
    public final void accept(Object stream) {
        switch (mode) {
            case 0:
                AppIntroActivity introActivity = (AppIntroActivity) this.activity;
                int retryCount = this.retryCount;
                InputStream inputStream = (InputStream) stream;
                Pattern pattern = AppIntroActivity.HTTP_ERROR_CODE_PATTERN;
                if (inputStream != null) {
                    try {
                        introActivity.importEpgStream(inputStream);
                    } catch (Exception e) {
                        // Gives up when the error is not retryable or retryCount is at least 3.
                        // For example, a retryable failure at 0 restarts with 1, then 2, then 3,
                        // and a failure at 3 is reported, which allows at most four attempts
                        // starting from 0.
                        if (!AppIntroActivity.isRetryableError(e) || retryCount >= 3) {
                            // An empty string replaces a null message so the text never shows
                            // "null".
                            String errorMessage = introActivity.getString(R.string.update_error_epg_failed, new Object[]{e.getMessage() != null ? e.getMessage() : ""});
                            int i = introActivity.epgProgressCount;
                            // Passes epgProgressCount as both the current and total value, so the
                            // status shows as complete alongside the error.
                            introActivity.publishUpdateStatus(errorMessage, i, i, true);
                        } else {
                            introActivity.startEpgUpdate(retryCount + 1);
                        }
                    }
                } else {
                    final String noTasksMessage = introActivity.getString(R.string.update_completed_no_tasks);
                    introActivity.publishUpdateStatus(noTasksMessage, 0, 0, true);
                    // Both flags are true only when the dedicated EPG URL failed in
                    // EpgStreamSupplier. Clearing them after posting variant 20 makes it fire once
                    // per such failure.
                    if (introActivity.isEpgUpdating && introActivity.isEpgFinished) {
                        introActivity.runOnUiThread(new AppIntroTask(introActivity, 20));
                        introActivity.isEpgUpdating = false;
                        introActivity.isEpgFinished = false;
                    }
                }
                return;
            default:
                LoadingActivity loadingActivity = (LoadingActivity) this.activity;
                int id = this.retryCount;
                JSONObject seriesInfo = (JSONObject) stream;
                RequestOptions requestOptions = LoadingActivity.REQUEST_OPTIONS;
                if (seriesInfo != null) {
                    SeriesInfoCache cache = SeriesInfoCache.getInstance(loadingActivity);
                    cache.getClass();
                    // Ids of zero or less skip caching, but the follow-up task below still runs.
                    if (id > 0) {
                        try {
                            cache.syncVersion();
                            // Each write holds cache.lock so it is consistent with other threads
                            // that use the same lock.
                            synchronized (cache.lock) {
                                cache.infoCache.put(String.valueOf(id), seriesInfo);
                            }
                            JSONObject info = seriesInfo.optJSONObject("info");
                            if (info != null) {
                                // Image URLs are stored under prefixed keys; for example, id 42
                                // gives "poster_42" and "backdrop_42".
                                String cover = info.optString("cover", "");
                                if (!cover.isEmpty()) {
                                    synchronized (cache.lock) {
                                        cache.stringCache.put("poster_" + id, cover);
                                    }
                                }
                                // backdrop_path may be an array, in which case its first entry is
                                // used, or a plain string. optJSONArray returns null for the
                                // string form, which leads to the optString fallback.
                                JSONArray backdrops = info.optJSONArray("backdrop_path");
                                if (backdrops != null && backdrops.length() > 0) {
                                    synchronized (cache.lock) {
                                        cache.stringCache.put("backdrop_" + id, backdrops.getString(0));
                                    }
                                } else {
                                    String backdrop = info.optString("backdrop_path", "");
                                    if (!backdrop.isEmpty()) {
                                        synchronized (cache.lock) {
                                            cache.stringCache.put("backdrop_" + id, backdrop);
                                        }
                                    }
                                }
                            }
                        } catch (Exception unused) {
                        }
                    }
                    // Runs on the activity's executor rather than on the thread that called
                    // accept.
                    CompletableFuture.runAsync(new androidx.media3.effect.ViewActionTask(loadingActivity, id, 25), loadingActivity.executor);
                } else {
                    // A null result shows an error message and starts no follow-up load.
                    loadingActivity.showError(loadingActivity.getString(R.string.error_impossible_charger_informations));
                }
        }
    }
}
