/*
 * Acts as a splash screen that plays an animation while a pool of worker threads prepares data,
 * then starts the next activity. The launch is gated in launchWhenReady, which needs
 * minDelayElapsed, dataReady and a non-null nextIntent. For a film, the extras are repacked into
 * one bundle, and the logo and backdrop are fetched in parallel with a shared 2-second cap. For a
 * series, a cached JSON entry avoids the network call. Errors from any thread reach the UI by
 * posting to the main-thread handler.
 */
package com.albevo.wave_iptv;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;

import androidx.media3.effect.ViewActionTask;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.albevo.wavetvplayer.R;

import app.onboarding.callbacks.StreamResultConsumer;

import app.jalmevan.ResultMapper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import app.epg3.SeriesInfoCache;
import app.epg3.UiTaskRunnable;
import app.epg3.LoadingRunnable;
import app.epg3.ActivityDataSupplier;

import app.ratings.XtreamApiClient;

import com.bumptech.glide.request.RequestOptions;

public class LoadingActivity extends BaseActivity {
    public XtreamApiClient apiClient;
    public ExecutorService executor;
    /**
     * Created during construction on the main thread, so runnables posted to it run on the UI
     * thread.
     */
    public final Handler handler = new Handler();
    public boolean minDelayElapsed = false;
    public boolean dataReady = false;
    /**
     * openMovie reads intentExtras and writes into nextIntent, so both must be set before it runs.
     */
    public Intent nextIntent;
    public Bundle intentExtras;
    // Integer.MIN_VALUE keeps the original image size
    public static final RequestOptions REQUEST_OPTIONS = new RequestOptions().priority(Priority.IMMEDIATE).diskCacheStrategy(DiskCacheStrategy.ALL).override(Integer.MIN_VALUE, Integer.MIN_VALUE).dontTransform();

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loading_screen);
        // Four worker threads run the background loading, the image fetches and the cached-series
        // task.
        executor = Executors.newFixedThreadPool(4);

        LottieAnimationView loadingAnimation = findViewById(R.id.loadingAnimation);
        if (loadingAnimation != null) {
            loadingAnimation.setAnimation(R.raw.movie_loading_animation);
            loadingAnimation.setRepeatCount(0);
            loadingAnimation.setSpeed(1.2f);
            loadingAnimation.playAnimation();

            // The 2-second timer is scheduled only when the animation view exists in the layout.
            Runnable minDelay = new LoadingRunnable(this, 3);
            handler.postDelayed(minDelay, 2000);
        }

        // Background loading starts at once, in parallel with the timer, so the 2 seconds overlap
        // the data work instead of adding to it.
        CompletableFuture.runAsync(new LoadingRunnable(this, 0), executor);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Dropping all pending callbacks keeps the delay runnable and queued UI tasks from
        // touching a destroyed activity; shutdown lets running tasks finish but rejects new ones.
        handler.removeCallbacksAndMessages(null);
        if (executor != null) {
            executor.shutdown();
        }
    }

    public final void loadCredentials() {
        SharedPreferences prefs = getSharedPreferences("IdPrefs", android.content.Context.MODE_PRIVATE);
        // A missing key yields the empty default, so an absent value and a blank value are treated
        // the same.
        String url = prefs.getString("serverUrl", "");
        String user = prefs.getString("username", "");
        String pass = prefs.getString("password", "");

        if (url.isEmpty() || user.isEmpty() || pass.isEmpty()) {
            showError(getString(R.string.error_identifiants_manquants));
            // On this path apiClient keeps its previous value, which is null on a fresh activity;
            // a later cache miss in openSeries would then throw, and its catch reports the generic
            // loading error.
            return;
        }

        apiClient = new XtreamApiClient(url, user, pass);
    }

    public final void openMovie() {
        try {
            // -1 marks a missing id; any exception from missing extras or a null nextIntent is
            // caught by the outer catch and reported as a loading error.
            int filmId = intentExtras.getInt("filmId", -1);
            if (filmId == -1) {
                showError(getString(R.string.error_id_film_invalide));
                return;
            }

            Bundle data = new Bundle();
            data.putInt("filmId", filmId);
            // Missing string extras become empty strings, so these keys never hold null in the
            // forwarded bundle.
            data.putString("filmName", intentExtras.getString("filmName", ""));
            data.putString("videoUrl", intentExtras.getString("videoUrl", ""));
            data.putString("logoUrl", intentExtras.getString("logoUrl", ""));
            data.putString("backdropUrl", intentExtras.getString("backdropUrl", ""));
            data.putString("overview", intentExtras.getString("overview", ""));
            data.putString("rating", intentExtras.getString("rating", ""));
            data.putString("genres", intentExtras.getString("genres", ""));
            data.putString("releaseDate", intentExtras.getString("releaseDate", ""));
            data.putString("director", intentExtras.getString("director", ""));
            data.putString("cast", intentExtras.getString("cast", ""));
            data.putString("duration", intentExtras.getString("duration", ""));
            data.putString("trailerUrl", intentExtras.getString("trailerUrl", ""));

            nextIntent.putExtra("data", data);

            String logoUrl = data.getString("logoUrl");
            String backdropUrl = data.getString("backdropUrl");

            List<CompletableFuture<?>> futures = new ArrayList<>();

            // Only non-empty URLs start a fetch; with neither one, allOf over an empty array
            // completes at once.
            if (logoUrl != null && !logoUrl.isEmpty()) {
                CompletableFuture<?> logoFuture = CompletableFuture.supplyAsync(
                    new ActivityDataSupplier(this, logoUrl, 1), executor);
                futures.add(logoFuture);
            }

            if (backdropUrl != null && !backdropUrl.isEmpty()) {
                CompletableFuture<?> backdropFuture = CompletableFuture.supplyAsync(
                    new ActivityDataSupplier(this, backdropUrl, 2), executor);
                futures.add(backdropFuture);
            }

            try {
                // The wait is capped at 2 seconds for both images together, and timeouts and
                // failures are swallowed so a slow image never stops the launch. Because this call
                // blocks the calling thread, openMovie must not run on the UI thread.
                CompletableFuture.allOf(futures.toArray(new CompletableFuture[0])).get(2, TimeUnit.SECONDS);
            } catch (Exception e) {
                // Ignorer les erreurs de chargement des images
            }

            // The next step is posted to the main thread whether or not the images arrived.
            handler.post(new LoadingRunnable(this, 2));
        } catch (Exception e) {
            showError(getString(R.string.error_chargement));
        }
    }

    public final void openSeries() {
        try {
            int serieId = intentExtras.getInt("serieId", -1);
            if (serieId == -1) {
                showError(getString(R.string.error_id_serie_invalide));
                return;
            }

            // A cached series entry is handled on the pool without a network call; otherwise the
            // details are fetched, and any failure is routed to ResultMapper.
            if (SeriesInfoCache.getInstance(this).getSeriesJson(serieId) != null) {
                CompletableFuture.runAsync(new ViewActionTask(this, serieId, 25), executor);
            } else {
                apiClient.getSeriesInfo(serieId)
                    .thenAccept(new StreamResultConsumer(this, serieId, 1))
                    .exceptionally(new ResultMapper(this, 11));
            }
        } catch (Exception e) {
            showError(getString(R.string.error_chargement));
        }
    }

    public final Drawable loadLogo(String url) {
        try {
            // Blocks for at most 2 seconds and returns null on any error or timeout, so callers
            // must accept a missing drawable and must call this off the UI thread.
            return Glide.with(getApplicationContext())
                    .load(url)
                    .apply(REQUEST_OPTIONS)
                    .submit()
                    .get(2, TimeUnit.SECONDS);
        } catch (Exception e) {
            return null;
        }
    }

    public final void launchWhenReady() {
        // Both flags must be true and the activity must not be finishing; clearing nextIntent
        // after the start turns any repeat call into a no-op.
        if (minDelayElapsed && dataReady && !isFinishing()) {
            if (nextIntent != null) {
                startActivity(nextIntent);
                finish();
                nextIntent = null;
            }
        }
    }

    public final void showError(String message) {
        // Posting lets worker threads report errors, because the message is handled through the
        // main-thread handler.
        Runnable task = new UiTaskRunnable(this, message, 7);
        handler.post(task);
    }
}
