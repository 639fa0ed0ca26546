/*
 * Shows the splash screen: it sizes and animates the logo, then decides which screen the app opens
 * next. onCreate sets a pixel size for the logo and starts one repeating ValueAnimator. That
 * animator's listener receives every animated view with its amplitudes, while the static shape
 * helpers draw the first frame. It then posts startupTask and a SerieUpdateTask to the main queue.
 * launchFromIntent handles a home-screen launch target carried by the intent. With no such target,
 * it uses the stored startup screen on TV or once the recommendation has been shown, and otherwise
 * shows the recommendation dialog. Session loading runs loadSessionAsync, then
 * handleSessionResult, then either waitForCloudGate or retryWithDelay. Every launch helper except
 * startActivityAndFinish hands its start-activity runnable to postTransition. The atomic flags and
 * counters keep a single session load in flight, arm the timeout once and give each cloud-gate
 * request its own token.
 */
package com.albevo.wave_iptv;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.tasks.DispatchTask;

import app.support.AppUtils2;

import com.google.android.gms.tasks.Tasks;
import com.google.firebase.crashlytics.internal.common.DispatchRunnable;
import com.albevo.wave_iptv.onboarding.AppIntroActivity;
import com.albevo.wavetvplayer.R;

import app.onboarding.callbacks.FocusOnShowListener;
import app.onboarding.callbacks.MultiTaskRunnable;
import app.onboarding.callbacks.UiResultConsumer;

import ui.DialogUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import app.epg3.ClickHandler2;
import app.epg3.MultiFunction;
import app.epg3.SplashAnimationListener;
import app.epg3.SplashCheckListener;
import app.epg3.SplashInitTask;
import app.epg3.SplashLaunchTask;
import app.epg3.SplashLayoutChangeListener;
import app.epg3.SplashRetryTask;
import app.epg3.SplashTask;
import app.epg3.SplashTransitionRunner;
import app.epg3.StartActivityRunnable;
import app.epg3.SerieUpdateTask;

import nortador.Span;

import app.ui3.PrivaViaSyncClient;

import io.reactivex.disposables.CompositeDisposable;

import app.core.AppUtils;
import app.core.ContentType;
import app.core.SearchIndexManager;

import app.ui.BackgroundTask;

import app.dispatch3.TaskDispatcher;

import app.entitlement.EntitlementStatus;

import app.binding.LocalBindingManager;

import app.playback.HomeLaunchTarget;

import app.sync3.EntitlementClient;
import app.sync3.GroupSyncScheduler;
import app.sync3.PlaylistLinkStore;
import app.sync3.PlaylistSyncManager;
import app.sync3.RemoteAckCall;

import account.EpisodeActionDaoImpl;
import account.FlagSet2;
import account.IdPair;
import account.PremiumManager;
import account.SessionManager;

import app.watchnext.TvHomeSync;

import playlistui.ViewFader;

import nortador.Monitor;

/**
 * State lives in public fields, and each helper task and listener below is constructed with this
 * activity as an argument.
 */
public class SplashActivity extends BaseActivity {
    // Launch mode constants
    public static final int LAUNCH_MODE_UNKNOWN = 0;
    /**
     * COLD is the starting mode and WARM is chosen by the fast path or a bound session.
     * setLaunchMode ignores UNKNOWN (0), so once the mode is set it is always 1 or 2.
     */
    private static final int LAUNCH_MODE_COLD = 1;
    private static final int LAUNCH_MODE_WARM = 2;

    /**
     * Single-thread executor used by retryWithDelay once retryCounter reaches 2; it is recreated
     * there if it has been shut down.
     */
    public ExecutorService retryExecutor;
    /**
     * Runs destination resolution off the main thread. Read it through getResolveExecutor, which
     * replaces a shut-down or terminated instance; being single-threaded, it runs tasks in
     * submission order.
     */
    public ExecutorService resolveExecutor;
    /**
     * Cleared, not disposed, in both onStop and onDestroy, so the container stays usable after a
     * stop.
     */
    public final CompositeDisposable pendingTasks = new CompositeDisposable();
    /**
     * Concurrent key set that onDestroy empties.
     */
    public final ConcurrentHashMap.KeySetView<Object, Boolean> activeKeys = ConcurrentHashMap.newKeySet();
    /**
     * Filled lazily with the SessionManager singleton by getSessionSnapshot, refreshSession and
     * loadSessionAsync.
     */
    public SessionManager sessionStore;
    /**
     * Created on first use by getAckClient.
     */
    public EntitlementClient ackService;
    /**
     * Picks the cold or warm amplitude set in onCreate, the backdrop alpha range in
     * applyAlphaPulse and the transition type that showOnboarding passes to postTransition.
     */
    public int launchMode = LAUNCH_MODE_COLD;
    public boolean isStarted = false;
    /**
     * Main-looper handler for startupTask, deferredLaunchTask, the timeout and the short-delay
     * retries. onDestroy removes the first three from it.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Taken from elapsedRealtime, which keeps counting through sleep and ignores wall-clock
     * changes.
     */
    public long startTimeMs = 0L;
    /**
     * Single-thread scheduled executor, created once in onCreate.
     */
    public ScheduledExecutorService scheduler;
    /**
     * Touched only on the main thread, since ArrayList is not synchronized. cancelAnimators
     * cancels every entry and then empties the list.
     */
    public final ArrayList<Animator> runningAnimators = new ArrayList<>();
    /**
     * On API 28 and below it is given the logo, glow and halo views; onDestroy calls
     * clearLayerViews on it.
     */
    public final PrivaViaSyncClient animationHelper = new PrivaViaSyncClient(3);
    /**
     * loadSessionAsync sets it with compareAndSet, so a second call while a load is running is
     * dropped rather than queued. handleSessionResult clears it first.
     */
    public final AtomicBoolean sessionCheckInFlight = new AtomicBoolean(false);
    /**
     * armTimeout flips it with compareAndSet, and no method here resets it, so the 23 s timeout is
     * posted at most once per instance.
     */
    public final AtomicBoolean timeoutArmed = new AtomicBoolean(false);
    /**
     * waitForCloudGate increments it on each call and passes the new value to its wait task as
     * that request's token.
     */
    public final AtomicInteger gateRequestCounter = new AtomicInteger(0);
    /**
     * loadSessionAsync increments it for each load it starts, and a fully bound session resets it
     * to 0. retryWithDelay moves retries to retryExecutor once it reaches 2.
     */
    public final AtomicInteger retryCounter = new AtomicInteger(0);
    /**
     * While true, runOrFallback still updates its flags but does not run the launch action or
     * start a session load.
     */
    public final AtomicBoolean navigationLocked = new AtomicBoolean(false);
    /**
     * runOrFallback sets it to false and sets fallbackDone to true, before its lock and finishing
     * checks.
     */
    public final AtomicBoolean fallbackPending = new AtomicBoolean(false);
    public final AtomicBoolean fallbackDone = new AtomicBoolean(false);
    public final AtomicBoolean transitionBusy = new AtomicBoolean(false);
    public final AtomicBoolean backgroundTasksScheduled = new AtomicBoolean(false);
    /**
     * onDestroy removes it from mainHandler and nulls it, so a stored timeout cannot fire on a
     * destroyed activity.
     */
    public SplashTransitionRunner pendingTimeout;
    /**
     * onDestroy resets both this flag and transitionStarted to false.
     */
    public boolean routeResolved = false;
    public boolean transitionStarted = false;
    /**
     * Kept as a field so onDestroy can remove this exact instance from mainHandler.
     */
    public final SplashTask deferredLaunchTask = new SplashTask(this, 1);

    /**
     * Posted once in onCreate; removing it first means a repeated onCreate on the same instance
     * never leaves two copies queued.
     */
    public final TaskDispatcher startupTask = new TaskDispatcher(this, 9);

    /**
     * Order matters: super.onCreate, then the layout, then view lookups. findViewById returns null
     * until setContentView has run, which is why each view is checked for null.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // True when the activity is recreated from saved state; here it only goes into the Monitor
        // mark.
        boolean restoredActivity = savedInstanceState != null;
        Handler monitorHandler = Monitor.mainHandler;
        Monitor.markCurrent(" restoredActivity=" + restoredActivity);
        // Each span ends in finally, so its timing is recorded even if the wrapped call throws.
        Span span = Monitor.startSpan("splash.super_on_create");
        try {
            super.onCreate(savedInstanceState);
        } finally {
            span.end();
        }
        Span setContentViewSpan = Monitor.startSpan("splash.layout");
        try {
            setContentView(R.layout.activity_splash);
        } finally {
            setContentViewSpan.end();
        }
        // Start time is taken after the layout is inflated, so it does not include inflation.
        startTimeMs = SystemClock.elapsedRealtime();

        // This span covers executor creation, logo sizing, the animation setup and the posts at
        // the end of onCreate.
        Span onCreatePreparationSpan = Monitor.startSpan("splash.on_create_preparation");
        // Persistent thread pools — created once per Activity lifetime
        retryExecutor = Executors.newSingleThreadExecutor();
        // The executors are created before any view work because launchFromIntent and the retry
        // path submit to them.
        resolveExecutor = Executors.newSingleThreadExecutor();
        scheduler = Executors.newSingleThreadScheduledExecutor();

        // Set the logo directly and size it to the screen
        ImageView ivLogo = findViewById(R.id.ivLogo);
        // Without the logo view, all sizing is skipped and the container keeps its layout size.
        if (ivLogo != null) {
            ivLogo.setImageResource(R.drawable.waveo_banner_transparent);

            View logoContainer = findViewById(R.id.logoContainer);
            if (logoContainer != null) {
                // Turning off adjustViewBounds and using CENTER_CROP lets the explicit width and
                // height set below decide the drawn area.
                ivLogo.setAdjustViewBounds(false);
                ivLogo.setScaleType(ImageView.ScaleType.CENTER_CROP);

                DisplayMetrics dm = getResources().getDisplayMetrics();

                // Worked example for a phone at density 3 with a 1080x2400 screen. Insets are 192
                // and 660 px; the minimums are 778 and 336; the maximums are 888 and 1740.
                boolean isTvDevice = isTvDevice();
                final float LOGO_ASPECT = 3.45f;
                int insetHorizontal = Math.round(dpToPx(isTvDevice ? 128 : 64));
                int insetVertical = Math.round(dpToPx(isTvDevice ? 260 : 220));
                int minWidth = Math.round(dm.widthPixels * (isTvDevice ? 0.56f : 0.72f));
                int minHeight = Math.round(dm.heightPixels * (isTvDevice ? 0.20f : 0.14f));
                // Keeping the maximum at or above the minimum stops the horizontal and vertical
                // insets from shrinking the logo below its screen-fraction floor on small
                // displays.
                int maxWidth = Math.max(minWidth, dm.widthPixels - insetHorizontal);
                int maxHeight = Math.max(minHeight, dm.heightPixels - insetVertical);

                // Forcing the maximums to at least 1 avoids zero sizes and division results that
                // would make the checks below fail.
                maxWidth = Math.max(1, maxWidth);
                maxHeight = Math.max(1, maxHeight);

                int preferredWidth = Math.round(dpToPx(isTvDevice ? 580 : 400));
                // Continuing the example, preferredWidth is 1200, so targetWidth = min(888, 1200)
                // = 888 and targetHeight = min(1740, 360) = 360.
                int targetWidth = Math.min(maxWidth, preferredWidth);
                int targetHeight = Math.min(maxHeight,
                        Math.round(dpToPx(isTvDevice ? 170 : 120)));

                if (targetWidth > 0 && targetHeight > 0) {
                    int widthByHeight = Math.round(targetWidth / LOGO_ASPECT);
                    // widthByHeight holds the height that the 3.45 ratio implies for targetWidth.
                    // In the example round(888 / 3.45) = 257, which is not above 360, so the
                    // height becomes 257 and the logo is 888x257.
                    if (widthByHeight > targetHeight) {
                        // When the ratio-derived height exceeds the cap, the width is rebuilt from
                        // the capped height instead, which can push it past maxWidth.
                        targetWidth = Math.round(targetHeight * LOGO_ASPECT);
                    } else {
                        targetHeight = widthByHeight;
                    }

                    // This final clamp handles the case above, shrinking the width back to
                    // maxWidth and recomputing the height from the same ratio.
                    if (targetWidth > maxWidth) {
                        targetWidth = maxWidth;
                        targetHeight = Math.round(targetWidth / LOGO_ASPECT);
                    }

                    // The container and the image get identical sizes, so CENTER_CROP has nothing
                    // left to crop.
                    setViewSize(logoContainer, targetWidth, targetHeight);
                    setViewSize(ivLogo, targetWidth, targetHeight);
                }
            }
        }

        // The version label is optional in the layout and is only set when the view exists.
        TextView appVersionText = findViewById(R.id.tvAppVersion);
        if (appVersionText != null) {
            appVersionText.setText(
                    getString(R.string.splash_app_version_label, "2.2.4"));
        }

        // Start all animations
        View logoContainer = findViewById(R.id.logoContainer);
        // These lookups repeat the ones above for use by the animation setup; any of the views may
        // be null.
        ImageView logo = findViewById(R.id.ivLogo);
        View logoGlow = findViewById(R.id.logoGlow);
        View haloRing = findViewById(R.id.haloRing);
        View lightSweep = findViewById(R.id.lightSweep);
        View splashBackdrop = findViewById(R.id.splashBackdrop);
        TextView loadingText = findViewById(R.id.tvLoadingMessage);

        PrivaViaSyncClient animationHelper = this.animationHelper;
        // On API 28 and below, the backdrop is held fully opaque, the light sweep is hidden and
        // the three logo views go to the helper.
        if (Build.VERSION.SDK_INT <= 28) {
            View backdrop = splashBackdrop;
            if (backdrop != null) {
                backdrop.setAlpha(1.0f);
            }
            if (lightSweep != null) {
                lightSweep.setVisibility(View.INVISIBLE);
            }
            animationHelper.addHardwareLayerView(logo);
            animationHelper.addHardwareLayerView(logoGlow);
            animationHelper.addHardwareLayerView(haloRing);
        }
        // Nulling lightSweep on these versions skips its pivot setup and sway animation, and
        // passes null to the animation listener.
        if (Build.VERSION.SDK_INT <= 28) {
            lightSweep = null;
        }

        // Cancelling first ensures the repeating driver animator below never runs twice on the
        // same instance.
        cancelAnimators();

        // All motion depends on the logo view; without it no animator starts and the static views
        // stay as inflated.
        if (logo != null) {
            // Each cold value is at least as large as its warm counterpart. For example, the logo
            // bob is 9 dp cold and 4 dp warm.
            final float translation = dpToPx(launchMode == LAUNCH_MODE_COLD ? 9 : 4);
            final float scalePulse = launchMode == LAUNCH_MODE_COLD ? 0.045f : 0.020f;
            final float glowAlpha = launchMode == LAUNCH_MODE_COLD ? 0.08f : 0.06f;
            final float glowAmplitude = launchMode == LAUNCH_MODE_COLD ? 0.14f : 0.10f;
            final float glowScaleAmplitude = launchMode == LAUNCH_MODE_COLD ? 0.12f : 0.08f;
            final float ringAlpha = launchMode == LAUNCH_MODE_COLD ? 0.14f : 0.07f;
            final float ringAmplitude = launchMode == LAUNCH_MODE_COLD ? 0.10f : 0.08f;
            final float ringScaleAmplitude = launchMode == LAUNCH_MODE_COLD ? 0.18f : 0.13f;
            final float sweepScaleAmplitude = launchMode == LAUNCH_MODE_COLD ? 0.06f : 0.04f;
            final float sweepAngle = launchMode == LAUNCH_MODE_COLD ? 10f : 7f;
            final float orbAlpha = launchMode == LAUNCH_MODE_COLD ? 0.08f : 0.06f;
            final float orbAmplitude = launchMode == LAUNCH_MODE_COLD ? 0.08f : 0.06f;
            final float textAlpha = launchMode == LAUNCH_MODE_COLD ? 0.32f : 0.28f;
            final float textAmplitude = launchMode == LAUNCH_MODE_COLD ? 0.54f : 0.40f;
            final float textTranslation = dpToPx(launchMode == LAUNCH_MODE_COLD ? 4.5f : 2f);

            // These calls draw the frame for phase 0 before the animator's first update. Because
            // sin(0) = 0, the logo starts at translation 0 and scale 1.
            bobImage(logo, 0f, translation, scalePulse);

            if (logoGlow != null) {
                pulseView(logoGlow, 0f, glowAlpha, glowAmplitude, glowScaleAmplitude);
            }

            if (haloRing != null) {
                wobbleView(haloRing, 0f, ringAlpha, ringAmplitude, ringScaleAmplitude);
            }

            if (lightSweep != null) {
                // getWidth is usually 0 this early in onCreate, before layout. The code then falls
                // back to the container's size and finally to 160 dp. For example, a sweep width
                // of 0 with a container width of 900 gives pivotX 450.
                float pivotX = lightSweep.getWidth() > 0 ? lightSweep.getWidth()
                                                        : logoContainer != null ? logoContainer.getWidth() : 0;
                float pivotY = lightSweep.getHeight() > 0 ? lightSweep.getHeight()
                                                         : logoContainer != null ? logoContainer.getHeight() : 0;
                float pivotXActual = pivotX / 2f;
                float pivotYActual = pivotY / 2f;
                float pivotXFinal = pivotXActual > 0 ? pivotXActual : dpToPx(160);
                float pivotYFinal = pivotYActual > 0 ? pivotYActual : dpToPx(160);
                lightSweep.setPivotX(pivotXFinal);
                lightSweep.setPivotY(pivotYFinal);
                // The layout listener is attached because the pivot computed here may rest on
                // sizes measured before layout.
                lightSweep.addOnLayoutChangeListener(new SplashLayoutChangeListener());
                swayView(lightSweep, 0f, sweepScaleAmplitude, sweepAngle, orbAlpha, orbAmplitude);
            }

            // pulseTextBob returns at once for a null view, so the loading text is optional.
            pulseTextBob(loadingText, 0f, textAlpha, textAmplitude, textTranslation);

            // applyAlphaPulse does nothing on API 28 and below, where the backdrop alpha was fixed
            // at 1 above.
            applyAlphaPulse(splashBackdrop, 0f);

            // One driver runs a 0 to 1 value over 5400 ms, repeats forever and uses a linear
            // interpolator. All per-view motion goes to SplashAnimationListener, which receives
            // the same amplitudes as the phase-0 frame.
            ValueAnimator orbitMotion = ValueAnimator.ofFloat(0f, 1f);
            orbitMotion.setDuration(5400);
            orbitMotion.setRepeatCount(ValueAnimator.INFINITE);
            orbitMotion.setInterpolator(new LinearInterpolator());
            SplashAnimationListener animationListener = new SplashAnimationListener(this,
                    logo,
                    translation,
                    scalePulse,
                    logoGlow,
                    glowAlpha,
                    glowAmplitude,
                    glowScaleAmplitude,
                    haloRing,
                    ringAlpha,
                    ringAmplitude,
                    ringScaleAmplitude,
                    lightSweep,
                    sweepScaleAmplitude,
                    sweepAngle,
                    orbAlpha,
                    orbAmplitude,
                    loadingText,
                    textAlpha,
                    textAmplitude,
                    textTranslation,
                    splashBackdrop);
            orbitMotion.addUpdateListener(animationListener);
            // Registering the animator lets cancelAnimators stop it in onDestroy; an infinite
            // repeat would otherwise keep running.
            runningAnimators.add(orbitMotion);
            orbitMotion.start();
        }

        // Removing the task before posting keeps only one copy of startupTask in the queue.
        mainHandler.removeCallbacks(startupTask);
        mainHandler.post(startupTask);

        Span sessionPostSpan = Monitor.startSpan("splash.session_main_queue");
        // The span is handed to the task instead of being ended here, so the queue wait until the
        // task runs is not closed by onCreate.
        new Handler(Looper.getMainLooper()).post(new SerieUpdateTask(this, sessionPostSpan, 14));

        onCreatePreparationSpan.end();
    }

    /**
     * Tears down the pending runnables, animators and view references held by the splash. It then
     * schedules one more SplashTask on a separate handler.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();
        // The stored timeout is removed before it can run against a destroyed activity.
        if (pendingTimeout != null) {
            mainHandler.removeCallbacks(pendingTimeout);
            pendingTimeout = null;
        }
        mainHandler.removeCallbacks(startupTask);
        mainHandler.removeCallbacks(deferredLaunchTask);
        routeResolved = false;
        transitionStarted = false;
        cancelAnimators();
        // Both the animator list and the helper's view list are emptied, so neither keeps the
        // destroyed views.
        animationHelper.clearLayerViews();
        if (pendingTasks != null) pendingTasks.clear();
        // Clearing the drawable releases the banner bitmap reference held by the logo view.
        ImageView ivLogo = findViewById(R.id.ivLogo);
        if (ivLogo != null) ivLogo.setImageDrawable(null);
        if (activeKeys != null) activeKeys.clear();
        // This uses a new main-looper Handler, so none of the removeCallbacks calls above affect
        // it. The task runs about 3000 ms after destruction and holds this activity until then.
        Handler handler = new Handler(Looper.getMainLooper());
        Runnable task = new SplashTask(this, 0);
        handler.postDelayed(task, 3000);
    }

    /**
     * Runs on every stop, not only at destroy, so any subscription in pendingTasks ends when the
     * splash leaves the screen.
     */
    @Override
    public final void onStop() {
        super.onStop();
        if (pendingTasks != null) pendingTasks.clear();
    }

    /**
     * angle is a fraction of a full cycle, scaled to radians by 2π. At angle 0.25 with cold
     * values, sin = 1, so the logo moves 9 dp up and scales to 1.045.
     */
    public static void bobImage(ImageView imageView, float angle, float translation, float scaleAmplitude) {
        float radians = angle * (float) (Math.PI * 2.0);
        imageView.setTranslationY(-(float) Math.sin(radians) * translation);
        float scale = 1f + ((float) Math.sin(radians) * scaleAmplitude);
        imageView.setScaleX(scale);
        imageView.setScaleY(scale);
    }

    /**
     * Alpha swings between baseAlpha and baseAlpha + alphaAmplitude; for the cold glow that is
     * 0.08 to 0.22. The scale term leads the alpha term by 60°, so at angle 0 the alpha is 0.15
     * and the scale is 1 + 0.12·sin 60° ≈ 1.104.
     */
    public static void pulseView(View view, float angle, float baseAlpha, float alphaAmplitude, float scaleAmplitude) {
        float radians = angle * (float) (Math.PI * 2.0);
        view.setAlpha(baseAlpha + alphaAmplitude * (0.5f + (0.5f * (float) Math.sin(radians))));
        float scale = 1f + (scaleAmplitude * (float) Math.sin(radians + (float) (Math.PI / 3.0)));
        view.setScaleX(scale);
        view.setScaleY(scale);
    }

    /**
     * Both rotation and scale follow the same sine, in degrees and as a factor. X is stretched 2%
     * beyond Y, and alpha stays between alphaBase and alphaBase + alphaRange.
     */
    public static void swayView(View view, float angle, float scaleAmplitude, float rotationAmplitude,
                                float alphaBase, float alphaRange) {
        float radians = angle * (float) (Math.PI * 2.0);
        float orbit = 1f + (scaleAmplitude * (float) Math.sin(radians));
        view.setScaleX(orbit * 1.02f);
        view.setScaleY(orbit);
        view.setAlpha(alphaBase + alphaRange * (0.5f + (0.5f * (float) Math.sin(radians))));
        float rotation = rotationAmplitude * (float) Math.sin(radians);
        view.setRotation(rotation);
    }

    /**
     * The rotation term uses half the angle, so it cycles at half the rate of scale and alpha. For
     * angle in 0..1 it stays between 0 and 2.5 degrees.
     */
    public static void wobbleView(View view, float angle, float scaleAmplitude, float alphaBase, float alphaRange) {
        float radians = angle * (float) (Math.PI * 2.0);
        float scale = 1f + (scaleAmplitude * (float) Math.sin(radians));
        view.setScaleX(scale);
        view.setScaleY(scale);
        view.setAlpha(alphaBase + alphaRange * (0.5f + (0.5f * (float) Math.sin(radians))));
        view.setRotation((float) Math.sin(radians / 2f) * 2.5f);
    }

    /**
     * Translation uses sin(x + π/2), that is cos x, so at angle 0 the text sits at its full offset
     * while alpha is mid-range. With cold values that is 4.5 dp and alpha 0.32 + 0.54·0.5 = 0.59.
     */
    public static void pulseTextBob(TextView textView, float angle, float alphaBase, float alphaRange, float translation) {
        if (textView == null) {
            return;
        }
        float radians = angle * (float) (Math.PI * 2.0);
        textView.setAlpha(alphaBase + alphaRange * (0.5f + (0.5f * (float) Math.sin(radians))));
        textView.setTranslationY((float) Math.sin(radians + (float) (Math.PI / 2.0)) * translation);
    }

    /**
     * Each content type is queued for the user in its own call with a one-element set, in the
     * order films, series, channels, EPG.
     */
    public static void refreshCatalogs(SearchIndexManager manager, long userId) {
        manager.addPendingTypes(userId, EnumSet.of(ContentType.FILMS));
        manager.addPendingTypes(userId, EnumSet.of(ContentType.SERIES));
        manager.addPendingTypes(userId, EnumSet.of(ContentType.CHANNELS));
        manager.addPendingTypes(userId, EnumSet.of(ContentType.EPG));
    }

    /**
     * Both flags are updated before the lock and finishing checks, so the fallback counts as done
     * even when nothing runs. A null action starts a session load tagged with the two tags joined,
     * for example "fast_check_missing_session" followed by "_remote_ack_entitlement_unavailable".
     */
    public final void runOrFallback(String launchTag, Runnable launchAction, String checkTag) {
        fallbackPending.set(false);
        fallbackDone.set(true);
        if (!navigationLocked.get() && !isFinishing()) {
            if (launchAction != null) {
                launchAction.run();
            } else {
                loadSessionAsync(launchTag + checkTag);
            }
        }
    }

    public final void disableTransitionAnimation() {
        try {
            // Passing 0 for both enter and exit animations removes the window transition; any
            // exception is swallowed so the launch goes on.
            overridePendingTransition(0, 0);
        } catch (Exception ignored) {
            // no-op
        }
    }

    /**
     * Returns unrounded pixels; callers round where they need an int. At density 2.0, 64 dp
     * becomes 128 px.
     */
    public final float dpToPx(float dp) {
        return dp * getResources().getDisplayMetrics().density;
    }

    /**
     * Nonpositive sizes and views without layout params are skipped. Params are written only when
     * they differ, which avoids an extra layout request.
     */
    public static void setViewSize(View view, int width, int height) {
        if (width <= 0 || height <= 0) {
            return;
        }

        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            return;
        }

        if (params.width != width || params.height != height) {
            params.width = width;
            params.height = height;
            view.setLayoutParams(params);
        }
    }

    /**
     * A single-thread executor replaces one that has been shut down, so resolution tasks keep
     * running one at a time in submission order.
     */
    public final ExecutorService getResolveExecutor() {
        if (resolveExecutor == null || resolveExecutor.isShutdown() || resolveExecutor.isTerminated()) {
            resolveExecutor = Executors.newSingleThreadExecutor();
        }
        return resolveExecutor;
    }

    /**
     * The client is built with the application context, so it does not hold this activity.
     */
    public final EntitlementClient getAckClient() {
        if (ackService == null) {
            ackService = new EntitlementClient(getApplicationContext());
        }
        return ackService;
    }

    /**
     * Clears the in-flight flag before anything else so any retry started below can begin a new
     * load. The snapshot is read before the result is inspected, so a session that is already
     * bound wins even when result is null. Otherwise the order is: null result retries, Y (a
     * session was restored) re-reads the ids, Z (the check failed) retries, a clear X (no
     * playlist) shows onboarding, and anything else
     * retries.
     */
    public final void handleSessionResult(FlagSet2 result, String retryPrefix) {
        // This flag is cleared before the early returns below, so every outcome, including
        // retries, allows a new loadSessionAsync.
        sessionCheckInFlight.set(false);

        IdPair snapshot = getSessionSnapshot();
        if (snapshot.hasBothIds()) {
            // Resetting the counter means the next failure sequence starts again with the short
            // main-thread retry.
            retryCounter.set(0);
            refreshSession();
            resetSyncState(snapshot);
            // The warm mode is set before the gate, so the launch that follows the gate posts with
            // the warm transition type.
            setLaunchMode(LAUNCH_MODE_WARM);
            waitForCloudGate(new SplashTask(this, 3));
            return;
        }
        if (result == null) {
            retryWithDelay(retryPrefix.concat("_null"));
            return;
        }
        if (result.Y) {
            IdPair refreshed = getSessionSnapshot();
            // If the re-read still lacks an id, control falls through to the Z and X checks below
            // rather than returning.
            if (refreshed.hasBothIds()) {
                retryCounter.set(0);
                refreshSession();
                resetSyncState(refreshed);
                setLaunchMode(LAUNCH_MODE_WARM);
                waitForCloudGate(new SplashTask(this, 4));
                return;
            }
        }
        if (result.Z) {
            retryWithDelay(retryPrefix.concat("_error"));
        } else if (!result.X) {
            showOnboarding(false);
        } else {
            // With retryPrefix "fast_check" this tag becomes
            // "fast_check_playlists_missing_session".
            retryWithDelay(retryPrefix.concat("_playlists_missing_session"));
        }
    }

    /**
     * When both the remote-ack and entitlement flags are set but entitlement is unavailable, no
     * network call is made and runOrFallback starts a session load. Otherwise RemoteAckCall runs
     * on EntitlementClient.executor. Task listeners added without an executor run on the main
     * thread. Success and failure both go to SplashCheckListener and differ only in constructor
     * argument order.
     */
    public final void checkRemoteAck(ViewFader fader, PlaylistLinkStore store) {
        if (fader.visible && fader.blockDescendants
                && !EntitlementStatus.isAvailable(getApplicationContext())) {
            runOrFallback("fast_check_missing_session", null, "_remote_ack_entitlement_unavailable");
            return;
        }
        EntitlementClient client = getAckClient();
        // The fader's fields carry the request as Object values that are cast to String, so they
        // must hold strings or the cast throws ClassCastException.
        String accountId = (String) fader.container;
        String playlistId = (String) fader.animator;
        boolean remoteAck = fader.visible;
        boolean requiresEntitlement = fader.blockDescendants;
        String deviceId = (String) fader.treeObserver;
        Tasks.call(EntitlementClient.executor,
                        new RemoteAckCall(client, accountId, playlistId, remoteAck, requiresEntitlement, deviceId))
                .addOnSuccessListener(new SplashCheckListener(this, fader, store))
                .addOnFailureListener(new SplashCheckListener(this, store, fader));
    }

    /**
     * The current launchMode is used as the transition type, and the intro screen gets the live
     * network state and the skip flag.
     */
    public final void showOnboarding(boolean skipWelcome) {
        Intent intent = new Intent(this, AppIntroActivity.class);
        intent.putExtra("networkConnected", isNetworkConnected());
        intent.putExtra("skip_welcome_slide", skipWelcome);
        SerieUpdateTask dispatchTask = new SerieUpdateTask(this, new StartActivityRunnable(this, intent, 3), 15);
        postTransition(launchMode, dispatchTask);
    }

    /**
     * compareAndSet makes only the first call post the 23000 ms timeout; later calls on the same
     * instance do nothing.
     */
    public final void armTimeout() {
        if (timeoutArmed.compareAndSet(false, true)) {
            SplashTask timeoutRunnable = new SplashTask(this, 5);
            mainHandler.postDelayed(timeoutRunnable, 23000);
        }
    }

    public final void launchFromIntent(boolean useFastPath) {
        // The preference is read before routing because a launch with no target or an unrouted one
        // uses it to choose between the startup screen and the recommendation dialog.
        boolean tvRecommendationShown = getSharedPreferences("app_prefs", MODE_PRIVATE)
                .getBoolean("tv_recommendation_shown", false);
        // The timeout is armed before any early return, so every route through this method has it
        // queued.
        armTimeout();
        Intent intent = getIntent();
        HomeLaunchTarget target = HomeLaunchTarget.fromIntent(intent);

        if (target != null) {
            long playlistId = target.playlistId;
            long userId = target.userId;
            String targetDestination = target.destination;
            // The home-launch extras are stripped so later reads of getIntent, such as in
            // waitForCloudGate, no longer see them. target keeps the values it already copied.
            if (intent != null) {
                intent.removeExtra("tv_home_destination");
                intent.removeExtra("tv_home_user_id");
                intent.removeExtra("tv_home_playlist_id");
                intent.removeExtra("tv_home_content_id");
                intent.removeExtra("tv_home_preferred_group_id");
                intent.removeExtra("tv_home_prefer_favorites_group");
                intent.removeExtra("tv_home_resume_position_ms");
                intent.removeExtra("tv_home_should_resume");
            }

            // A cloud-only target without a cloud session is sent to the EPG or films screen
            // through launchDefaultTarget.
            if (target.requiresCloudSession() && !hasCloudSession()) {
                launchDefaultTarget(target, useFastPath);
                Monitor.recordCurrent();
                return;
            }

            long activeProfile = activeProfileId();
            long activePlaylist = activePlaylistId();

            // A userId of -1 means the target names no profile, so the active profile's lock is
            // checked instead.
            boolean profileLocked = EpisodeActionDaoImpl.getInstance(getApplicationContext())
                    .isProfileLocked(userId > -1 ? userId : activeProfile);
            if (profileLocked) {
                launchIntent(new Intent(this, ProfileSelectionActivity.class), useFastPath);
                Monitor.recordCurrent();
                return;
            }

            // On a mismatch, the target session is preloaded only when switching is allowed and
            // both ids are valid; otherwise the fallback intent opens. For example, playlistId -1
            // with a different user goes to the fallback.
            if (userId != activeProfile || playlistId != activePlaylist) {
                if (target.allowsSessionSwitch() && userId > -1 && playlistId > -1) {
                    bindSession(userId, playlistId);
                } else {
                    launchSingleIntent(target, buildFallbackIntent(target), useFastPath);
                    Monitor.recordCurrent();
                    return;
                }
            }

            // The cloud check is repeated after a possible bindSession, before any destination is
            // resolved.
            if (target.requiresCloudSession() && !hasCloudSession()) {
                launchDefaultTarget(target, useFastPath);
                Monitor.recordCurrent();
                return;
            }

            // Only unknown destinations clear this flag and fall through to the startup-screen
            // logic below. Every named destination returns here.
            boolean routed = true;
            if ("open_live".equals(targetDestination)) {
                Span liveReadinessSpan = Monitor.startSpan("splash.live_resolution_executor_queue");
                // Live opening is resolved on the resolve executor, and the span measures its time
                // in that queue.
                getResolveExecutor().execute(new DispatchRunnable(8, this, liveReadinessSpan, target, useFastPath));
            } else if ("live_channel".equals(targetDestination)) {
                int channelId;
                try {
                    // parseInt throws NumberFormatException for a null or non-numeric id. The
                    // broad catch turns that into the fallback route.
                    channelId = Integer.parseInt(target.contentId);
                } catch (Exception ignored) {
                    launchSingleIntent(target, buildFallbackIntent(target), useFastPath);
                    Monitor.recordCurrent();
                    return;
                }
                getResolveExecutor().execute(new MultiTaskRunnable(this, target, channelId, useFastPath, 4));
            } else if ("movie_resume".equals(targetDestination)) {
                // movie_resume and episode_resume submit the same task with mode 1; the two detail
                // destinations below use mode 0.
                getResolveExecutor().execute(new SplashInitTask(this, target, useFastPath, 1));
            } else if ("episode_resume".equals(targetDestination)) {
                getResolveExecutor().execute(new SplashInitTask(this, target, useFastPath, 1));
            } else if ("movie_detail".equals(targetDestination)) {
                getResolveExecutor().execute(new SplashInitTask(this, target, useFastPath, 0));
            } else if ("serie_detail".equals(targetDestination)) {
                getResolveExecutor().execute(new SplashInitTask(this, target, useFastPath, 0));
            } else if ("open_my_wave".equals(targetDestination)) {
                // This destination needs no background resolution, so its intent is built and
                // launched directly.
                Intent openMyWaveIntent = new Intent(this, FilmsActivity.class);
                openMyWaveIntent.putExtra("openMyWave", true);
                launchSingleIntent(target, openMyWaveIntent, useFastPath);
            } else {
                // Unknown destinations continue with the configured startup screen
                routed = false;
            }
            if (routed) {
                Monitor.recordCurrent();
                return;
            }
        }

        // On a TV device, or once the recommendation flag is stored, the saved startup screen
        // decides the route; otherwise the dialog at the end is shown.
        if (isTvDevice() || tvRecommendationShown) {
            SharedPreferences prefs = getSharedPreferences("IPTVPrefs", MODE_PRIVATE);
            // The setting defaults to "last". resolveStartScreen combines it with the active
            // user's last screen.
            String screen = prefs.getString("startup_screen", "last");
            String lastSelection = AppUtils.getLastScreen(prefs,
                    SessionManager.getInstance(getApplicationContext()).getActiveUserId());
            String startupScreen = AppUtils.resolveStartScreen(screen, lastSelection);

            boolean profileLocked = EpisodeActionDaoImpl.getInstance(
                            getApplicationContext())
                    .isProfileLocked(activeProfileId());

            Intent startIntent;
            // A locked profile sends the user to profile selection whatever the startup screen
            // says.
            if (profileLocked || "profiles".equalsIgnoreCase(startupScreen)) {
                Monitor.recordCurrent();
                startIntent = new Intent(this, ProfileSelectionActivity.class);
            } else if ("live_player_epg".equalsIgnoreCase(startupScreen)) {
                Monitor.recordCurrent();
                Span liveReadinessSpan = Monitor.startSpan("splash.live_resolution_executor_queue");
                // This branch returns before the shared extras below. The executor task gets a
                // null target and resolves the live screen itself.
                getResolveExecutor().execute(new DispatchRunnable(8, this, liveReadinessSpan, null, useFastPath));
                return;
            } else if ("epg".equalsIgnoreCase(startupScreen) || "mywave_tv".equalsIgnoreCase(startupScreen)) {
                Monitor.recordCurrent();
                startIntent = new Intent(this, MainActivity2.class);
                startIntent.putExtra("navigateTo", "epg");
                startIntent.putExtra("fromSplash", true);
                if ("mywave_tv".equalsIgnoreCase(startupScreen)) {
                    startIntent.putExtra("openTvMyWave", true);
                }
            } else {
                Monitor.recordCurrent();
                startIntent = new Intent(this, FilmsActivity.class);
                boolean openMyWave = "mywave".equalsIgnoreCase(startupScreen);
                String type = null;
                if ("series".equalsIgnoreCase(startupScreen)) {
                    type = "series";
                } else if ("films".equalsIgnoreCase(startupScreen)) {
                    type = "films";
                }
                if (type != null) {
                    startIntent.putExtra("initialContentType", type);
                }
                if (openMyWave) {
                    startIntent.putExtra("openMyWave", true);
                }
            }

            // These extras are added on every startup-screen path except live_player_epg, which
            // returned earlier.
            startIntent.putExtra("networkConnected", isNetworkConnected());
            startIntent.putExtra("focusTarget", "films");
            startIntent.putExtra("fastPath", useFastPath);
            setLaunchMode(useFastPath ? LAUNCH_MODE_WARM : LAUNCH_MODE_COLD);
            // Only the fast path queues the extra SplashTask, mode 6, which runs 2000 ms later.
            if (useFastPath) {
                Handler handler = new Handler(Looper.getMainLooper());
                Runnable suppressRunnable = new SplashTask(this, 6);
                handler.postDelayed(suppressRunnable, 2000);
            }
            SerieUpdateTask dispatchTask = new SerieUpdateTask(
                    this,
                    new StartActivityRunnable(this, startIntent, 1),
                    15);
            postTransition(useFastPath ? LAUNCH_MODE_WARM : LAUNCH_MODE_COLD, dispatchTask);
            return;
        }

        Monitor.recordCurrent();
        // The dialog cannot be cancelled, so back presses and outside taps leave it open; its OK
        // button's click handler receives the dialog.
        Dialog dialog = new Dialog(DialogUtils.themedContext(0, this), R.style.WaveDialogTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_android_tv_recommendation);
        dialog.setCancelable(false);

        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // On phones the window width is 90% of the screen, for example 972 px on a 1080 px
            // screen. TV keeps the width from the theme.
            if (!isTvDevice()) {
                int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.9);
                window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }

        Button button = dialog.findViewById(R.id.btnDialogOk);
        button.setOnClickListener(new ClickHandler2(this, dialog, 15));
        // The show listener is registered before show(), so it applies to this first display.
        DialogUtils.setOnShowListener(dialog, new FocusOnShowListener(button, 8), true);
        dialog.show();
    }

    /**
     * delegate must be a non-empty Intent array, and only element 0 is used. It is copied before
     * extras and flags are added, so the original is left unchanged.
     */
    public final void launchWithIntents(LocalBindingManager batchTarget, boolean useFastPath, HomeLaunchTarget routeTarget) {
        Intent mainIntent = new Intent(((Intent[]) batchTarget.delegate)[0]);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        mainIntent.putExtra("networkConnected", isNetworkConnected());
        mainIntent.putExtra("fastPath", useFastPath);
        setLaunchMode(useFastPath ? LAUNCH_MODE_WARM : LAUNCH_MODE_COLD);
        SerieUpdateTask dispatchTask = new SerieUpdateTask(
                this,
                new SplashLaunchTask(this, routeTarget, useFastPath, new Intent[]{mainIntent}, 0),
                15);
        postTransition(useFastPath ? LAUNCH_MODE_WARM : LAUNCH_MODE_COLD, dispatchTask);
    }

    /**
     * The extras are written into the caller's intent itself, and the same fast-path choice sets
     * both the launch mode and the transition type.
     */
    public final void launchIntent(Intent intent, boolean useFastPath) {
        intent.putExtra("networkConnected", isNetworkConnected());
        intent.putExtra("fastPath", useFastPath);
        setLaunchMode(useFastPath ? LAUNCH_MODE_WARM : LAUNCH_MODE_COLD);
        SerieUpdateTask dispatchTask = new SerieUpdateTask(
                this,
                new StartActivityRunnable(this, intent, 2),
                15);
        postTransition(useFastPath ? LAUNCH_MODE_WARM : LAUNCH_MODE_COLD, dispatchTask);
    }

    /**
     * A sync request is made first with the tag "favorite_launch_denied". The redirect then goes
     * through postTransition, unlike startActivityAndFinish.
     */
    public final void launchDefaultTarget(HomeLaunchTarget routeTarget, boolean useFastPath) {
        TvHomeSync.requestSync(getApplicationContext(), "favorite_launch_denied", false, false);

        Intent redirectIntent = routeTarget.isLiveDestination()
                ? buildEpgIntent()
                : new Intent(this, FilmsActivity.class);
        launchIntent(redirectIntent, useFastPath);
    }

    /**
     * Starts the redirect at once instead of through postTransition, then finishes this activity.
     * The transition is cleared after both startActivity and finish, so neither step animates.
     */
    public final void startActivityAndFinish(HomeLaunchTarget routeTarget, boolean useFastPath) {
        TvHomeSync.requestSync(getApplicationContext(), "favorite_launch_denied", false, false);

        Intent startIntent = routeTarget.isLiveDestination()
                ? buildEpgIntent()
                : new Intent(this, FilmsActivity.class);
        startIntent.putExtra("networkConnected", isNetworkConnected());
        startIntent.putExtra("fastPath", useFastPath);
        startIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

        startActivity(startIntent);
        disableTransitionAnimation();
        finish();
        disableTransitionAnimation();
    }

    /**
     * Each candidate is copied, so the caller's array is not changed, and all the copies get the
     * same flags and extras. An empty array produces an empty batch.
     */
    public final void launchIntentBatch(HomeLaunchTarget routeTarget, Intent[] candidates, boolean useFastPath) {
        Intent[] prepared = new Intent[candidates.length];
        for (int pos = 0; pos < candidates.length; pos++) {
            prepared[pos] = new Intent(candidates[pos]);
            prepared[pos].addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            prepared[pos].putExtra("networkConnected", isNetworkConnected());
            prepared[pos].putExtra("fastPath", useFastPath);
        }
        setLaunchMode(useFastPath ? LAUNCH_MODE_WARM : LAUNCH_MODE_COLD);
        SerieUpdateTask dispatchTask = new SerieUpdateTask(
                this,
                new SplashLaunchTask(this, routeTarget, useFastPath, prepared, 1),
                15);
        postTransition(useFastPath ? LAUNCH_MODE_WARM : LAUNCH_MODE_COLD, dispatchTask);
    }

    /**
     * steeredIntent gets its extras in place; returnIntent is the launch target handed to the
     * dispatch runnable with it.
     */
    public final void launchSingleIntent(HomeLaunchTarget returnIntent, Intent steeredIntent, boolean useFastPath) {
        steeredIntent.putExtra("networkConnected", isNetworkConnected());
        steeredIntent.putExtra("fastPath", useFastPath);
        setLaunchMode(useFastPath ? LAUNCH_MODE_WARM : LAUNCH_MODE_COLD);
        SerieUpdateTask dispatchTask = new SerieUpdateTask(
                this,
                new DispatchRunnable(this, returnIntent, useFastPath, steeredIntent, 7),
                15);
        postTransition(useFastPath ? LAUNCH_MODE_WARM : LAUNCH_MODE_COLD, dispatchTask);
    }

    /**
     * runOnUiThread runs the task at once when called on the UI thread and otherwise posts it. The
     * span therefore measures either no wait or the time in the UI queue.
     */
    public final void postTransition(int transitionType, SerieUpdateTask task) {
        Monitor.recordCurrent();
        Span transitionQueueSpan = Monitor.startSpan("splash.transition_ui_queue");
        runOnUiThread(new DispatchTask(this, transitionQueueSpan, transitionType, task, 23));
    }

    /**
     * If no SessionManager can be obtained, the pair (-1, -1) stands for no session.
     */
    public final IdPair getSessionSnapshot() {
        if (sessionStore == null) {
            sessionStore = SessionManager.getInstance(getApplicationContext());
        }
        if (sessionStore == null) {
            return new IdPair(-1, -1);
        }
        return sessionStore.getSession();
    }

    public final void setLaunchMode(int mode) {
        // Zero is ignored and an equal value changes nothing, so only a real change to COLD or
        // WARM is stored.
        if (mode != LAUNCH_MODE_UNKNOWN && launchMode != mode) {
            launchMode = mode;
        }
    }

    /**
     * The store is cached on first use and then reloaded from preferences.
     */
    public final void refreshSession() {
        if (sessionStore == null) {
            sessionStore = SessionManager.getInstance(getApplicationContext());
        }
        if (sessionStore != null) {
            sessionStore.refreshFromPrefs();
        }
    }

    public final Intent buildEpgIntent() {
        Intent intent = new Intent(this, MainActivity2.class);
        intent.putExtra("navigateTo", "epg");
        intent.putExtra("fromSplash", true);
        return intent;
    }

    /**
     * Non-live targets fall back to the films screen with My Wave open; live targets fall back to
     * the EPG.
     */
    public final Intent buildFallbackIntent(HomeLaunchTarget routeTarget) {
        if (routeTarget.isLiveDestination()) {
            return buildEpgIntent();
        }
        Intent intent = new Intent(this, FilmsActivity.class);
        intent.putExtra("openMyWave", true);
        return intent;
    }

    /**
     * Each call also writes the result into AppUtils2.networkConnected, so that shared value
     * reflects the latest check from any caller. A missing ConnectivityManager counts as offline.
     */
    public final boolean isNetworkConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        boolean connected = activeNetwork != null && activeNetwork.isConnected();
        AppUtils2.networkConnected = connected;
        return connected;
    }

    /**
     * The device counts as TV when the UI mode is television or when the leanback feature is
     * present.
     */
    public final boolean isTvDevice() {
        UiModeManager uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
        if (uiModeManager != null && uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION) {
            return true;
        }
        PackageManager packageManager = getPackageManager();
        return packageManager.hasSystemFeature(PackageManager.FEATURE_LEANBACK);
    }

    /**
     * A RuntimeException from the premium check is treated as having no cloud session.
     */
    public final boolean hasCloudSession() {
        try {
            return PremiumManager.getInstance(getApplicationContext()).isSupported();
        } catch (RuntimeException ignored) {
            return false;
        }
    }

    /**
     * Counts come from loadSessionAsync, which increments before each load. The first load has
     * count 1, so its failure retries after 250 ms on the main thread. From the second load onward
     * the count is 2 or more, and retries run right away on retryExecutor with mode 3.
     */
    public final void retryWithDelay(String checkTag) {
        if (retryCounter.get() >= 2) {
            if (retryExecutor == null || retryExecutor.isShutdown()) {
                retryExecutor = Executors.newSingleThreadExecutor();
            }
            retryExecutor.execute(new SplashRetryTask(this, checkTag, 3));
            return;
        }
        mainHandler.postDelayed(new SplashRetryTask(this, checkTag, 1), 250);
    }

    /**
     * The store is set up before the compareAndSet, so even a dropped call leaves sessionStore
     * filled. The counter rises only when a load actually starts.
     */
    public final void loadSessionAsync(String retryPrefix) {
        if (sessionStore == null) {
            sessionStore = SessionManager.getInstance(getApplicationContext());
        }

        if (!sessionCheckInFlight.compareAndSet(false, true)) {
            return;
        }

        retryCounter.incrementAndGet();

        SessionManager manager = sessionStore;
        // The session is read on the manager's own executor. A result goes to UiResultConsumer and
        // an exception to MultiFunction, both carrying the same retry prefix.
        CompletableFuture.supplyAsync(new BackgroundTask(manager, 8), manager.executor)
                .thenAccept(new UiResultConsumer(this, retryPrefix, 4))
                .exceptionally(new MultiFunction(this, retryPrefix, 2));
    }

    private void bindSession(long userId, long playlistId) {
        // The target session is preloaded asynchronously, so launchFromIntent continues before the
        // preload finishes.
        SessionManager.getInstance(getApplicationContext()).preloadAsync(userId, playlistId);
    }

    private long activePlaylistId() {
        return getSessionStore().getActivePlaylistId();
    }

    private long activeProfileId() {
        return getSessionStore().getActiveUserId();
    }

    /**
     * Falls back to the singleton without caching it, unlike getSessionSnapshot.
     */
    private SessionManager getSessionStore() {
        if (sessionStore != null) {
            return sessionStore;
        }
        return SessionManager.getInstance(getApplicationContext());
    }

    /**
     * Each call gets a larger token than any earlier call. Without a store or a profile, the
     * action runs at once on the calling thread. Otherwise a sync starts and a bounded-wait task
     * is posted on mainHandler with the token and the action.
     */
    public final void waitForCloudGate(Runnable action) {
        Monitor.recordCurrent();
        int requestToken = gateRequestCounter.incrementAndGet();

        SessionManager store = sessionStore != null
                ? sessionStore
                : SessionManager.getInstance(getApplicationContext());
        if (store == null) {
            Monitor.recordCurrent();
            action.run();
            return;
        }

        long profileId = store.getActiveUserId();
        long playlistId = store.getActivePlaylistId();
        HomeLaunchTarget target = HomeLaunchTarget.fromIntent(getIntent());
        // Ids from the intent override the active ones only when both are set; a target with just
        // one id is ignored here.
        if (target != null && target.userId != -1 && target.playlistId != -1) {
            profileId = target.userId;
            playlistId = target.playlistId;
        }
        if (profileId == -1) {
            Monitor.recordCurrent();
            action.run();
            return;
        }

        Span requestSpan = Monitor.startSpan("splash.cloud_gate_request");
        try {
            // The sync uses whatever playlistId results above, which can still be -1 if the active
            // store has no playlist.
            GroupSyncScheduler.startSync(getApplicationContext(), 0, playlistId);
        } finally {
            requestSpan.end();
        }

        Span waitSpan = Monitor.startSpan("splash.cloud_gate_bounded_wait");
        mainHandler.post(new DispatchTask(this, waitSpan, requestToken, action, 22));
    }

    /**
     * Only pairs with both ids do anything. Under manager.lock the sync state is reset and the
     * session generation advances.
     */
    public final void resetSyncState(IdPair linkIds) {
        if (linkIds.hasBothIds()) {
            Context applicationContext = getApplicationContext();
            PlaylistSyncManager manager = PlaylistSyncManager.instance;
            // Double-checked creation of the shared PlaylistSyncManager; the second read inside
            // the lock stops two threads from each installing one.
            if (manager == null) {
                synchronized (PlaylistSyncManager.class) {
                    manager = PlaylistSyncManager.instance;
                    if (manager == null) {
                        manager = new PlaylistSyncManager(applicationContext);
                        PlaylistSyncManager.instance = manager;
                    }
                }
            }
            long primaryId = linkIds.X;
            synchronized (manager.lock) {
                // The generation is incremented before the fields are reset, so work tied to an
                // earlier generation can be told apart.
                int generation = manager.currentSession.incrementAndGet();
                manager.lastLinkId = primaryId;
                manager.pendingLink = null;
                manager.pendingToken = null;
                manager.nextAttemptAt = 0L;
                manager.retryCount.set(0);
                manager.launching.set(false);
                manager.scheduled.set(false);
                manager.stopped.set(false);
                manager.retryPending.set(false);
                manager.resumedActivity = new WeakReference<>(null);
                // When X is -1 the new generation is completed at once and the lifecycle
                // registration below is skipped.
                if (primaryId == -1L) {
                    manager.completeLaunch(generation);
                    return;
                }
            }
            // Lifecycle callbacks are registered only once per manager
            if (manager.started.compareAndSet(false, true)) {
                manager.app.registerActivityLifecycleCallbacks(manager);
            }
        }
    }

    /**
     * Nothing happens on API 28 (P) and below, where onCreate fixed the backdrop alpha at 1. Cold
     * alpha swings between 0.82 and 0.98, warm between 0.82 and 0.94. At phase 0 the cold value is
     * 0.90.
     */
    public final void applyAlphaPulse(View view, float phase) {
        if (view == null || Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            return;
        }
        float base = launchMode == LAUNCH_MODE_COLD ? 0.98f : 0.94f;
        float base2 = 0.82f;
        view.setAlpha(base2 + (base - base2) * (0.5f + (0.5f * (float) Math.sin(phase * (float) (Math.PI * 2.0)))));
    }

    /**
     * Must run on the main thread because the animators were started there and the list is
     * unsynchronized. Clearing afterwards lets onCreate add a fresh driver animator.
     */
    public final void cancelAnimators() {
        for (Animator animator : runningAnimators) {
            if (animator != null) {
                animator.cancel();
            }
        }
        runningAnimators.clear();
    }
}
