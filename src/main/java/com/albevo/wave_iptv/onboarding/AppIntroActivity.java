package com.albevo.wave_iptv.onboarding;

import android.animation.AnimatorSet;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import account.SessionManager;
import app.callbacks2.DispatchRunnable;
import app.core.AppUtils;
import app.core.HttpFetcher;
import app.core.MenuCallback;
import app.core.PlaylistUtils;
import app.core.ServerUrls;
import app.onboarding.callbacks.AppIntroTask;
import app.onboarding.callbacks.CloudSyncItem;
import app.onboarding.callbacks.EpgErrorHandler;
import app.onboarding.callbacks.EpgStreamSupplier;
import app.onboarding.callbacks.ErrorHandler;
import app.onboarding.callbacks.IntroCallbacks;
import app.onboarding.callbacks.LatencyCache;
import app.onboarding.callbacks.PlaylistActionTask;
import app.onboarding.callbacks.PlaylistConfirmClick;
import app.onboarding.callbacks.PlaylistNameClick;
import app.onboarding.callbacks.PlaylistException;
import app.onboarding.callbacks.PlaylistImportTask;
import app.onboarding.callbacks.IntroPlaylistImportTask;
import app.onboarding.callbacks.ProgressLabelUpdater;
import app.onboarding.callbacks.ResolvedUrlSupplier;
import app.onboarding.callbacks.StreamResultConsumer;
import app.onboarding.callbacks.SyncResultListener;
import app.onboarding.callbacks.ViewDismissTask;
import app.sync3.EntitlementClient;
import app.sync3.PlaylistLinkStore;
import app.sync3.RemoteAckCall;
import app.ui2.BackupRestoreController;
import app.ui2.BlockingOperationDialog;
import app.sports.WatchSyncHelper;
import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.EPGEntity;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.MainActivity2;
import com.albevo.wave_iptv.dao.PlaylistDao;
import com.albevo.wave_iptv.entity.ContentHashEntity;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.entity.StalkerConfigEntity;
import com.albevo.wave_iptv.entity.UserEntity;
import com.albevo.wave_iptv.onboarding.slides.ConceptSlideFragment;
import com.albevo.wave_iptv.onboarding.slides.ConnectionMenuSlideFragment;
import com.albevo.wave_iptv.onboarding.slides.MethodsSlideFragment;
import com.albevo.wave_iptv.onboarding.slides.WelcomeSlideFragment;
import com.albevo.wave_iptv.services.PlaylistImportForegroundService;
import com.albevo.wavetvplayer.R;
import com.github.appintro.AppIntro;
import com.google.android.gms.tasks.Tasks;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.io.InterruptedIOException;
import java.net.SocketException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stalker.RefreshScope;
import stalker.StalkerPortalClient;
import stalker.StalkerRefresher;
import stalker.StalkerSessions;

/**
 * First-playlist wizard: welcome (unless skip_welcome_slide), concept, methods and connection
 * slides. The connection slide starts an Xtream ("id"), M3U URL or Stalker import; Xtream and M3U
 * run through IntroPlaylistImportTask, Stalker is validated and saved here. Success ends in
 * MainActivity2 (or the content summary first), or, for an added playlist, in a result for the
 * caller. Extras: networkConnected, skip_welcome_slide, user_id, is_additional_playlist,
 * open_cloud_sync_import.
 */
public class AppIntroActivity extends AppIntro {

    /** A three-digit HTTP status inside an error text (e.g. "HTTP 404"). */
    public static final Pattern HTTP_ERROR_CODE_PATTERN = Pattern.compile("\\b[1-5][0-9]{2}\\b");
    public static final Pattern PATTERN = HTTP_ERROR_CODE_PATTERN;

    /** Preferences of the wizard (step reached, database check). */
    public static final String PREFS_ONBOARDING = "wave_onboarding";

    // ---- start extras ----
    public boolean networkConnected;
    public boolean skipWelcomeSlide;
    /** Profile the playlist is for (user_id), -1 when none was given. */
    public long userId = -1L;
    public long targetUserId = -1L;
    /** is_additional_playlist: a playlist added to an existing set; ends with a result. */
    public boolean isAdditionalPlaylist;
    public boolean addPlaylistMode;
    public boolean openCloudSyncOnStart;
    /** The main screen opens after an added playlist too (not only a result). */
    public boolean openMainAfterImport;
    /** A navigation the caller asked for after the import; empty when none. */
    public String pendingNavigation;

    // ---- data ----
    public AppDatabase database;
    public PlaylistDao playlistDao;
    public LatencyCache analytics;
    public int batchSize = 1500;
    public boolean databaseLoaded;

    // ---- slides ----
    public ConnectionMenuSlideFragment connectionMenuFragment;
    public int currentSlideIndex;
    public long lastSlideShownAt;

    // ---- handlers and background work ----
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final Handler uiHandler = mainHandler;
    public final Handler loadingHandler = mainHandler;
    public final ExecutorService backgroundExecutor = Executors.newSingleThreadExecutor();
    public WatchSyncHelper backgroundTaskManager;
    public AppIntroTask pendingFadeRunnable;
    public Runnable pendingTimeoutRunnable;

    // ---- import state ----
    public IntroPlaylistImportTask importTask;
    public UrlValidationTask urlValidationTask;
    public final AtomicBoolean isCancelled = new AtomicBoolean(false);
    public boolean isImporting;
    public boolean contentImported;
    public long currentPlaylistId = -1L;
    public long importedPlaylistLocalId = -1L;
    /** EPG URL typed with the playlist, used when the playlist itself brings none. */
    public String pendingEpgUrl;
    public boolean hasPendingEpg;
    public boolean hasPendingChannels;
    public long lastEpgUpdateId = -1L;
    public long lastEpgPlaylistId = -1L;

    // ---- EPG update ----
    public boolean isEpgUpdating;
    public boolean isEpgFinished;
    public int epgProgressCount;
    public String lastUpdateStatus;

    // ---- loading modal (import) ----
    public FrameLayout loadingModal;
    public TextView loadingMessageView;
    public ProgressBar loadingProgress;
    public Button stopLoadingButton;
    public Dialog firstSetupDialog;

    // ---- cloud sync transition overlay (IntroTransitionTask 0) ----
    public FrameLayout secondaryLoadingModal;
    public View footerView;
    public ImageView logoImage;
    public TextView statusText;
    public TextView titleText;
    public ProgressBar loadingProgressBar;
    public AnimatorSet loadingAnimator;
    public boolean cloudSyncPending;
    public long cloudSyncStartedAt = -1L;
    public long cloudSyncExpiresAt = -1L;
    public boolean cloudSyncPolling;
    /** A cloud-sync import (IntroCallbacks success → DispatchRunnable 8) waiting for its playlist. */
    public boolean cloudImportPending;
    public long cloudImportPlaylistId = -1L;
    public long cloudImportTargetId = -1L;
    public boolean cloudImportConfirmed;
    /** Playlist URLs entered in this wizard, newest last (uniquePlaylistName, rememberPlaylistUrl). */
    public final ArrayList<String> enteredPlaylistUrls = new ArrayList<>();

    // ---- backup restore ----
    public boolean isRestoring;
    public BackupRestoreController epgImporter;
    public ActivityResultLauncher<Intent> permissionLauncher;
    public BlockingOperationDialog restoreProgressDialog;

    // ---- profile naming ----
    public int selectedAvatarRes;

    // ---- remote activation (a job sent to this device) ----
    public String remoteActivationJobId;
    public String remoteActivationMacAddress;
    public boolean remoteActivationPremiumRequested;
    public String remoteActivationSourceType;
    public String remoteActivationM3uUrl;
    public String remoteActivationEpgUrl;
    public String remoteActivationServerUrl;
    public final ArrayList<String> remoteActivationServerUrls = new ArrayList<>();
    public String remoteActivationUsername;
    public String remoteActivationPassword;
    public String remoteActivationPortalUrl;
    public String remoteActivationStalkerMac;
    public String remoteActivationStalkerUsername;
    public String remoteActivationStalkerPassword;
    public String remoteActivationStalkerSerial;
    public String remoteActivationStalkerDeviceId;
    public boolean remoteActivationStalkerSendDeviceId = true;
    public View remoteActivationFooter;
    public boolean isPlaylistSubmitted;
    public boolean isPlaylistNotified;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        networkConnected = intent.getBooleanExtra("networkConnected", true);
        skipWelcomeSlide = intent.getBooleanExtra("skip_welcome_slide", false);
        userId = intent.getLongExtra("user_id", -1L);
        targetUserId = userId;
        isAdditionalPlaylist = intent.getBooleanExtra("is_additional_playlist", false);
        addPlaylistMode = isAdditionalPlaylist;
        openCloudSyncOnStart = intent.getBooleanExtra("open_cloud_sync_import", false);
        pendingNavigation = intent.getStringExtra("navigateTo");
        if (intent.getBooleanExtra("remote_link", false)) {
            // A remote activation (PlaylistSyncUtils.buildLinkIntent): its job, token and source.
            if (userId == -1L) userId = targetUserId = intent.getLongExtra("new_user_id", -1L);
            remoteActivationJobId = intent.getStringExtra("remote_link_job_id");
            remoteActivationMacAddress = intent.getStringExtra("remote_link_token");
            remoteActivationPremiumRequested = intent.getBooleanExtra("remote_link_premium_requested", false);
            remoteActivationSourceType = intent.getStringExtra("remote_link_source_type");
            remoteActivationM3uUrl = intent.getStringExtra("remote_link_m3u_url");
            remoteActivationEpgUrl = intent.getStringExtra("remote_link_epg_url");
            remoteActivationServerUrl = intent.getStringExtra("remote_link_server_url");
            remoteActivationUsername = intent.getStringExtra("remote_link_username");
            remoteActivationPassword = intent.getStringExtra("remote_link_password");
            remoteActivationPortalUrl = intent.getStringExtra("remote_link_portal_url");
            remoteActivationStalkerMac = intent.getStringExtra("remote_link_mac_address");
            remoteActivationStalkerUsername = intent.getStringExtra("remote_link_portal_username");
            remoteActivationStalkerPassword = intent.getStringExtra("remote_link_portal_password");
            remoteActivationStalkerSerial = intent.getStringExtra("remote_link_serial_number");
            remoteActivationStalkerDeviceId = intent.getStringExtra("remote_link_device_id");
            remoteActivationStalkerSendDeviceId = intent.getBooleanExtra("remote_link_send_device_id", true);
            mainHandler.post(new AppIntroTask(this, 11));
        }

        database = AppDatabase.getInstance(getApplicationContext());
        playlistDao = database.playlistDao();
        analytics = new LatencyCache(this);
        permissionLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> handleRestoreUri(result.getResultCode() == RESULT_OK && result.getData() != null
                        ? app.core.StringUtils.getResultUri(result.getData()) : null));

        // After a recreation the pager finds its restored fragments by position; the new
        // instances only fill the slide list.
        if (!skipWelcomeSlide) {
            addSlide(new WelcomeSlideFragment());
        }
        addSlide(new ConceptSlideFragment());
        addSlide(new MethodsSlideFragment());
        connectionMenuFragment = new ConnectionMenuSlideFragment();
        addSlide(connectionMenuFragment);
        if (savedInstanceState != null) {
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                if (fragment instanceof ConnectionMenuSlideFragment) {
                    connectionMenuFragment = (ConnectionMenuSlideFragment) fragment;
                }
            }
        }
        if (connectionMenuFragment != null) {
            connectionMenuFragment.introActivity = this;
        }
        setSkipButtonEnabled(false);
        buildLoadingModal();
        saveOnboardingStep(0);
        // The database check (AppIntroTask default case) runs once off the main thread.
        runInBackground(new AppIntroTask(this, -1));
        if (openCloudSyncOnStart && savedInstanceState == null) {
            View content = findViewById(android.R.id.content);
            if (content != null) {
                content.post(() -> {
                    showConnectionSlide();
                    new AppIntroTask(this, 13).run();
                });
            }
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The pager's own buttons get the wizard's focus style; Skip is not used (a playlist is
        // needed before the main screen).
        View next = findViewById(com.github.appintro.R.id.next);
        if (next != null) next.post(new ViewDismissTask(this, next, 0));
        View skip = findViewById(com.github.appintro.R.id.skip);
        if (skip != null) skip.post(new ViewDismissTask(this, skip, 2));
    }

    @Override
    protected void onSlideChanged(Fragment oldFragment, Fragment newFragment) {
        super.onSlideChanged(oldFragment, newFragment);
        currentSlideIndex = indexOfSlide(newFragment);
        lastSlideShownAt = android.os.SystemClock.uptimeMillis();
        if (newFragment instanceof ConnectionMenuSlideFragment) {
            connectionMenuFragment = (ConnectionMenuSlideFragment) newFragment;
            connectionMenuFragment.introActivity = this;
            // The connection slide has its own buttons; the pager's Skip goes away.
            mainHandler.post(new AppIntroTask(this, 6));
        }
        if (newFragment instanceof WelcomeSlideFragment) {
            mainHandler.post(new AppIntroTask(this, 17));
        }
    }

    @Override
    protected void onDonePressed(Fragment currentFragment) {
        super.onDonePressed(currentFragment);
        // Done on the last (connection) slide does not finish: a playlist is needed first.
        if (connectionMenuFragment != null && connectionMenuFragment.getView() != null) {
            connectionMenuFragment.getView().requestFocus();
        }
    }

    @Override
    protected void onDestroy() {
        if (pendingFadeRunnable != null) {
            mainHandler.removeCallbacks(pendingFadeRunnable);
        }
        if (pendingTimeoutRunnable != null) {
            mainHandler.removeCallbacks(pendingTimeoutRunnable);
            pendingTimeoutRunnable = null;
        }
        if (urlValidationTask != null) {
            urlValidationTask.cancelRequested = true;
            urlValidationTask.cancel(true);
        }
        dismissFirstSetupDialog();
        if (restoreProgressDialog != null) {
            restoreProgressDialog.dismissDialog();
            restoreProgressDialog = null;
        }
        backgroundExecutor.shutdown();
        super.onDestroy();
    }

    /** Moves the pager forward to the connection slide. */
    public final void showConnectionSlide() {
        int target = indexOfSlide(connectionMenuFragment);
        for (int i = currentSlideIndex; i < target; i++) {
            goToNextSlide(false);
        }
    }

    private int indexOfSlide(Fragment fragment) {
        int index = 0;
        if (!skipWelcomeSlide) {
            if (fragment instanceof WelcomeSlideFragment) return 0;
            index = 1;
        }
        if (fragment instanceof ConceptSlideFragment) return index;
        if (fragment instanceof MethodsSlideFragment) return index + 1;
        if (fragment instanceof ConnectionMenuSlideFragment) return index + 2;
        return currentSlideIndex;
    }

    // ------------------------------------------------------------------------------------------
    // Small static helpers
    // ------------------------------------------------------------------------------------------

    public static boolean isNotBlank(String value) {
        return value != null && !value.trim().isEmpty();
    }

    /** Trimmed value, or null when blank. */
    public static String nullIfEmpty(String value) {
        if (value == null) return null;
        String trimmed = value.trim();
        return trimmed.isEmpty() ? null : trimmed;
    }

    /** A remote payload value: trimmed, null when blank or the text "null". */
    public static String normalizeValue(String value) {
        String trimmed = nullIfEmpty(value);
        return trimmed == null || "null".equalsIgnoreCase(trimmed) ? null : trimmed;
    }

    /** "stalker", "xtream" or "m3u" for a remote source type (mac/portal, id/xtream, anything else). */
    public static String detectPlaylistType(String sourceType) {
        String type = normalizeValue(sourceType);
        if (type == null) return "m3u";
        type = type.toLowerCase(Locale.ROOT);
        if (type.equals("stalker") || type.equals("mac") || type.equals("portal") || type.equals("ministra")) {
            return "stalker";
        }
        if (type.equals("xtream") || type.equals("id") || type.equals("xtream_codes") || type.equals("codes")) {
            return "xtream";
        }
        return "m3u";
    }

    /** An http(s) EPG URL, trimmed; null when blank or not http(s). */
    public static String normalizeEpgUrl(String url) {
        String value = normalizeValue(url);
        if (value == null) return null;
        String lower = value.toLowerCase(Locale.ROOT);
        return lower.startsWith("http://") || lower.startsWith("https://") ? value : null;
    }

    public static SessionManager getSessionManager(AppIntroActivity activity) {
        return SessionManager.getInstance(activity.getApplicationContext());
    }

    public static String getPendingUrl(AppIntroActivity activity) {
        return activity.pendingEpgUrl;
    }

    public static AppDatabase getDatabase(AppIntroActivity activity) {
        if (activity.database == null) {
            activity.database = AppDatabase.getInstance(activity.getApplicationContext());
        }
        return activity.database;
    }

    /** Records that the database now holds this installation's first data (default profile). */
    public static void markDatabaseLoaded(AppIntroActivity activity) {
        activity.databaseLoaded = true;
        activity.getSharedPreferences(PREFS_ONBOARDING, MODE_PRIVATE).edit()
                .putBoolean("database_populated", true)
                .putLong("database_last_check", System.currentTimeMillis())
                .apply();
    }

    /** Films and their content hashes of one batch, in one transaction. */
    public static void insertFilmsAndHashes(AppIntroActivity activity, ArrayList<FilmEntity> films,
                                            ArrayList<ContentHashEntity> hashes) {
        AppDatabase db = getDatabase(activity);
        db.runInTransaction(() -> {
            if (films != null && !films.isEmpty()) {
                db.filmDao().insertFilms(films);
            }
            if (hashes != null) {
                for (ContentHashEntity hash : hashes) {
                    db.contentHashDao().insertHash(hash);
                }
            }
        });
    }

    /** Network failures worth another attempt: timeouts, resets, unknown host, HTTP 5xx/408/429. */
    public static boolean isRetryableError(Throwable error) {
        Throwable cause = error;
        int depth = 0;
        while (cause != null && depth++ < 10) {
            if (cause instanceof InterruptedIOException || cause instanceof SocketException
                    || cause instanceof UnknownHostException) {
                return true;
            }
            String message = cause.getMessage();
            if (message != null) {
                Matcher matcher = HTTP_ERROR_CODE_PATTERN.matcher(message);
                while (matcher.find()) {
                    int code = Integer.parseInt(matcher.group());
                    if (code >= 500 || code == 408 || code == 429) {
                        return true;
                    }
                }
            }
            if (cause.getCause() == cause) break;
            cause = cause.getCause();
        }
        return false;
    }

    /** Enables or disables a view and everything under it. */
    public static void setContentEnabled(View view, boolean enabled) {
        if (view == null) return;
        view.setEnabled(enabled);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                setContentEnabled(group.getChildAt(i), enabled);
            }
        }
    }

    /**
     * Opens the cloud-sync import of the intro that owns content. With refocus the premium gate
     * runs and the code field takes focus (AppIntroTask 13); without, the card is only reset.
     */
    public static void openCloudSyncImport(View content, boolean refocus) {
        if (content == null) return;
        Context context = content.getContext();
        while (context instanceof ContextWrapper && !(context instanceof AppIntroActivity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (!(context instanceof AppIntroActivity)) return;
        AppIntroActivity activity = (AppIntroActivity) context;
        setContentEnabled(content, true);
        content.post(() -> {
            activity.showConnectionSlide();
            new AppIntroTask(activity, refocus ? 13 : 2).run();
        });
    }

    /**
     * Posts one row of the import modal (ProgressLabelUpdater): section "films", "series", "live"
     * or "categories", done, total (0 when unknown), and whether the section is complete.
     */
    public static void updateLoadingModal(AppIntroActivity activity, String section, int done, int total, boolean complete) {
        FrameLayout modal = activity.loadingModal;
        if (modal == null || activity.isFinishing()) return;
        activity.runOnUiThread(new ProgressLabelUpdater(activity, section, modal, total, done, complete));
    }

    /** Progress of a list load with no known total. */
    public static void onListLoadingProgress(AppIntroActivity activity, String section, Object playlist, int count, boolean complete) {
        updateLoadingModal(activity, section, count, 0, complete);
    }

    // ------------------------------------------------------------------------------------------
    // Background work
    // ------------------------------------------------------------------------------------------

    public final void runInBackground(Runnable task) {
        try {
            backgroundExecutor.execute(task);
        } catch (java.util.concurrent.RejectedExecutionException ignored) {
            // The activity is being destroyed: nothing more runs.
        }
    }

    /** Any running import is cancelled before a new one starts (DispatchRunnable kind 3). */
    public final void cancelRunningTask() {
        IntroPlaylistImportTask task = importTask;
        if (task != null && task.getStatus() != AsyncTask.Status.FINISHED) {
            task.cancel(true);
        }
        isCancelled.set(false);
    }

    public final void cancelImport() {
        isCancelled.set(true);
        if (urlValidationTask != null && !urlValidationTask.isCancelled()) {
            urlValidationTask.cancelRequested = true;
            urlValidationTask.cancel(true);
        }
        IntroPlaylistImportTask task = importTask;
        if (task != null && task.getStatus() != AsyncTask.Status.FINISHED) {
            // onCancelled of the task stops the foreground service and reports the outcome.
            task.cancel(true);
        } else {
            startService(new Intent(this, PlaylistImportForegroundService.class)
                    .setAction("com.albevo.wave_iptv.action.STOP_IMPORT_FOREGROUND"));
        }
        isImporting = false;
        hideLoadingModal();
        View content = findViewById(android.R.id.content);
        setContentEnabled(content, true);
    }

    /** Asks before stopping a running import. */
    public final void confirmStopLoading() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.text_erreur_lors_du_chargement)
                .setMessage(R.string.cloud_sync_loading)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> cancelImport())
                .setNegativeButton(R.string.text_annuler, null)
                .show();
    }

    // ------------------------------------------------------------------------------------------
    // Loading modal
    // ------------------------------------------------------------------------------------------

    private void buildLoadingModal() {
        ViewGroup content = findViewById(android.R.id.content);
        if (content == null) return;
        View modal = LayoutInflater.from(this).inflate(R.layout.intro_loading_modal, content, false);
        loadingModal = modal.findViewById(R.id.loadingModal);
        if (loadingModal == null && modal instanceof FrameLayout) {
            loadingModal = (FrameLayout) modal;
        }
        loadingMessageView = modal.findViewById(R.id.loadingMessage);
        loadingProgress = modal.findViewById(R.id.progressBar);
        stopLoadingButton = modal.findViewById(R.id.btnStopLoading);
        if (stopLoadingButton != null) {
            stopLoadingButton.setOnClickListener(v -> confirmStopLoading());
        }
        modal.setVisibility(View.GONE);
        content.addView(modal);
    }

    /** Shows the modal with its sections reset, the live row only when live is expected. */
    public final void showLoading() {
        isImporting = true;
        isCancelled.set(false);
        if (loadingModal == null) return;
        loadingModal.setVisibility(View.VISIBLE);
        loadingModal.setAlpha(1f);
        if (loadingProgress != null) {
            loadingProgress.setIndeterminate(true);
            loadingProgress.setProgress(0);
        }
        if (loadingMessageView != null) {
            loadingMessageView.setText(R.string.ui_validation_url_m3u);
        }
        for (int id : new int[]{R.id.ivCategoriesCheck, R.id.ivSeriesCheck, R.id.ivVodCheck, R.id.ivLiveCheck}) {
            View check = loadingModal.findViewById(id);
            if (check != null) check.setVisibility(View.INVISIBLE);
        }
        if (stopLoadingButton != null) {
            stopLoadingButton.requestFocus();
        }
    }

    /** The modal for a named import; the foreground service keeps the process alive meanwhile. */
    public final void showImportProgress(String playlistName) {
        showLoading();
        Intent service = new Intent(this, PlaylistImportForegroundService.class)
                .setAction("com.albevo.wave_iptv.action.START_IMPORT_FOREGROUND")
                .putExtra("extra_playlist_name", playlistName);
        try {
            androidx.core.content.ContextCompat.startForegroundService(this, service);
        } catch (RuntimeException ignored) {
            // Not allowed from the background on recent systems: the import still runs.
        }
    }

    public final void hideLoadingModal() {
        isImporting = false;
        if (loadingModal != null) {
            loadingModal.setVisibility(View.GONE);
        }
    }

    public final void hideLoading() {
        hideLoadingModal();
    }

    public final void dismissLoadingDialog() {
        hideLoadingModal();
    }

    /** Percent of the import; 0 keeps the bar indeterminate. */
    public final void updateLoadingProgress(int percent) {
        if (loadingProgress == null) return;
        if (percent <= 0) {
            loadingProgress.setIndeterminate(true);
            return;
        }
        loadingProgress.setIndeterminate(false);
        loadingProgress.setMax(100);
        loadingProgress.setProgress(Math.min(100, percent));
    }

    public final void updateLoadingMessage(String message) {
        if (loadingMessageView != null && message != null) {
            loadingMessageView.setVisibility(View.VISIBLE);
            loadingMessageView.setText(message);
        }
    }

    /** Restarts the 23 s watchdog of the cloud-sync overlay; it fades the overlay (AppIntroTask 16). */
    public final void resetLoadingTimeout() {
        if (pendingFadeRunnable != null) {
            mainHandler.removeCallbacks(pendingFadeRunnable);
        }
        pendingFadeRunnable = new AppIntroTask(this, 16);
        mainHandler.postDelayed(pendingFadeRunnable, 23000L);
    }

    /** Status of an EPG update: message, done, total and whether it has ended. */
    public final void publishUpdateStatus(String message, int done, int total, boolean finished) {
        lastUpdateStatus = message;
        epgProgressCount = done;
        runOnUiThread(() -> {
            if (loadingMessageView != null && message != null) {
                loadingMessageView.setVisibility(View.VISIBLE);
                loadingMessageView.setText(message);
            }
            if (total > 0) {
                updateLoadingProgress((int) (100L * done / total));
            }
            if (finished) {
                isEpgUpdating = false;
            }
        });
    }

    // ------------------------------------------------------------------------------------------
    // Buttons and footers
    // ------------------------------------------------------------------------------------------

    /** Icon buttons of the wizard: focusable, with the focus scale of the other cards. */
    public final void styleIconButton(View view) {
        if (view == null) return;
        view.setFocusable(true);
        view.setOnFocusChangeListener((v, hasFocus) -> v.animate()
                .scaleX(hasFocus ? 1.1f : 1f).scaleY(hasFocus ? 1.1f : 1f).setDuration(150L).start());
    }

    /** Moves the remote activation footer into host (the welcome slide's footer place). */
    public final void attachFooterView(ViewGroup host, FrameLayout.LayoutParams layoutParams) {
        View footer = remoteActivationFooter;
        if (footer == null || host == null) return;
        ViewParent parent = footer.getParent();
        if (parent == host) return;
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(footer);
        }
        host.addView(footer, layoutParams);
        host.setVisibility(View.VISIBLE);
    }

    /** The device id shown in the remote activation footer. */
    public final void updateMacLabel() {
        if (!(remoteActivationFooter instanceof ViewGroup)) return;
        ViewGroup footer = (ViewGroup) remoteActivationFooter;
        String mac = remoteActivationMacAddress;
        for (int i = 0; i < footer.getChildCount(); i++) {
            View child = footer.getChildAt(i);
            if (child instanceof TextView && !(child instanceof Button)) {
                ((TextView) child).setText(mac != null ? mac : "");
                return;
            }
        }
    }

    // ------------------------------------------------------------------------------------------
    // Dialogs and messages
    // ------------------------------------------------------------------------------------------

    public final void showMessage(String message) {
        if (message == null || isFinishing()) return;
        PlaylistUtils.makeWaveToast(this, message, 1).show();
    }

    public final void showErrorDialog(String title, String message) {
        if (isFinishing() || isDestroyed()) return;
        View content = findViewById(android.R.id.content);
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> setContentEnabled(content, true))
                .show();
    }

    /** A URL check failed; with the connection slide shown, the message goes next to the field. */
    public final void showValidationError(String message, boolean asDialog) {
        hideLoadingModal();
        if (!asDialog && connectionMenuFragment != null && connectionMenuFragment.isAdded()) {
            ConnectionMenuSlideFragment.setFieldError(connectionMenuFragment.urlInput, message);
            return;
        }
        showErrorDialog(getString(R.string.text_erreur_lors_du_chargement), message);
    }

    public final void dismissFirstSetupDialog() {
        Dialog dialog = firstSetupDialog;
        firstSetupDialog = null;
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (restoreProgressDialog != null) {
            restoreProgressDialog.dismissDialog();
            restoreProgressDialog = null;
        }
    }

    /** The premium gate for a feature: task runs for premium, else the paywall shows. */
    public final void requirePremiumThen(Runnable task, int messageRes, boolean cloudSync) {
        AppUtils.showPremiumGate(this, getString(messageRes), new MenuCallback() {
            @Override
            public void onActionComplete() {
                task.run();
            }

            @Override
            public void onCancel2() {
                if (cloudSync) {
                    new AppIntroTask(AppIntroActivity.this, 2).run();
                }
            }
        });
    }

    /** Too many categories for the free plan: the paywall with the count. */
    public final void showPremiumRequiredDialog(int totalCategories) {
        String message = getString(R.string.premium_section_access_format, String.valueOf(totalCategories));
        AppUtils.showPremiumGate(this, message, new MenuCallback() {
            @Override
            public void onActionComplete() {
            }

            @Override
            public void onCancel2() {
            }
        });
    }

    /** Toast that live TV stays free while the rest needs premium (showIptv), else the generic notice. */
    public final void showPremiumNotice(boolean showIptv) {
        PlaylistUtils.makeToast(this, showIptv ? R.string.ui_premium_feature : R.string.text_fonctionnalit_premium, 1).show();
    }

    public final void showError(String message) {
        showMessage(message);
    }

    /** Closes the restore progress dialog. */
    public final void hideProgress() {
        if (restoreProgressDialog != null) {
            restoreProgressDialog.dismissDialog();
            restoreProgressDialog = null;
        }
    }

    /** Keeps a playlist URL entered in this wizard. */
    public final void rememberPlaylistUrl(String url) {
        if (url != null && !url.trim().isEmpty()) {
            enteredPlaylistUrls.remove(url.trim());
            enteredPlaylistUrls.add(url.trim());
        }
    }

    /** baseName, or "baseName (2)", "(3)" ... when the profile already has a playlist of that name. */
    public final String uniquePlaylistName(String baseName) {
        String base = baseName == null || baseName.trim().isEmpty()
                ? getString(R.string.default_m3u_playlist_name) : baseName.trim();
        java.util.HashSet<String> taken = new java.util.HashSet<>();
        try {
            for (Object item : playlistDao.findAll()) {
                PlaylistEntity playlist = (PlaylistEntity) item;
                if (playlist != null && playlist.getName() != null) {
                    taken.add(playlist.getName().trim().toLowerCase(Locale.ROOT));
                }
            }
        } catch (RuntimeException ignored) {
            // names unknown: the base name is used
        }
        String name = base;
        for (int i = 2; taken.contains(name.toLowerCase(Locale.ROOT)); i++) {
            name = base + " (" + i + ")";
        }
        return name;
    }

    /** An import of playlistName has started: modal and foreground service. */
    public final void onImportStarted(String playlistName) {
        showImportProgress(playlistName);
    }

    /** Summary dialog after an import with films or series (SummaryDialogTask 1). */
    public final void showContentSummary() {
        IntroCallbacks counts = new IntroCallbacks(this, 2);
        runInBackground(counts::run);
    }

    /** The summary dialog went away (OK or its 3 s timer): the main screen opens. */
    public final void onDialogDismissed() {
        launchMainScreen();
    }

    // ------------------------------------------------------------------------------------------
    // Import entry points
    // ------------------------------------------------------------------------------------------

    /** An M3U URL from the connection slide; the URL is resolved and checked before the import. */
    public final void processUrlInput(String url, String epgUrl) {
        pendingEpgUrl = epgUrl;
        if (urlValidationTask != null && !urlValidationTask.isCancelled()) {
            urlValidationTask.cancelRequested = true;
            urlValidationTask.cancel(true);
        }
        showLoading();
        urlValidationTask = new UrlValidationTask(this, url, epgUrl);
        urlValidationTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /** Xtream credentials ("id" import); reloadOnly re-imports into the active playlist. */
    public final void startXtreamImport(String server, String username, String password, String epgUrl, boolean reloadOnly) {
        pendingEpgUrl = epgUrl;
        hasPendingEpg = reloadOnly;
        String name = playlistNameFor(server);
        CloudSyncItem item = new CloudSyncItem(name, "id", server, server, username, password, epgUrl);
        new DispatchRunnable(this, item, 3).run();
    }

    /** Starts an M3U import of an already checked URL. */
    public final void startM3uImport(String url, String epgUrl) {
        CloudSyncItem item = new CloudSyncItem(playlistNameFor(url), "M3U", url, null, null, null, epgUrl);
        new DispatchRunnable(this, item, 3).run();
    }

    /** Restarts the last import (the retry of the authentication dialog). */
    public final void startPlaylistImport() {
        IntroPlaylistImportTask previous = importTask;
        if (previous == null) return;
        String name = previous.playlistName;
        if (remoteActivationServerUrl != null && remoteActivationUsername != null && remoteActivationPassword != null) {
            startXtreamImport(remoteActivationServerUrl, remoteActivationUsername, remoteActivationPassword, pendingEpgUrl, false);
        } else if (previous.resolvedUrl != null) {
            CloudSyncItem item = new CloudSyncItem(name, "M3U", previous.resolvedUrl, null, null, null, pendingEpgUrl);
            new DispatchRunnable(this, item, 3).run();
        }
    }

    /**
     * Stalker portal: the portal is checked (profile), the playlist and its config are saved and
     * the content sync is asked for. existing is the playlist to update, or null for a new one.
     */
    public final void startStalkerImport(StalkerConfigEntity config, PlaylistEntity existing) {
        showImportProgress(config.portalUrl);
        isCancelled.set(false);
        runInBackground(() -> {
            PlaylistEntity playlist = existing;
            try {
                runOnUiThread(new AppIntroTask(this, 7));
                StalkerPortalClient client = new StalkerPortalClient(config, database.stalkerConfigDao());
                client.fetchProfile();
                if (isCancelled.get()) {
                    runOnUiThread(new PlaylistActionTask(this, playlist, 1));
                    return;
                }
                runOnUiThread(new AppIntroTask(this, 8));
                long ownerId = resolveImportUserId();
                if (playlist == null) {
                    playlist = new PlaylistEntity();
                    playlist.setUserOwnerId(ownerId);
                    playlist.setName(playlistNameFor(config.portalUrl));
                    playlist.setActive(true);
                    playlist.setDisplayOrder(playlistDao.nextDisplayOrder(ownerId));
                    playlist.setAddedDate(new Date());
                }
                playlist.setType("stalker");
                playlist.setServerUrl(config.portalUrl);
                playlist.setUsername(null);
                playlist.setPassword(null);
                PlaylistEntity saved = playlist;
                long playlistId = database.runInTransaction(() -> {
                    long id = saved.getPlaylistId() > 0 ? saved.getPlaylistId() : playlistDao.insertPlaylist(saved);
                    saved.setPlaylistId(id);
                    config.playlistId = id;
                    database.stalkerConfigDao().saveConfig(config);
                    return id;
                });
                currentPlaylistId = playlistId;
                importedPlaylistLocalId = playlistId;
                if (!StalkerSessions.saveConfig(getApplicationContext(), playlistId, client)) {
                    StalkerSessions.evict(playlistId);
                }
                // The content sync: the portal's categories and live channels are loaded into the
                // playlist's catalogue (its stream references stored), waited for here.
                StalkerRefresher.refreshAsync(getApplicationContext(), ownerId, playlistId,
                        new RefreshScope(true, true, true, false), step -> { }, true).get();
                SessionManager session = getSessionManager(this);
                session.setActiveUserId(ownerId, true);
                session.setActivePlaylistId(playlistId, true);
                contentImported = true;
                runOnUiThread(new AppIntroTask(this, 9));
                runOnUiThread(new PlaylistActionTask(this, saved, 0));
            } catch (Exception e) {
                runOnUiThread(new PlaylistActionTask(this, playlist, 1));
            }
        });
    }

    /** End of a Stalker import (PlaylistActionTask): report, then the finishing step or the error. */
    public final void handleImportResult(boolean success, boolean cancelled, PlaylistEntity playlist, boolean openMain, String errorMessage) {
        hideLoadingModal();
        startService(new Intent(this, PlaylistImportForegroundService.class)
                .setAction("com.albevo.wave_iptv.action.STOP_IMPORT_FOREGROUND"));
        reportImportOutcome(cancelled ? "Import cancelled by user." : errorMessage, success && !cancelled);
        if (success && !cancelled) {
            long playlistId = playlist != null ? playlist.getPlaylistId() : -1L;
            new PlaylistImportTask(this, playlistId, openMain, false, false, playlist).run();
        } else if (!cancelled) {
            showErrorDialog(getString(R.string.text_erreur_lors_du_chargement),
                    errorMessage != null ? errorMessage : getString(R.string.error_unknown_occurred));
        }
    }

    /**
     * Finishing step of an import (PlaylistImportTask mode 0): profile, search index, then the
     * main interface or the result for the caller.
     */
    public final void loadPlaylist(long playlistId, PlaylistEntity playlist, boolean keepResult,
                                   boolean replaceExisting, boolean reloadOnly) {
        currentPlaylistId = playlistId;
        new PlaylistImportTask(this, playlistId, keepResult, replaceExisting, reloadOnly, playlist).run();
    }

    /** loadPlaylist once the rename written in the background has reached the UI (PlaylistRunnable). */
    public final void postDelayedResult(long playlistId, PlaylistEntity playlist, boolean keepResult,
                                        boolean replaceExisting, boolean reloadOnly) {
        mainHandler.postDelayed(() -> {
            if (!isFinishing() && !isDestroyed()) {
                loadPlaylist(playlistId, playlist, keepResult, replaceExisting, reloadOnly);
            }
        }, 300L);
    }

    /**
     * Naming dialog of a new playlist: OK saves the typed name (or the default one) through
     * PlaylistNameClick; the other button keeps the current name (PlaylistConfirmClick).
     */
    public final void confirmPlaylist(PlaylistEntity playlist, boolean keepResult, boolean replaceExisting, boolean reloadOnly) {
        if (isFinishing() || isDestroyed()) return;
        EditText nameInput = new EditText(this);
        nameInput.setSingleLine(true);
        nameInput.setText(playlist.getName());
        nameInput.setSelectAllOnFocus(true);
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.btn_renommer)
                .setView(nameInput)
                .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton(R.string.text_annuler, null)
                .setCancelable(false)
                .create();
        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(
                new PlaylistNameClick(this, nameInput, playlist, dialog, keepResult, replaceExisting, reloadOnly));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(
                new PlaylistConfirmClick(this, dialog, keepResult, replaceExisting, playlist, reloadOnly));
        nameInput.requestFocus();
    }

    /** The profile an import belongs to: the given profile, else the session's, else a new default one. */
    public final long resolveImportUserId() {
        if (userId != -1L) return userId;
        SessionManager session = getSessionManager(this);
        long active = session.getActiveUserId();
        if (active != -1L) return active;
        UserEntity user = new UserEntity();
        user.setName(getString(R.string.default_user_name));
        user.setAvatar("profil55");
        long created = database.userDao().insertUser(user);
        session.setActiveUserId(created, true);
        session.setActivePlaylistId(-1L, true);
        markDatabaseLoaded(this);
        return created;
    }

    /**
     * Outcome of an import. For a remote activation job the result goes back to the sender
     * (journal first, then the acknowledgement; SyncResultListener clears the journal).
     */
    public final void reportImportOutcome(String failureReason, boolean success) {
        if (success) {
            contentImported = true;
        }
        String jobId = remoteActivationJobId;
        String mac = remoteActivationMacAddress;
        if (TextUtils.isEmpty(jobId) || TextUtils.isEmpty(mac) || isPlaylistSubmitted) {
            return;
        }
        long localId = success ? importedPlaylistLocalId : -1L;
        playlistui.ViewFader job = new playlistui.ViewFader(jobId, mac, success, success ? null : failureReason,
                remoteActivationPremiumRequested, localId, "", 1L, "visible");
        PlaylistLinkStore store = new PlaylistLinkStore(getApplicationContext(), 1);
        if (!store.saveJobState(job)) {
            return;
        }
        isPlaylistSubmitted = true;
        EntitlementClient client = new EntitlementClient(getApplicationContext());
        Tasks.call(EntitlementClient.executor,
                        new RemoteAckCall(client, jobId, mac, success, remoteActivationPremiumRequested,
                                success ? null : failureReason))
                .addOnSuccessListener(new SyncResultListener(this, job, store, isAdditionalPlaylist))
                .addOnFailureListener(new SyncResultListener(this, store, job));
    }

    // ------------------------------------------------------------------------------------------
    // URL checks
    // ------------------------------------------------------------------------------------------

    /** Follows the redirects of a short link (HEAD, at most 5 hops) and returns the last URL. */
    public final String resolveShortUrl(String url) throws PlaylistException {
        String current = url;
        try {
            for (int hop = 0; hop < 5; hop++) {
                HttpURLConnection connection = (HttpURLConnection) new URL(current).openConnection();
                connection.setInstanceFollowRedirects(false);
                connection.setRequestMethod("HEAD");
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                int code = connection.getResponseCode();
                String location = connection.getHeaderField("Location");
                connection.disconnect();
                if (code < 300 || code >= 400 || location == null) {
                    return current;
                }
                current = new URL(new URL(current), location).toString();
            }
            return current;
        } catch (IOException e) {
            throw new PlaylistException(getString(R.string.error_short_url_resolution_failed), e.getMessage());
        }
    }

    /**
     * Checks a playlist URL (form, host, reachability) and returns the URL to use: the URL itself,
     * or its http form when https fails without an HTTP status.
     */
    public final String validateUrlInput(String url) throws PlaylistException {
        if (url == null || url.trim().isEmpty()) {
            throw new PlaylistException(getString(R.string.text_url_vide), getString(R.string.text_url_ne_peut_pas_etre_vide));
        }
        String value = url.trim();
        if (!value.startsWith("http://") && !value.startsWith("https://")) {
            throw new PlaylistException(getString(R.string.text_url_invalide), getString(R.string.text_url_doit_commencer_par_http_ou_https));
        }
        String host;
        try {
            host = new URL(value).getHost();
        } catch (IOException e) {
            throw new PlaylistException(getString(R.string.text_url_invalide), e.getMessage());
        }
        if (host == null || host.trim().isEmpty()) {
            throw new PlaylistException(getString(R.string.text_url_invalide), getString(R.string.text_nom_dhote_invalide));
        }
        try {
            HttpFetcher.probeUrl(value);
            return value;
        } catch (IOException e) {
            String detail = e.getMessage();
            boolean statusInError = HttpFetcher.hasHttpErrorCause(e);
            if (value.startsWith("https://") && !statusInError) {
                String fallback = ServerUrls.normalizeHttps(value);
                if (fallback != null && !fallback.equals(value)) {
                    try {
                        HttpFetcher.probeUrl(fallback);
                        return fallback;
                    } catch (IOException ignored) {
                        // the original error is reported
                    }
                }
            }
            throw new PlaylistException(
                    getString(R.string.text_erreur_technique_lors_de_la_validation, detail != null ? detail : ""),
                    detail);
        }
    }

    /** A short link is resolved first, then the URL is checked as a playlist URL. */
    public final String validateAndResolveUrl(String url) throws PlaylistException {
        if (url == null || url.trim().isEmpty()
                || (!url.trim().startsWith("http://") && !url.trim().startsWith("https://"))) {
            return validateUrlInput(url);
        }
        return validateUrlInput(resolveShortUrl(url.trim()));
    }

    // ------------------------------------------------------------------------------------------
    // EPG update
    // ------------------------------------------------------------------------------------------

    /** One attempt (1..3) at the EPG of the imported playlist; failures retry via EpgErrorHandler. */
    public final void startEpgUpdate(int attempt) {
        long playlistId = importedPlaylistLocalId != -1L ? importedPlaylistLocalId : currentPlaylistId;
        if (playlistId == -1L) return;
        isEpgUpdating = true;
        isEpgFinished = false;
        CompletableFuture.supplyAsync(new EpgStreamSupplier(this, playlistId, attempt > 1 ? 1 : 0), backgroundExecutor)
                .thenAccept(new StreamResultConsumer(this, attempt, 0))
                .exceptionally(new EpgErrorHandler(this, attempt));
    }

    /**
     * Reads an XMLTV stream: every programme is counted (epgProgressCount) and the status is
     * published as it goes. The stream is closed at the end.
     */
    public final void importEpgStream(InputStream stream) throws Exception {
        ArrayList<EPGEntity> programmes = new ArrayList<>();
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(stream, null);
            EPGEntity current = null;
            String text = null;
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                if (isCancelled.get()) break;
                if (event == XmlPullParser.START_TAG) {
                    if ("programme".equals(parser.getName())) {
                        current = new EPGEntity();
                        current.channelKey = parser.getAttributeValue(null, "channel");
                        current.startTime = parser.getAttributeValue(null, "start");
                        current.endTime = parser.getAttributeValue(null, "stop");
                    }
                    text = null;
                } else if (event == XmlPullParser.TEXT) {
                    text = parser.getText();
                } else if (event == XmlPullParser.END_TAG && current != null) {
                    String name = parser.getName();
                    if ("title".equals(name) && text != null) {
                        current.programName = text.trim();
                    } else if ("desc".equals(name) && text != null) {
                        current.description = text.trim();
                    } else if ("programme".equals(name)) {
                        programmes.add(current);
                        current = null;
                        epgProgressCount = programmes.size();
                        if (epgProgressCount % 5000 == 0) {
                            publishUpdateStatus(getString(R.string.epg_background_download), epgProgressCount, 0, false);
                        }
                    }
                }
                event = parser.next();
            }
        } finally {
            try {
                stream.close();
            } catch (IOException ignored) {
            }
        }
        isEpgFinished = true;
        publishUpdateStatus(getString(R.string.epg_background_download), programmes.size(), programmes.size(), true);
    }

    // ------------------------------------------------------------------------------------------
    // Restore
    // ------------------------------------------------------------------------------------------

    /** A backup picked by the user (null when the picker was cancelled) is restored off the main thread. */
    public final void handleRestoreUri(Uri uri) {
        if (uri == null || isRestoring || isFinishing()) return;
        isRestoring = true;
        restoreProgressDialog = new BlockingOperationDialog(this, R.string.onboarding_restore_backup,
                R.string.restore_stage_checking, 0);
        restoreProgressDialog.show();
        runInBackground(new DispatchRunnable(this, uri, 4));
    }

    /** A backup file chosen in the file list. */
    public final void importFile(Uri uri) {
        handleRestoreUri(uri);
    }

    /**
     * The code typed in the connection slide was confirmed (its LiveDataObserver kind 1 hands on the session): the
     * session's playlists are pulled for the import's profile (resolveImportUserId, off the main thread), the pulled
     * playlist is activated (ActivationContinuation mode 2) and IntroCallbacks carries its id on (DispatchRunnable 8)
     * or the failure (AppIntroTask 18).
     */
    public final void startCloudImport(app.content.SessionInfo session) {
        if (cloudImportPending || session == null || session.sessionId == null) return;
        cloudImportPending = true;
        cloudImportConfirmed = true;
        app.film.FilmDaoImpl sync = app.sync3.SyncManager.getInstance(this).filmDao;
        WatchSyncHelper helper = new WatchSyncHelper(this, database);
        Tasks.call(app.sync3.SyncExecutors.threadPool, this::resolveImportUserId).onSuccessTask(owner -> {
                    cloudImportTargetId = owner;
                    return sync.pushPlaylistSync(owner, session.sessionId, null, true)
                            .onSuccessTask(new app.sync3.ActivationContinuation(helper, owner, session.sessionId));
                })
                .addOnSuccessListener(this, new IntroCallbacks(this, 4))
                .addOnFailureListener(this, new IntroCallbacks(this, 4));
    }

    // ------------------------------------------------------------------------------------------
    // End of the wizard
    // ------------------------------------------------------------------------------------------

    /**
     * Counts of the last import, read back from its task once its work has ended (its film, series
     * and live imports are awaited there). Callers run off the main thread (IntroCallbacks).
     */
    public final ImportCounts getImportCounts() {
        ImportCounts counts = new ImportCounts();
        IntroPlaylistImportTask task = importTask;
        if (task != null) {
            try {
                if (task.getStatus() != AsyncTask.Status.PENDING) task.get(); // one never started has no end
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            } catch (Exception ended) {
                // cancelled or failed: its counts stand as they are
            }
            counts.filmCount = task.filmCount;
            counts.seriesCount = task.serieCount;
            counts.channelCount = task.channelCount;
        }
        return counts;
    }

    /** Main interface: the summary first when films were imported, else MainActivity2 directly. */
    public final void openMainInterface() {
        saveOnboardingStep(2);
        IntroCallbacks counts = new IntroCallbacks(this, 0);
        runInBackground(counts::run);
    }

    public final void launchMainScreen() {
        if (isFinishing()) return;
        analytics.logMainInterfaceReached();
        Intent intent = new Intent(this, MainActivity2.class);
        intent.putExtra("navigateTo", "epg");
        intent.putExtra("extra_focus_integrated_menu_on_start", true);
        startActivity(intent);
        finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /** Step reached: 0 wizard shown, 1 playlist added, 2 main interface opened. */
    public final void saveOnboardingStep(int step) {
        SharedPreferences prefs = getSharedPreferences(PREFS_ONBOARDING, MODE_PRIVATE);
        if (prefs.getInt("onboarding_step", -1) < step) {
            prefs.edit().putInt("onboarding_step", step).apply();
        }
    }

    /** Deferred set-up of the connection slide (IntroCallbacks 3 → AppIntroTask 21). */
    public final void runDeferredSetup() {
        if (connectionMenuFragment != null && connectionMenuFragment.isAdded()) {
            connectionMenuFragment.resetCloudSyncView();
        }
    }

    /** Deferred check (AppIntroTask 22): the database check off the main thread. */
    public final void runDeferredCheck() {
        runInBackground(new AppIntroTask(this, -1));
    }

    /** Name of a new playlist from its URL host; the default name when none can be read. */
    public final String playlistNameFor(String url) {
        try {
            String host = new URL(url).getHost();
            if (host != null && !host.isEmpty()) {
                return host.startsWith("www.") ? host.substring(4) : host;
            }
        } catch (IOException | RuntimeException ignored) {
        }
        return getString(R.string.default_m3u_playlist_name);
    }

    /** Import counts shown by the summary. */
    public static final class ImportCounts {
        public int filmCount;
        public int seriesCount;
        public int channelCount;
    }

    /**
     * The URL check of processUrlInput: the short link is resolved and the result checked
     * (ResolvedUrlSupplier 0); then the M3U import starts, or the error is shown.
     */
    public static final class UrlValidationTask extends AsyncTask<Void, Void, String> {
        public final AppIntroActivity activity;
        public final String url;
        public final String epgUrl;
        public volatile boolean cancelRequested;
        public Throwable error;

        public UrlValidationTask(AppIntroActivity activity, String url, String epgUrl) {
            this.activity = activity;
            this.url = url;
            this.epgUrl = epgUrl;
        }

        @Override
        protected String doInBackground(Void... voids) {
            try {
                return (String) new ResolvedUrlSupplier(activity, url, 0).get();
            } catch (RuntimeException e) {
                error = e;
                return null;
            }
        }

        @Override
        protected void onPostExecute(String resolved) {
            if (cancelRequested || activity.isFinishing() || activity.isDestroyed()) return;
            if (activity.urlValidationTask == this) activity.urlValidationTask = null;
            if (error != null) {
                activity.hideLoadingModal();
                new ErrorHandler(activity, 1).apply(error);
            } else if (resolved == null) {
                activity.hideLoadingModal();
                new AppIntroTask(activity, 10).run();
            } else {
                activity.startM3uImport(resolved, epgUrl);
            }
        }
    }
}
