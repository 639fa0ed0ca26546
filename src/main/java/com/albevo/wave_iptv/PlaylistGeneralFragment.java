/*
 * Drives a settings screen for the active playlist: content counts, expiry date, a connection and
 * credential test, auto-update options and the app subscription tier. Loaded counts and expiry are
 * kept in static fields tagged with the user and playlist ids they belong to, so a recreated view
 * can show them at once and reload only when the active identity changes. Background work runs on
 * one single-thread executor, and each result is checked against a request counter, the active
 * identity and the current root view before it touches the UI. onCreateView binds views and starts
 * the loads, onViewCreated attaches view-model and premium observers, onResume registers the
 * status receiver and reposts handler runnables, and onPause, onDestroyView and onDestroy cancel
 * work in that order. When the mapped playlist passes AppUtils.isStalkerPlaylist,
 * activeProfileReady is set and the stats area is hidden instead of loaded.
 */
package com.albevo.wave_iptv;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import app.ui.ResultUpdateTask;

import com.android.billingclient.api.ProductDetails;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.update.viewmodel.UpdateViewModel;
import com.albevo.wave_iptv.viewmodels.JaldaVikViewModel;

import dispatch.GroupThemeInfo;

import ui.DialogUtils;

import app.content.SyncPolicy;
import app.content.PlaylistContentPolicy;

import compat.UpdateStatusReceiver;
import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;

import app.groupmenu.Revision;

import app.dispatch3.TaskDispatcher;


import app.ui.state.UpdateState;

import app.epg3.PlaylistBackgroundTask;
import app.epg3.ExpiryCheckTask;
import app.epg3.PlaylistObserver;
import app.epg3.PlaylistGeneralClickListener;
import app.epg3.PlaylistGeneralSwitchListener;
import app.epg3.AutoUpdateTimeSetListener;
import app.epg3.TimePickerClickListener;

import app.ratings.XtreamApiClient;

import app.core.AppUtils;


import account.SessionManager;
import account.PremiumManager;

import app.theme2.ThemeHelper;
import app.theme2.ThemeUtils;
import androidx.core.content.ContextCompat;

/**
 * The static fields below are shared by every instance of this fragment, so they outlive the view
 * and the fragment itself; the instance fields hold views and per-view request state.
 */
public class PlaylistGeneralFragment extends Fragment {
    /**
     * A count of -1 means not loaded: shouldReloadStats treats any -1 as a reason to reload, and
     * applyCachedStats leaves the matching text untouched for -1.
     */
    public static int cachedFilmsCount = -1;
    public static int cachedSeriesCount = -1;
    public static int cachedChannelsCount = -1;
    public static int cachedEPGCount = -1;

    /**
     * User and playlist ids the cached counts belong to, compared with the Revision countRevision
     * and groupRevision of the active identity before the counts are reused.
     */
    public static long cachedStatsUserId = -1;
    public static long cachedStatsPlaylistId = -1;

    /**
     * User and playlist ids the cached expiry belongs to; hasCachedExpiry requires both to match
     * the active identity.
     */
    public static long cachedExpiryUserId = -1;
    public static long cachedExpiryPlaylistId = -1;

    /**
     * Expiry as epoch milliseconds; only values above zero count as cached. The string form is
     * displayed as given next to the expiry label.
     */
    public static long cachedExpirationDate = -1;
    public static String cachedExpirationDateStr = null;

    /**
     * Static in-flight flags that stop loadStats and loadExpiry from starting a second request;
     * because they are static they are shared across instances, and cancelPendingTask,
     * resetExpiryCache and onCreateView clear them.
     */
    public static boolean isLoadingStats = false;
    public static boolean isLoadingExpiry = false;

    /**
     * True only when an expiry string and a positive date are cached and both ids match the
     * selected identity. Example: cached ids user 5 and playlist 9 with a selected Revision of
     * countRevision 5 and groupRevision 9 gives true; switching to playlist 10 gives false, so
     * callers show a loading state and fetch again.
     */
    public static boolean hasCachedExpiry(Revision selectedUser) {
        return selectedUser != null
                && cachedExpirationDateStr != null
                && cachedExpirationDate > 0
                && cachedExpiryUserId == selectedUser.countRevision
                && cachedExpiryPlaylistId == selectedUser.groupRevision;
    }

    /**
     * Clearing isLoadingExpiry here is what lets the next loadExpiry call start, since loadExpiry
     * returns early while the flag is set.
     */
    public static void resetExpiryCache() {
        cachedExpirationDateStr = null;
        cachedExpirationDate = -1;
        cachedExpiryUserId = -1;
        cachedExpiryPlaylistId = -1;
        isLoadingExpiry = false;
    }

    /**
     * Reload is needed when the cached counts belong to another user or playlist, or any of the
     * four counts is still -1. A null identity gives false, so onCreateView does not start a load
     * when no playlist is active.
     */
    public static boolean shouldReloadStats(Revision selectedUser) {
        return selectedUser != null
                && (cachedStatsUserId != selectedUser.countRevision
                || cachedStatsPlaylistId != selectedUser.groupRevision
                || cachedFilmsCount == -1
                || cachedSeriesCount == -1
                || cachedChannelsCount == -1
                || cachedEPGCount == -1);
    }

    /**
     * Null-tolerant visibility helper; hiding uses GONE so the view also gives up its layout
     * space.
     */
    public static void setVisible(View view, boolean visible) {
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Builds the API client from the playlist's server URL, username and password, returning null
     * when the playlist is null or any of the three is null, empty or whitespace only;
     * runConnectionTest shows the not-configured state on null.
     */
    public static XtreamApiClient toCredentials(PlaylistEntity playlist) {
        if (playlist == null) {
            return null;
        }

        String serverUrl = playlist.getServerUrl();
        String username = playlist.getUsername();
        String password = playlist.getPassword();

        if (serverUrl == null || serverUrl.trim().isEmpty()
                || username == null || username.trim().isEmpty()
                || password == null || password.trim().isEmpty()) {
            return null;
        }

        return new XtreamApiClient(serverUrl, username, password);
    }

    /**
     * Views are looked up in onCreateView; several methods guard them against null and some, such
     * as applyStats, assume they were found.
     */
    public AppDatabase appDatabase;
    public TextView lastUpdateText, filmsCount, seriesCount, channelsCount, epgCount,
            updateStatus, expirationDate;
    public Button btnUpdateContent, btnStopUpdate, btnUpdateReport;
    public ImageView activePlaylistChevron;
    public View rootView;
    public Switch switchAutoUpdate;
    public Switch switchKeepFavorites;
    public TextView autoUpdateTimeText;
    public CheckBox cbAutoUpdateFilms;
    public CheckBox cbAutoUpdateSeries;
    public CheckBox cbAutoUpdateChannels;
    public CheckBox cbAutoUpdateEPG;

    public TextView subscriptionStatusText, remainingDaysText;
    public TextView serverStatusText, networkStatusText, authStatusText, serverSpeedText;

    /**
     * statusText and statusDetail are joined by refreshStatusLine into the subscription status
     * line; setStatusText stores null rather than blank text.
     */
    public String statusText = null;
    public String statusDetail = null;
    public ProgressBar updateProgressBar;
    /**
     * Single-thread executor, so queued background tasks run one at a time in submission order; it
     * is created or replaced in onCreateView and shut down in onDestroy.
     */
    public ExecutorService executor;

    public Handler mainHandler;

    public ProgressBar statsProgress;
    /**
     * Stats request generation: loadStats takes a new value for each request and cancelPendingTask
     * bumps it, so isStale can tell an old task from the current one. It is volatile because
     * isStale compares it from the worker thread.
     */
    public volatile int requestCounter = 0;

    /**
     * Future of the running stats task, kept so cancelPendingTask can cancel it with interruption.
     */
    public Future currentTask;

    /**
     * Mirrors the is_updating preference; syncUpdatingState only redraws the update buttons when
     * the two differ.
     */
    public boolean isUpdating = false;

    public UpdateViewModel updateViewModel;

    /**
     * Expiry request generation: loadExpiry captures the current value without incrementing it,
     * and onDestroyView increments it so expiry results started for an older view fail
     * isCurrentExpiryRequest.
     */
    public int expiryRequestCounter = 0;

    // Counts playlist changes seen by the playlist observer.
    public int viewRequestId = 0;

    /**
     * Connection-test generation: incremented by each runConnectionTest and by onDestroyView, so
     * only the latest test for the live view passes isCurrentTestRequest.
     */
    public int testRequestKey = 0;

    /**
     * The retry handler and runnable are created in onViewCreated, reposted in onResume and
     * removed in onPause and onDestroyView.
     */
    public Handler retryHandler;
    public TaskDispatcher retryRunnable;

    /**
     * Created lazily in onResume and posted on the main looper each time the fragment resumes.
     */
    public GroupThemeInfo expiryRunnable;
    public Handler expiryHandler;

    /**
     * Set in onCreateView from AppUtils.isStalkerPlaylist on the mapped playlist; while true,
     * refreshAll, loadStats, applyStats and loadServerSpeed call clearWidgets and return, and
     * loadExpiry does not start.
     */
    public boolean activeProfileReady = false;
    public PremiumManager premiumManager;
    public JaldaVikViewModel switcherViewModel;

    /**
     * Client taken from the hosting SettingsActivity in onCreateView; refreshAll reloads expiry
     * with it when set.
     */
    public XtreamApiClient pendingPlaylist = null;

    public TextView subscriptionTypeText;

    public View infosCard, statsCard, serverInfoCard;
    public View activeProfileSelector;

    /**
     * Together with isUpdating and the playlist count, decides in refreshUpdateEnabled whether the
     * active playlist selector accepts clicks.
     */
    public boolean isSwitching = false;
    /**
     * The playlist selector is only enabled when this list holds more than one playlist.
     */
    public final ArrayList<PlaylistEntity> availablePlaylists = new ArrayList<>();

    /**
     * Registered in onResume and unregistered in onPause, so it only receives broadcasts while the
     * fragment is resumed.
     */
    public final UpdateStatusReceiver updateStatusReceiver = new UpdateStatusReceiver(this, 2);

    /**
     * Full reload of stats, expiry and server speed for the current identity. resetStatsCache runs
     * first because it cancels the running stats task and clears isLoadingStats, and
     * resetExpiryCache clears isLoadingExpiry; without them the load guards would return early.
     * IllegalStateException, which getString and requireContext throw once the fragment is
     * detached, is swallowed so a late refresh does nothing.
     */
    public final void refreshAll() {
        if (!isAdded()) return;

        if (getContext() == null || isDetached()) return;

        if (activeProfileReady) {
            clearWidgets();
            return;
        }

        try {
            resetStatsCache();

            loadStats();

            resetExpiryCache();

            if (pendingPlaylist != null) {
                loadExpiry(pendingPlaylist);
            } else {
                showLoadingExpiry();
            }

            loadServerSpeed();
        } catch (IllegalStateException ignored) {
        }
    }

    /** Reloads the playlist data this screen shows (after a sign-in in the playlist settings). */
    public final void refreshPlaylists() {
        refreshAll();
    }

    /**
     * Hides the statistics area and rewires D-pad focus so moving down from the infos card lands
     * on the server info card and moving up from it returns to the infos card, skipping the hidden
     * stats card. It also clears isLoadingStats since no stats load is wanted in this state.
     */
    public final void clearWidgets() {
        if (!isAdded()) return;

        setVisible(statsCard, false);

        setVisible(lastUpdateText, false);

        if (btnUpdateReport != null) btnUpdateReport.setVisibility(View.GONE);

        if (statsProgress != null) statsProgress.setVisibility(View.GONE);

        if (infosCard != null) {
            infosCard.setNextFocusDownId(com.albevo.wavetvplayer.R.id.cardServerInfo);
        }
        if (serverInfoCard != null) {
            serverInfoCard.setNextFocusUpId(com.albevo.wavetvplayer.R.id.cardInfos);
        }
        if (activeProfileSelector != null) {
            activeProfileSelector.setNextFocusDownId(com.albevo.wavetvplayer.R.id.layoutActivePlaylistSelector);
        }

        isLoadingStats = false;
    }

    /**
     * A stats task is stale when it was interrupted by Future.cancel(true) or a newer request
     * changed requestCounter. Example: a task started with key 3; refreshAll bumps the counter to
     * 4 in cancelPendingTask and loadStats takes 5, so the old task sees 3 != 5 and is stale.
     */
    public final boolean isStale(int requestId) {
        return Thread.currentThread().isInterrupted()
                || requestId != requestCounter;
    }

    /**
     * Shows four counts and caches them with their ids. Ids of -1 and -1 come from loadStats when
     * no identity is active: the zeros are shown without an identity check and cached with ids -1,
     * which later fail shouldReloadStats against a real identity and trigger a reload.
     */
    public final void applyStats(
            int films,
            int series,
            int channels,
            int epg,
            long userOwnerId,
            long playlistId
    ) {
        if (activeProfileReady) {
            clearWidgets();
            return;
        }

        if (!isAdded()) return;

        // When at least one id is real, the result must match the active identity, otherwise it
        // belongs to a playlist the user has since left and is dropped while the loading flag is
        // cleared.
        if ((userOwnerId != -1 || playlistId != -1) && !matchesActiveUser(
                userOwnerId,
                playlistId
        )) {
            isLoadingStats = false;
            return;
        }

        // Each count is formatted through a string resource with the default locale so digits
        // follow the device settings.
        filmsCount.setText(String.format(
                Locale.getDefault(),
                getString(com.albevo.wavetvplayer.R.string.text_films_format),
                films));

        seriesCount.setText(String.format(
                Locale.getDefault(),
                getString(com.albevo.wavetvplayer.R.string.text_series_format),
                series));

        channelsCount.setText(String.format(
                Locale.getDefault(),
                getString(com.albevo.wavetvplayer.R.string.text_chaines_tv_format),
                channels));

        epgCount.setText(String.format(
                Locale.getDefault(),
                getString(com.albevo.wavetvplayer.R.string.text_programmes_tv_format),
                epg));

        // Cached only after display, so applyCachedStats can repopulate a recreated view without
        // another query.
        cachedFilmsCount = films;
        cachedSeriesCount = series;
        cachedChannelsCount = channels;
        cachedEPGCount = epg;
        cachedStatsUserId = userOwnerId;
        cachedStatsPlaylistId = playlistId;

        if (statsProgress != null) {
            statsProgress.setVisibility(View.GONE);
        }

        isLoadingStats = false;
    }

    /**
     * Restores cached counts into a freshly bound view only when they belong to the selected
     * identity; a count still at -1 is skipped so the layout's placeholder text stays.
     */
    public final void applyCachedStats(Revision selectedUser) {
        if (selectedUser == null
                || cachedStatsUserId != selectedUser.countRevision
                || cachedStatsPlaylistId != selectedUser.groupRevision) {
            return;
        }

        if (cachedFilmsCount >= 0) {
            filmsCount.setText(String.format(
                    Locale.getDefault(),
                    getString(com.albevo.wavetvplayer.R.string.text_films_format),
                    cachedFilmsCount));
        }

        if (cachedSeriesCount >= 0) {
            seriesCount.setText(String.format(
                    Locale.getDefault(),
                    getString(com.albevo.wavetvplayer.R.string.text_series_format),
                    cachedSeriesCount));
        }

        if (cachedChannelsCount >= 0) {
            channelsCount.setText(String.format(
                    Locale.getDefault(),
                    getString(com.albevo.wavetvplayer.R.string.text_chaines_tv_format),
                    cachedChannelsCount));
        }

        if (cachedEPGCount >= 0) {
            epgCount.setText(String.format(
                    Locale.getDefault(),
                    getString(com.albevo.wavetvplayer.R.string.text_programmes_tv_format),
                    cachedEPGCount));
        }
    }

    /**
     * An expiry result is applied only while the fragment is added, the view it was started for is
     * still the current root, no onDestroyView has bumped the counter since, and the same user and
     * playlist are still active. The root identity check rejects results for a view that was
     * destroyed and inflated again.
     */
    public final boolean isCurrentExpiryRequest(
            int requestKey,
            long userOwnerId,
            long playlistId,
            View currentRoot
    ) {
        return isAdded()
                && rootView != null
                && rootView == currentRoot
                && expiryRequestCounter == requestKey
                && matchesActiveUser(userOwnerId, playlistId);
    }

    /**
     * Reads the session afresh on every call, so switching playlists while a request is in flight
     * makes its result fail this check.
     */
    public final boolean matchesActiveUser(long userOwnerId, long playlistId) {
        Revision selectedUser = currentIdentity();
        return selectedUser != null
                && selectedUser.countRevision == userOwnerId
                && selectedUser.groupRevision == playlistId;
    }

    /**
     * Same four checks as isCurrentExpiryRequest, but against the connection-test key that
     * runConnectionTest increments.
     */
    public final boolean isCurrentTestRequest(
            int requestKey,
            long userOwnerId,
            long playlistId,
            View currentRoot
    ) {
        return isAdded()
                && rootView != null
                && rootView == currentRoot
                && testRequestKey == requestKey
                && matchesActiveUser(userOwnerId, playlistId);
    }

    public PlaylistGeneralFragment() {

    }

    /**
     * Builds a new Revision from the session's active user and playlist ids; returns null when the
     * fragment is not added or either id is -1.
     */
    public final Revision currentIdentity() {
        if (isAdded()) {
            SessionManager session = SessionManager.getInstance(requireContext());
            long userOwnerId = session.getActiveUserId();
            long playlistId = session.getActivePlaylistId();
            if (userOwnerId != -1 && playlistId != -1) {
                return new Revision(userOwnerId, playlistId);
            }
        }
        return null;
    }

    /**
     * Tests network, credentials and server for a playlist and updates the server info card. It
     * sets the badge to in-progress, checks for an active network, then either reports offline,
     * reports not configured, or hands the work to a background task tagged with a new test key
     * and the current root view.
     */
    public final void runConnectionTest(PlaylistEntity playlist) {
        if (!isAdded() || rootView == null) {
            return;
        }

        // Pre-incrementing makes every earlier test's key outdated, so only this test's result can
        // pass isCurrentTestRequest.
        final int requestKey = ++testRequestKey;
        final View currentRoot = rootView;
        // The isStalkerPlaylist result chooses the branch below: a background task built from ids,
        // or a client built from stored credentials.
        boolean xtreamMode = AppUtils.isStalkerPlaylist(playlist);

        setTestBadge(getString(com.albevo.wavetvplayer.R.string.text_test_en_cours), "#FFA500");
        networkStatusText.setText(getString(com.albevo.wavetvplayer.R.string.text_verification));
        authStatusText.setText(getString(com.albevo.wavetvplayer.R.string.text_verification));
        serverSpeedText.setText(getString(com.albevo.wavetvplayer.R.string.ui_tiret));

        // Counts as connected only if the active network offers a cellular, Wi-Fi or Ethernet
        // transport; getNetworkCapabilities returns null when there is no active network, which
        // leaves this false.
        boolean connected = false;

        if (isAdded() && getContext() != null) {
            ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);

            if (cm != null) {
                Network activeNetwork = cm.getActiveNetwork();
                NetworkCapabilities capabilities = cm.getNetworkCapabilities(activeNetwork);
                connected = capabilities != null
                        && (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                        || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                        || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET));
            }
        }

        // Offline ends the test before any request; in the isStalkerPlaylist branch the expiry
        // area also switches to unavailable, or to cached data if present.
        if (!connected) {
            setTestBadge(getString(com.albevo.wavetvplayer.R.string.text_hors_ligne), "#F44336");
            networkStatusText.setText(getString(com.albevo.wavetvplayer.R.string.text_non_connecte));
            authStatusText.setText(getString(com.albevo.wavetvplayer.R.string.text_non_teste));
            serverSpeedText.setText(getString(com.albevo.wavetvplayer.R.string.text_na));

            if (xtreamMode) {
                showExpiryUnavailable();
            }
            return;
        }

        networkStatusText.setText(currentNetworkLabel());

        // A null playlist means nothing is configured, so the network label stays but
        // authentication is reported as not configured.
        if (playlist == null) {
            setTestBadge(getString(com.albevo.wavetvplayer.R.string.text_non_configure), "#F44336");
            authStatusText.setText(getString(com.albevo.wavetvplayer.R.string.text_non_configure));
            return;
        }

        // Shows cached expiry at once when it matches the active identity, otherwise a loading
        // state, then queues the background task with the application context, both ids, the test
        // key and the root view.
        if (xtreamMode) {
            long userOwnerId = playlist.getUserOwnerId();
            long playlistId = playlist.getPlaylistId();
            Context appContext = requireContext().getApplicationContext();

            if (hasCachedExpiry(currentIdentity())) {
                showExpiryInfo();
            } else {
                showLoadingExpiry();
            }

            try {
                executor.execute(new PlaylistBackgroundTask(this, appContext, playlistId, userOwnerId, requestKey, currentRoot));
            } catch (RejectedExecutionException ignored) {
                setTestBadge(getString(com.albevo.wavetvplayer.R.string.text_erreur), "#F44336");
                authStatusText.setText(getString(com.albevo.wavetvplayer.R.string.text_echec));
                showExpiryUnavailable();
            }
            return;
        }

        // For other playlists the stored credentials must all be non-blank; otherwise the test
        // stops with the not-configured state.
        XtreamApiClient client = toCredentials(playlist);

        if (client == null) {
            setTestBadge(getString(com.albevo.wavetvplayer.R.string.text_non_configure), "#F44336");
            authStatusText.setText(getString(com.albevo.wavetvplayer.R.string.text_non_configure));
            return;
        }

        long userOwnerId = playlist.getUserOwnerId();
        long playlistId = playlist.getPlaylistId();

        try {
            executor.execute(new ResultUpdateTask(this, client, userOwnerId, playlistId, requestKey, currentRoot));
        } catch (RejectedExecutionException ignored) {
            // A rejection is only reported if this test is still the current one for the same view
            // and identity.
            if (isCurrentTestRequest(requestKey, userOwnerId, playlistId, currentRoot)) {
                setTestBadge(getString(com.albevo.wavetvplayer.R.string.text_erreur), "#F44336");
                authStatusText.setText(getString(com.albevo.wavetvplayer.R.string.text_echec));
            }
        }
    }

    /**
     * Queues the server-speed task for the active identity; with no identity it hides the
     * last-update text and starts nothing. A rejected task after shutdown is ignored.
     */
    public final void loadServerSpeed() {
        if (activeProfileReady) {
            clearWidgets();
            return;
        }

        Revision selectedUser = currentIdentity();
        if (selectedUser == null) {
            if (lastUpdateText != null) {
                lastUpdateText.setVisibility(View.GONE);
            }
            return;
        }

        long userOwnerId = selectedUser.countRevision;
        long playlistId = selectedUser.groupRevision;

        try {
            Context appContext = requireContext().getApplicationContext();

            executor.execute(new androidx.media3.exoplayer.audio.TwoIdTaskRunnable(this, playlistId, appContext, userOwnerId, 16));
        } catch (RejectedExecutionException ignored) {
        }
    }

    /**
     * The premium manager's own answer wins; the passed value is only used when there is no
     * manager or its check throws. Example: resolvePremium(null) returns true when isPremiumActive
     * returns true.
     */
    public final Boolean resolvePremium(Boolean premium) {
        if (premiumManager == null) {
            return premium;
        }

        try {
            return premiumManager.isPremiumActive();
        } catch (Exception ignored) {
            return premium;
        }
    }

    /**
     * Redraws the status line from the stored statusText, then redraws the tier text from the
     * manager's current premium value, or with null, which shows the loading text, when there is
     * no manager.
     */
    public final void setSubscriptionLabel(String label) {
        if (label != null) {
            label.trim().isEmpty();
        }
        refreshStatusLine();

        showSubscriptionType(premiumManager != null
                ? resolvePremium((Boolean) premiumManager.premiumStatusAlias.getValue())
                : null);
    }

    /**
     * Tints the badge by recolouring its background, which must be a GradientDrawable for the
     * cast; Color.parseColor accepts hex strings such as "#F44336".
     */
    public final void setTestBadge(String label, String colorHex) {
        if (!isAdded()) {
            return;
        }
        serverStatusText.setText(label);
        GradientDrawable background = (GradientDrawable) serverStatusText.getBackground();
        if (background != null) {
            background.setColor(Color.parseColor(colorHex));
        }
    }

    /**
     * Network label with cellular checked first, then Wi-Fi, then Ethernet; any other or missing
     * transport yields the "none" string, and a detached fragment yields the "unknown" string.
     */
    public final String currentNetworkLabel() {
        if (!isAdded() || getContext() == null) {
            return getString(com.albevo.wavetvplayer.R.string.text_inconnu);
        }

        ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        if (cm != null) {
            Network activeNetwork = cm.getActiveNetwork();
            NetworkCapabilities capabilities = cm.getNetworkCapabilities(activeNetwork);

            if (capabilities != null) {
                if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                    return getString(com.albevo.wavetvplayer.R.string.validation_donnes_mobiles);
                }

                if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                    return getString(com.albevo.wavetvplayer.R.string.text_wi_fi);
                }

                if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                    return getString(com.albevo.wavetvplayer.R.string.text_ethernet);
                }
            }
        }

        return getString(com.albevo.wavetvplayer.R.string.text_aucun);
    }

    /**
     * Joins status and detail as "status: detail" when both are present, for example "Active" and
     * "12 days" become "Active: 12 days"; with no status the line is cleared and hidden, and a
     * detail alone is never shown.
     */
    public final void refreshStatusLine() {
        if (subscriptionStatusText == null) {
            return;
        }

        if (statusText == null || statusText.isEmpty()) {
            subscriptionStatusText.setText("");
            subscriptionStatusText.setVisibility(View.GONE);
            return;
        }

        String value = statusText;
        if (statusDetail != null && !statusDetail.isEmpty()) {
            value = statusText + ": " + statusDetail;
        }
        subscriptionStatusText.setText(value);
        subscriptionStatusText.setVisibility(View.VISIBLE);
    }

    /**
     * The counter is bumped before cancelling so a task that has already passed its interrupt
     * check still fails isStale on its next comparison.
     */
    public final void cancelPendingTask() {
        requestCounter++;

        if (currentTask != null) {
            currentTask.cancel(true);
            currentTask = null;
        }

        isLoadingStats = false;
    }

    /**
     * Starts one stats query for the active identity. It gives up when the fragment is detached or
     * hidden, returns while another load runs, shows zeros when no identity is set, and otherwise
     * takes a new request key and submits the task. submit is used instead of execute so the
     * Future can be cancelled later.
     */
    public final void loadStats() {
        if (activeProfileReady) {
            clearWidgets();
            return;
        }

        if (!isAdded() || getContext() == null || isDetached() || isHidden()) {
            isLoadingStats = false;
            return;
        }

        if (isLoadingStats) {
            return;
        }

        Revision selectedUser = currentIdentity();
        if (selectedUser == null) {
            applyStats(0, 0, 0, 0, -1, -1);
            return;
        }
        isLoadingStats = true;

        if (statsProgress != null) {
            statsProgress.setVisibility(View.VISIBLE);
        }

        long userOwnerId = selectedUser.countRevision;
        long playlistId = selectedUser.groupRevision;

        int requestKey = ++requestCounter;
        View currentRoot = rootView;

        try {
            Context appContext = requireContext().getApplicationContext();

            // The task receives the request key and the root view so its result can be checked for
            // staleness before applying.
            currentTask = executor.submit(new PlaylistBackgroundTask(this, requestKey, appContext, userOwnerId, playlistId, currentRoot));
        } catch (RejectedExecutionException ignored) {
            // A rejected submit leaves nothing running, so the flag and spinner are reset here or
            // later loads would stay blocked.
            isLoadingStats = false;
            if (statsProgress != null) {
                statsProgress.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Starts the expiry lookup unless one is running, the view is gone or the stats area is
     * disabled. The loading text and accent colour are shown before the task is queued, and a
     * rejected task clears the flag so a later call can retry.
     */
    public final void loadExpiry(XtreamApiClient client) {
        if (isLoadingExpiry || rootView == null || activeProfileReady) return;

        Revision selectedUser = currentIdentity();
        if (selectedUser == null) {
            showPlaylistNotConfigured();
            return;
        }

        long userOwnerId = selectedUser.countRevision;
        long playlistId = selectedUser.groupRevision;

        // The key is the current counter value, not a new one, so only onDestroyView invalidates a
        // running expiry request.
        int requestKey = expiryRequestCounter;
        View currentRoot = rootView;

        isLoadingExpiry = true;

        if (expirationDate != null) {
            expirationDate.setText(getString(com.albevo.wavetvplayer.R.string.btn_chargement_de_la_date_dexpiration));
            expirationDate.setVisibility(View.VISIBLE);
        }

        if (remainingDaysText != null) {
            remainingDaysText.setText(getString(com.albevo.wavetvplayer.R.string.ui_chargement));
            remainingDaysText.setVisibility(View.VISIBLE);

            int color = ThemeHelper.resolveColorResource(com.albevo.wavetvplayer.R.color.Settings_accent_color, requireContext());
            remainingDaysText.setTextColor(color);
        }

        setStatusText(getString(com.albevo.wavetvplayer.R.string.ui_chargement));

        try {
            Context appContext = requireContext().getApplicationContext();
            executor.execute(new ExpiryCheckTask(this, client, appContext, userOwnerId, playlistId, requestKey, currentRoot));
        } catch (RejectedExecutionException ignored) {
            isLoadingExpiry = false;
        }
    }

    /**
     * Renders the cached expiry for the active identity. Days are the remaining milliseconds
     * divided by one day, truncated toward zero: 36 hours ahead gives 1, 10 hours ahead gives 0
     * with a future date, so "expires today", and 10 hours past gives 0 with a past date, so
     * "expired".
     */
    public final void showExpiryInfo() {
        if (!hasCachedExpiry(currentIdentity())) {
            return;
        }

        if (cachedExpirationDateStr == null || cachedExpirationDate <= 0) {
            return;
        }

        long currentTime = System.currentTimeMillis();
        long diffMillis = cachedExpirationDate - currentTime;
        long daysRemaining = diffMillis / (1000L * 60 * 60 * 24);

        String statusMsg;

        if (daysRemaining > 0) {
            statusMsg = daysRemaining + " " + getString(com.albevo.wavetvplayer.R.string.ui_jours_restants);
        } else if (daysRemaining == 0 && cachedExpirationDate >= currentTime) {
            statusMsg = getString(com.albevo.wavetvplayer.R.string.ui_expire_aujourd_hui);
        } else {
            statusMsg = getString(com.albevo.wavetvplayer.R.string.ui_expire);
        }

        if (expirationDate != null && cachedExpirationDateStr != null) {
            expirationDate.setText(getString(com.albevo.wavetvplayer.R.string.ui_date_dexpiration_playlist)
                    + " "
                    + cachedExpirationDateStr);
            expirationDate.setVisibility(View.VISIBLE);
        }

        if (remainingDaysText != null) {
            remainingDaysText.setText(statusMsg);
            remainingDaysText.setVisibility(View.VISIBLE);

            // Colour by urgency: 0 or fewer days red, 1 to 7 days orange, more than 7 days the
            // themed accent colour.
            if (daysRemaining <= 0) {
                int colorInt = ContextCompat.getColor(requireContext(), android.R.color.holo_red_dark);
                remainingDaysText.setTextColor(colorInt);
            } else if (daysRemaining <= 7) {
                int colorInt = ContextCompat.getColor(requireContext(), android.R.color.holo_orange_dark);
                remainingDaysText.setTextColor(colorInt);
            } else {
                int color = ThemeHelper.resolveColorResource(com.albevo.wavetvplayer.R.color.Settings_accent_color, requireContext());
                remainingDaysText.setTextColor(color);
            }
        }

        // Active versus expired compares with the clock again rather than reusing daysRemaining,
        // so a date a few hours ahead still reads as active.
        if (cachedExpirationDate > System.currentTimeMillis()) {
            setStatusText(getString(com.albevo.wavetvplayer.R.string.ui_playlist_active));
        } else {
            setStatusText(getString(com.albevo.wavetvplayer.R.string.ui_playlist_expiree));
        }
    }

    /**
     * Falls back to cached expiry when it matches the active identity; only without it is the date
     * marked unavailable and the status set to unknown.
     */
    public final void showExpiryUnavailable() {
        if (hasCachedExpiry(currentIdentity())) {
            showExpiryInfo();
            return;
        }

        if (expirationDate != null) {
            // This overload takes a string resource id directly instead of a resolved string.
            expirationDate.setText(com.albevo.wavetvplayer.R.string.btn_date_dexpiration_non_disponible);
            expirationDate.setVisibility(View.VISIBLE);
        }

        setVisible(remainingDaysText, false);
        setStatusText(getString(com.albevo.wavetvplayer.R.string.ui_statut_inconnu));
    }

    /**
     * Loading placeholder for the expiry area, using the themed accent colour so an earlier red or
     * orange tint does not linger.
     */
    public final void showLoadingExpiry() {
        if (expirationDate != null) {
            expirationDate.setText(getString(com.albevo.wavetvplayer.R.string.btn_chargement_de_la_date_dexpiration));
            expirationDate.setVisibility(View.VISIBLE);
        }

        if (remainingDaysText != null) {
            remainingDaysText.setText(getString(com.albevo.wavetvplayer.R.string.ui_chargement));
            remainingDaysText.setVisibility(View.VISIBLE);
            int color = ThemeHelper.resolveColorResource(com.albevo.wavetvplayer.R.color.Settings_accent_color, requireContext());
            remainingDaysText.setTextColor(color);
        }

        setStatusText(getString(com.albevo.wavetvplayer.R.string.ui_chargement));
    }

    /**
     * Shown when no active identity exists; the remaining-days line is hidden because there is
     * nothing to count.
     */
    public final void showPlaylistNotConfigured() {
        if (expirationDate != null) {
            expirationDate.setText(getString(com.albevo.wavetvplayer.R.string.ui_playlist_non_configuree));
            expirationDate.setVisibility(View.VISIBLE);
        }

        if (remainingDaysText != null) {
            remainingDaysText.setVisibility(View.GONE);
        }

        setStatusText(getString(com.albevo.wavetvplayer.R.string.ui_statut_inconnu));
    }

    /**
     * Binds the four auto-update checkboxes from the per-playlist policy: readAllowed gives which
     * types may be updated and readEffective gives which are currently selected. The policy's
     * global update setting is saved afterwards.
     */
    public final void refreshCheckboxes() {

        long playlistId = SessionManager.getInstance(requireContext()).getActivePlaylistId();

        PlaylistContentPolicy cfg = new PlaylistContentPolicy(requireContext());

        SyncPolicy limit = cfg.readAllowed(playlistId);
        SyncPolicy selected = cfg.readEffective(playlistId);

        bindCheckBox(cbAutoUpdateFilms, limit.films, selected.films);
        bindCheckBox(cbAutoUpdateSeries, limit.series, selected.series);
        bindCheckBox(cbAutoUpdateChannels, limit.channels, selected.channels);
        bindCheckBox(cbAutoUpdateEPG, limit.epg, selected.epg);

        cfg.saveGlobalUpdate(playlistId);
    }

    /**
     * Binds one checkbox, greying it out at 55 percent opacity and switching to the locked label
     * format when its type is not allowed.
     */
    public final void bindCheckBox(CheckBox cb, boolean allowed, boolean value) {

        if (cb == null) return;

        // The plain label is stashed in the view tag on the first bind and read from there
        // afterwards, so a locked label is always built from the original text and never wrapped
        // twice on later binds.
        CharSequence label =
                cb.getTag() instanceof CharSequence
                        ? (CharSequence) cb.getTag()
                        : cb.getText();

        if (!(cb.getTag() instanceof CharSequence)) {
            cb.setTag(label);
        }

        cb.setChecked(value);
        cb.setEnabled(allowed);
        cb.setAlpha(allowed ? 1f : 0.55f);

        if (allowed) {
            cb.setText(label);
        } else {
            cb.setText(getString(
                    com.albevo.wavetvplayer.R.string.content_management_update_type_locked_format,
                    label,
                    getString(
                            com.albevo.wavetvplayer.R.string.content_management_locked_reason_short
                    )
            ));
        }
    }

    /**
     * Saves the checkbox states for the active playlist, each ANDed with its allowed flag so a
     * disallowed type is never stored as enabled. All four checkboxes must exist, the per-playlist
     * save only runs for a positive playlist id, and the global save runs in any case.
     */
    public final void saveAutoUpdateChecks() {

        if (cbAutoUpdateFilms == null
                || cbAutoUpdateSeries == null
                || cbAutoUpdateChannels == null
                || cbAutoUpdateEPG == null) return;

        long playlistId = SessionManager.getInstance(requireContext()).getActivePlaylistId();

        PlaylistContentPolicy cfg = new PlaylistContentPolicy(requireContext());

        boolean films = cbAutoUpdateFilms.isChecked();
        boolean series = cbAutoUpdateSeries.isChecked();
        boolean channels = cbAutoUpdateChannels.isChecked();
        boolean epg = cbAutoUpdateEPG.isChecked();

        if (playlistId > 0) {
            SyncPolicy allowed = cfg.readAllowed(playlistId);

            cfg.saveUpdate(
                    playlistId,
                    new SyncPolicy(
                            films && allowed.films,
                            series && allowed.series,
                            channels && allowed.channels,
                            epg && allowed.epg
                    )
            );

            cfg.refreshIfActive(playlistId);
        }

        cfg.saveGlobalUpdate(playlistId);
    }

    /**
     * The four content-type keys are routed to the per-playlist policy through
     * saveAutoUpdateChecks, which reads all four checkboxes, so the passed value is not used for
     * them; any other key is stored as a boolean in the IPTVPrefs preferences.
     */
    public final void saveFlag(String key, boolean value) {

        if ("update_films".equals(key)
                || "update_series".equals(key)
                || "update_channels".equals(key)
                || "update_epg".equals(key)) {

            saveAutoUpdateChecks();
            return;
        }

        SharedPreferences prefs =
                requireContext().getSharedPreferences(
                        "IPTVPrefs",
                        Context.MODE_PRIVATE
                );

        prefs.edit()
                .putBoolean(key, value)
                .apply();
    }

    /**
     * Shows the stored auto-update time, defaulting to 04:00, asks UpdateService to schedule the
     * update, then computes the next run: today at that time, or tomorrow if that moment is not
     * later than now. Example: a 04:00 setting read at 10:00 gives 04:00 the next day. Any
     * exception here is swallowed.
     */
    public final void showAutoUpdateTime() {

        Context context = getContext();
        if (context == null || autoUpdateTimeText == null) return;

        try {

            SharedPreferences prefs =
                    context.getSharedPreferences(
                            "IPTVPrefs",
                            Context.MODE_PRIVATE
                    );

            int h = prefs.getInt("auto_update_hour", 4);
            int m = prefs.getInt("auto_update_minute", 0);

            String t = String.format(
                    Locale.getDefault(),
                    getString(com.albevo.wavetvplayer.R.string.text_02d02d),
                    h,
                    m
            );

            autoUpdateTimeText.setText(t);

            UpdateService.scheduleAutoUpdate(context);

            Calendar c = Calendar.getInstance();

            c.set(Calendar.HOUR_OF_DAY, h);
            c.set(Calendar.MINUTE, m);
            c.set(Calendar.SECOND, 0);

            if (c.getTimeInMillis() <= System.currentTimeMillis()) {
                c.add(Calendar.DAY_OF_YEAR, 1);
            }

            Date nextDate = c.getTime();

            AppUtils.formatDateTime(
                    requireContext(),
                    nextDate,
                    2
            );

        } catch (Exception ignored) {
        }
    }

    /**
     * Opens a 24-hour time picker prefilled from the displayed "HH:mm" text. Parsing failure falls
     * back to hour 4 while keeping whatever minute was parsed: "07" parses the hour, then the
     * missing minute throws, so the dialog opens at 04:00.
     */
    public final void pickAutoUpdateTime() {

        if (autoUpdateTimeText == null) return;

        String v = autoUpdateTimeText.getText().toString();

        int h;
        int m = 0;

        try {
            String[] p = v.split(":");
            h = Integer.parseInt(p[0]);
            m = Integer.parseInt(p[1]);
        } catch (Exception e) {
            h = 4;
        }

        TimePickerDialog dialog =
                new TimePickerDialog(DialogUtils.createThemedDialog(0, requireContext()), new AutoUpdateTimeSetListener(this), h, m, true);

        DialogUtils.setupDialogWithListener(dialog, null, true);
        dialog.show();
    }

    /**
     * Blank or null status is stored as null, which makes refreshStatusLine hide the line instead
     * of showing empty text.
     */
    public final void setStatusText(String status) {
        String value = status == null ? null : status.trim();
        statusText = value == null || value.isEmpty() ? null : value;
        refreshStatusLine();
    }

    /**
     * Themed alert with a single OK button that only dismisses.
     */
    public final void showSuccessDialog(String message) {
        AlertDialog.Builder builder = DialogUtils.createBuilder(requireContext()).setTitle(getString(com.albevo.wavetvplayer.R.string.text_succes));

        builder.setMessage(message);
        builder.setPositiveButton(getString(com.albevo.wavetvplayer.R.string.text_ok), null);

        AlertDialog dialog = builder.create();

        DialogUtils.setupDialog(dialog, null);
        dialog.show();
    }

    public final void showErrorDialog(String message) {
        AlertDialog.Builder builder = DialogUtils.createBuilder(requireContext()).setTitle(getString(com.albevo.wavetvplayer.R.string.text_erreur));

        builder.setMessage(message);
        builder.setPositiveButton(getString(com.albevo.wavetvplayer.R.string.text_ok), null);

        AlertDialog dialog = builder.create();

        DialogUtils.setupDialog(dialog, null);
        dialog.show();
    }

    /**
     * Stores progress and status text in IPTVPrefs so syncUpdatingState can restore them when the
     * view is rebuilt during an update.
     */
    public final void saveUpdateProgress(int progress, String status) {
        if (!isAdded()) return;
        SharedPreferences prefs = requireContext().getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE);
        prefs.edit()
                .putInt("last_update_progress", progress)
                .putString("last_update_status", status)
                .apply();
    }

    /**
     * Cancels any stats task first, then marks every count and id as unset so shouldReloadStats
     * reports a reload is needed.
     */
    public final void resetStatsCache() {
        cancelPendingTask();

        cachedFilmsCount = -1;
        cachedSeriesCount = -1;
        cachedChannelsCount = -1;
        cachedEPGCount = -1;
        cachedStatsUserId = -1;
        cachedStatsPlaylistId = -1;
    }

    /**
     * Brings the update buttons in line with the is_updating preference. It only acts when the
     * stored flag differs from isUpdating; when an update is running, the last saved progress and
     * status are restored, with the in-progress string as default status.
     */
    public final void syncUpdatingState() {
        SharedPreferences prefs =
                requireContext().getSharedPreferences(
                        "IPTVPrefs",
                        Context.MODE_PRIVATE
                );

        boolean savedUpdating = prefs.getBoolean("is_updating", false);

        if (savedUpdating == isUpdating) {
            return;
        }

        isUpdating = savedUpdating;

        if (isUpdating) {
            showUpdatingState();

            int progress = prefs.getInt("last_update_progress", 0);
            String status = prefs.getString(
                    "last_update_status",
                    getString(com.albevo.wavetvplayer.R.string.text_mise_a_jour_en_cours)
            );

            if (updateProgressBar != null) {
                updateProgressBar.setProgress(progress);
            }
            if (updateStatus != null) {
                updateStatus.setText(status);
            }
        } else {
            resetUpdateButtons();
        }
    }

    /**
     * Locks the update button during an update and shows the stop button unless the stats area is
     * disabled, then refreshes the playlist selector so it cannot be used mid-update.
     */
    public final void showUpdatingState() {

        if (!isAdded()) return;

        if (getContext() == null || isDetached()) return;

        isUpdating = true;

        if (btnUpdateContent != null) {

            btnUpdateContent.setEnabled(false);
            btnUpdateContent.setText(
                    getString(com.albevo.wavetvplayer.R.string.btn_mise_a_jour_en_cours)
            );
        }

        if (btnStopUpdate != null) {

            btnStopUpdate.setEnabled(!activeProfileReady);
            btnStopUpdate.setVisibility(activeProfileReady ? View.GONE : View.VISIBLE);
        }

        refreshUpdateEnabled();
    }

    /**
     * The playlist selector is usable only with more than one playlist and no update or switch in
     * progress. Example: 3 playlists during an update disables it at 0.65 opacity and hides the
     * chevron; a single playlist disables it but keeps full opacity because there is nothing to
     * switch to.
     */
    public final void refreshUpdateEnabled() {

        boolean hasMultiplePlaylists =
                availablePlaylists.size() > 1;

        boolean canUpdate =
                hasMultiplePlaylists
                        && !isUpdating
                        && !isSwitching;


        if (activeProfileSelector != null) {

            activeProfileSelector.setEnabled(canUpdate);
            activeProfileSelector.setFocusable(canUpdate);
            activeProfileSelector.setClickable(canUpdate);

            activeProfileSelector.setAlpha(
                    hasMultiplePlaylists && !canUpdate ? 0.65f : 1f
            );
        }

        if (activePlaylistChevron != null) {

            activePlaylistChevron.setVisibility(
                    canUpdate ? View.VISIBLE : View.GONE
            );
        }
    }

    /**
     * Restores the idle state: update button enabled with its normal text, stop button, progress
     * bar and status hidden, selector re-evaluated.
     */
    public final void resetUpdateButtons() {

        if (!isAdded()) return;

        if (getContext() == null || isDetached()) return;

        isUpdating = false;

        if (btnUpdateContent != null) {

            btnUpdateContent.setEnabled(true);
            btnUpdateContent.setText(
                    getString(com.albevo.wavetvplayer.R.string.btn_mettre_a_jour_le_contenu)
            );
        }

        if (btnStopUpdate != null) {
            btnStopUpdate.setEnabled(false);
            btnStopUpdate.setVisibility(View.GONE);
        }

        if (updateProgressBar != null) {
            updateProgressBar.setVisibility(View.GONE);
        }

        if (updateStatus != null) {
            updateStatus.setVisibility(View.GONE);
        }
        refreshUpdateEnabled();
    }

    /**
     * Binds all views, then loads in this order: cached stats, switch and checkbox state,
     * first-run defaults, expiry, server speed, observers, listeners, update state, auto-update
     * time and finally the connection test for the mapped playlist.
     */
    @Override
    public final View onCreateView(
            @NonNull LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        // Inflated without attaching to the container, since the fragment manager adds the
        // returned view itself.
        rootView = inflater.inflate(
                com.albevo.wavetvplayer.R.layout.fragment_playlist_general,
                container,
                false);

        appDatabase = AppDatabase.getInstance(requireContext());

        lastUpdateText = rootView.findViewById(com.albevo.wavetvplayer.R.id.tvLastUpdate);
        filmsCount = rootView.findViewById(com.albevo.wavetvplayer.R.id.tvFilmsCount);
        seriesCount = rootView.findViewById(com.albevo.wavetvplayer.R.id.tvSeriesCount);
        channelsCount = rootView.findViewById(com.albevo.wavetvplayer.R.id.tvChannelsCount);
        epgCount = rootView.findViewById(com.albevo.wavetvplayer.R.id.tvEPGCount);
        updateStatus = rootView.findViewById(com.albevo.wavetvplayer.R.id.tvUpdateStatus);
        expirationDate = rootView.findViewById(com.albevo.wavetvplayer.R.id.tvExpirationDate);
        updateProgressBar = rootView.findViewById(com.albevo.wavetvplayer.R.id.progressUpdate);
        statsProgress = rootView.findViewById(com.albevo.wavetvplayer.R.id.progressStats);

        btnUpdateContent = rootView.findViewById(com.albevo.wavetvplayer.R.id.btnUpdateContent);
        btnStopUpdate = rootView.findViewById(com.albevo.wavetvplayer.R.id.btnStopUpdate);
        btnUpdateReport = rootView.findViewById(com.albevo.wavetvplayer.R.id.btnUpdateReport);

        switchAutoUpdate = rootView.findViewById(com.albevo.wavetvplayer.R.id.switchAutoUpdate);
        switchKeepFavorites = rootView.findViewById(com.albevo.wavetvplayer.R.id.switchKeepFavorites);

        autoUpdateTimeText = rootView.findViewById(com.albevo.wavetvplayer.R.id.tvAutoUpdateTime);

        cbAutoUpdateFilms = rootView.findViewById(com.albevo.wavetvplayer.R.id.cbAutoUpdateFilms);
        cbAutoUpdateSeries = rootView.findViewById(com.albevo.wavetvplayer.R.id.cbAutoUpdateSeries);
        cbAutoUpdateChannels = rootView.findViewById(com.albevo.wavetvplayer.R.id.cbAutoUpdateChannels);
        cbAutoUpdateEPG = rootView.findViewById(com.albevo.wavetvplayer.R.id.cbAutoUpdateEPG);

        subscriptionStatusText = rootView.findViewById(com.albevo.wavetvplayer.R.id.tvSubscriptionStatus);
        remainingDaysText = rootView.findViewById(com.albevo.wavetvplayer.R.id.tvRemainingDays);

        serverStatusText = rootView.findViewById(com.albevo.wavetvplayer.R.id.tvServerStatus);
        networkStatusText = rootView.findViewById(com.albevo.wavetvplayer.R.id.tvNetworkStatus);
        authStatusText = rootView.findViewById(com.albevo.wavetvplayer.R.id.tvAuthStatus);
        serverSpeedText = rootView.findViewById(com.albevo.wavetvplayer.R.id.tvServerSpeed);

        activePlaylistChevron =
                rootView.findViewById(com.albevo.wavetvplayer.R.id.ivActivePlaylistChevron);

        activeProfileSelector =
                rootView.findViewById(com.albevo.wavetvplayer.R.id.layoutActivePlaylistSelector);

        infosCard = rootView.findViewById(com.albevo.wavetvplayer.R.id.cardInfos);
        statsCard = rootView.findViewById(com.albevo.wavetvplayer.R.id.cardStats);
        serverInfoCard = rootView.findViewById(com.albevo.wavetvplayer.R.id.cardServerInfo);

        statusText = null;
        ImageView subStatusIcon = rootView.findViewById(com.albevo.wavetvplayer.R.id.ivSubscriptionStatus);
        subscriptionTypeText = rootView.findViewById(com.albevo.wavetvplayer.R.id.tvAppSubscriptionType);

        // The executor outlives view recreation; a new one is only made when none exists or the
        // previous one was shut down.
        if (executor == null || executor.isShutdown()) {
            executor = Executors.newSingleThreadExecutor();
        }
        mainHandler = new Handler(Looper.getMainLooper());
        Revision selectedUser = currentIdentity();

        // Decides whether the stats area is used at all, based on the playlist currently mapped in
        // the session.
        activeProfileReady = AppUtils.isStalkerPlaylist(
                (PlaylistEntity) SessionManager.getInstance(requireContext()).mappedPlaylistId.getValue());

        // Cached counts are applied before the reload check so matching data appears immediately
        // without waiting for a query.
        applyCachedStats(selectedUser);

        if (shouldReloadStats(selectedUser)) {
            loadStats();
        }

        //  l’état du switch

        SharedPreferences prefs = requireContext().getSharedPreferences(
                "IPTVPrefs",
                android.content.Context.MODE_PRIVATE);

        // Both switches default to on when the preference has never been written.
        switchAutoUpdate.setChecked(prefs.getBoolean("auto_update", true));
        switchKeepFavorites.setChecked(prefs.getBoolean("keep_favorites", true));

        refreshCheckboxes();

        //  une seule fois
        if (!prefs.contains("first_run")) {

            // First launch only: the defaults and the first_run marker are written in one editor
            // commit, so the block runs once per install.
            SharedPreferences.Editor e =
                    prefs.edit();

            e.putBoolean(
                    "auto_update",
                    true
            );
            e.putBoolean(
                    "keep_favorites",
                    true
            );

            e.putBoolean(
                    "first_run",
                    true
            );

            e.apply();

            // The global update setting is also written for the active playlist on first launch.
            new PlaylistContentPolicy(
                    requireContext()
            ).saveGlobalUpdate(
                    SessionManager
                            .getInstance(requireContext())
                            .getActivePlaylistId()
            );

            //   premier lancement
            getString(com.albevo.wavetvplayer.R.string.text_premier_demarrage_parametres_par_defaut_enregistres);
        }

        requireContext().getSharedPreferences(
                "IPTVPrefs",
                android.content.Context.MODE_PRIVATE
        );

        refreshCheckboxes();

        // With the stats area disabled, expiry is still shown from cache or as loading; otherwise
        // cached expiry is preferred over a new request.
        if (activeProfileReady) {
            clearWidgets();

            if (hasCachedExpiry(selectedUser)) {
                showExpiryInfo();
            } else {
                showLoadingExpiry();
            }
        } else if (hasCachedExpiry(selectedUser)) {
            showExpiryInfo();
        } else {
            //  la playlist parente
            SettingsActivity activity = (SettingsActivity) getActivity();

            // The activity's pending client is copied so refreshAll can reload expiry later
            // without the activity.
            if (activity != null && activity.pendingPlaylist != null) {
                pendingPlaylist = activity.pendingPlaylist;

                loadExpiry(pendingPlaylist);
            } else {
                showLoadingExpiry();
            }
        }

        loadServerSpeed();

        // The observer index selects which reaction PlaylistObserver runs; 0 is used for changes
        // to the mapped playlist.
        if (isAdded()) {
            SessionManager.getInstance(requireContext()).mappedPlaylistId
                    .observe(getViewLifecycleOwner(), new PlaylistObserver(this, 0));
        }

        // The four stat tiles get the themed card background.
        if (rootView != null) {

            View stats = rootView.findViewById(
                    com.albevo.wavetvplayer.R.id.statsFilms
            );

            View stats2 = rootView.findViewById(
                    com.albevo.wavetvplayer.R.id.statsChannels
            );

            View stats3 = rootView.findViewById(
                    com.albevo.wavetvplayer.R.id.statsSeries
            );

            View stats4 = rootView.findViewById(
                    com.albevo.wavetvplayer.R.id.statsEPG
            );

            ThemeUtils.applyCardBackground(stats);
            ThemeUtils.applyCardBackground(stats2);
            ThemeUtils.applyCardBackground(stats3);
            ThemeUtils.applyCardBackground(stats4);
        }

        // One listener class serves all buttons and rows; the index passed with it selects the
        // action.
        if (btnUpdateContent != null) {
            btnUpdateContent.setOnClickListener(new PlaylistGeneralClickListener(this, 0));
        }

        if (btnStopUpdate != null) {
            btnStopUpdate.setOnClickListener(new PlaylistGeneralClickListener(this, 1));
        }
        if (btnUpdateReport != null) {
            btnUpdateReport.setOnClickListener(new PlaylistGeneralClickListener(this, 2));
        }

        if (activeProfileSelector != null) {

            activeProfileSelector.setOnClickListener(
                    new PlaylistGeneralClickListener(this, 3)
            );
        }

        if (switchAutoUpdate != null) {
            switchAutoUpdate.setOnCheckedChangeListener(new PlaylistGeneralSwitchListener(this, 0));
        }

        if (switchKeepFavorites != null) {
            switchKeepFavorites.setOnCheckedChangeListener(new PlaylistGeneralSwitchListener(this, 1));
        }

        // A single listener instance, index 2, is shared by all four content-type checkboxes.
        PlaylistGeneralSwitchListener cl = new PlaylistGeneralSwitchListener(this, 2);

        if (cbAutoUpdateFilms != null) {
            cbAutoUpdateFilms.setOnCheckedChangeListener(cl);
        }

        if (cbAutoUpdateSeries != null) {
            cbAutoUpdateSeries.setOnCheckedChangeListener(cl);

        }

        if (cbAutoUpdateChannels != null) {
            cbAutoUpdateChannels.setOnCheckedChangeListener(cl);

        }

        if (cbAutoUpdateEPG != null) {
            cbAutoUpdateEPG.setOnCheckedChangeListener(cl);
        }

        // heure

        if (rootView.findViewById(com.albevo.wavetvplayer.R.id.layoutAutoUpdateTime) != null
                && autoUpdateTimeText != null) {

            View autoUpdateRow = rootView.findViewById(com.albevo.wavetvplayer.R.id.layoutAutoUpdateTime);

            if (autoUpdateRow != null) {
                autoUpdateRow.setOnClickListener(new PlaylistGeneralClickListener(this, 4));

                if (autoUpdateTimeText != null) {
                    autoUpdateTimeText.setOnClickListener(new PlaylistGeneralClickListener(this, 5));
                }
            }
        }

        // Update state is synced after listeners are attached so the buttons reflect an update
        // already running in the background.
        syncUpdatingState();

        autoUpdateTimeText = rootView.findViewById(com.albevo.wavetvplayer.R.id.tvAutoUpdateTime);
        android.content.SharedPreferences pt =
                requireContext().getSharedPreferences(
                        "IPTVPrefs",
                        Context.MODE_PRIVATE);

        int hour = pt.getInt("auto_update_hour", 4);
        int minute = pt.getInt("auto_update_minute", 0);

        // Formatted without an explicit locale, so the default locale applies.
        autoUpdateTimeText.setText(String.format(
                getString(com.albevo.wavetvplayer.R.string.text_02d02d),
                hour,
                minute));

        // A view holds a single click listener, so this replaces the one set on the time text
        // further up.
        autoUpdateTimeText.setOnClickListener(
                new TimePickerClickListener(this, pt, hour, minute));
        // The connection test runs on the mapped playlist, or on null, which shows the
        // not-configured state, when the fragment is not added.
        PlaylistEntity currentPlaylistForTest = null;

        if (isAdded()) {
            currentPlaylistForTest = (PlaylistEntity) SessionManager
                    .getInstance(requireContext())
                    .mappedPlaylistId
                    .getValue();
        }

        runConnectionTest(currentPlaylistForTest);

        // Both static flags are cleared at the end of view creation, so later loadStats and
        // loadExpiry calls are not blocked by a flag left from before.
        isLoadingStats = false;
        isLoadingExpiry = false;

        return rootView;

    }

    /**
     * Bumps all three request generations so any in-flight result is rejected, removes queued
     * handler work, and nulls rootView so root identity checks fail for older views.
     */
    @Override
    public final void onDestroyView() {
        cancelPendingTask();
        expiryRequestCounter++;
        testRequestKey++;
        if (retryHandler != null && retryRunnable != null) retryHandler.removeCallbacks(retryRunnable);
        if (expiryHandler != null && expiryRunnable != null)
            expiryHandler.removeCallbacks(expiryRunnable);
        retryRunnable = null;
        retryHandler = null;
        expiryRunnable = null;
        expiryHandler = null;
        rootView = null;
        super.onDestroyView();
    }

    /**
     * shutdown lets queued tasks finish but rejects new ones, which the callers'
     * RejectedExecutionException handlers absorb; removeCallbacksAndMessages with null clears
     * everything queued on the main handler.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (executor != null && !executor.isShutdown()) {
            executor.shutdown();
        }
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Shows the app subscription tier. Premium state is resolved first and null shows the loading
     * text. The active offer alias comes from preferences or is derived from the stored offer
     * token; the tier is then mapped to a label, with a premium prefix for monthly and yearly.
     */
    public final void showSubscriptionType(Boolean isPremium) {
        if (!isAdded()) return;
        if (subscriptionTypeText == null) return;

        isPremium = resolvePremium(isPremium);
        if (isPremium == null) {
            subscriptionTypeText.setText(getString(com.albevo.wavetvplayer.R.string.ui_chargement));
            subscriptionTypeText.setVisibility(View.VISIBLE);

            return;
        }

        String accessTier = null;
        if (premiumManager != null) {
            String tier = premiumManager.getAccessTier();
            String sku = (String) premiumManager.subscriptionSkuAlias.getValue();
            SharedPreferences offerPrefs = premiumManager.prefs;
            String offerAlias = offerPrefs.getString("activeOfferId", null);

            // With no stored alias, the stored offer token is looked up in the product details the
            // manager holds.
            if (TextUtils.isEmpty(offerAlias)) {
                String offerToken = offerPrefs.getString("activeOfferToken", null);

                // Resolve the alias of the active offer from its token in the monthly product
                resolveOffer:
                {
                    // Labelled block: each successful match breaks out with the alias set, while
                    // falling through to the end sets it to null.
                    if (!TextUtils.isEmpty(offerToken)) {
                        List<ProductDetails> products = (List<ProductDetails>) premiumManager.freeTrialStatus.getValue();
                        if (products != null && !products.isEmpty()) {
                            for (ProductDetails product : products) {
                                // Only the monthly product id compared here is searched, and only
                                // when it lists subscription offers.
                                if (!"wave_iptv_monthly_25".equals(product.getProductId())
                                        || product.getSubscriptionOfferDetails() == null
                                        || product.getSubscriptionOfferDetails().isEmpty()) {
                                    continue;
                                }
                                for (ProductDetails.SubscriptionOfferDetails offer : product.getSubscriptionOfferDetails()) {
                                    // The offer is identified by an exact token match.
                                    if (!offerToken.equals(offer.getOfferToken())) {
                                        continue;
                                    }
                                    // Alias resolution tries the offer id first, then each offer
                                    // tag, then the first pricing phase.
                                    offerAlias = PremiumManager.resolveOfferAlias(offer.getOfferId());
                                    if (!TextUtils.isEmpty(offerAlias)) {
                                        break resolveOffer;
                                    }
                                    if (offer.getOfferTags() != null) {
                                        for (String tag : offer.getOfferTags()) {
                                            offerAlias = PremiumManager.resolveOfferAlias(tag);
                                            if (!TextUtils.isEmpty(offerAlias)) {
                                                break resolveOffer;
                                            }
                                        }
                                    }
                                    if (offer.getPricingPhases() != null
                                            && offer.getPricingPhases().getPricingPhaseList() != null
                                            && !offer.getPricingPhases().getPricingPhaseList().isEmpty()) {
                                        ProductDetails.PricingPhase phase = offer.getPricingPhases()
                                                .getPricingPhaseList().get(0);
                                        String billingPeriod = phase.getBillingPeriod();
                                        // A free first phase is classified by its ISO 8601 billing
                                        // period: a 7-day or 1-week period maps to the alias
                                        // "yearly", a 3-day period maps to "finabo".
                                        if (phase.getPriceAmountMicros() == 0L && billingPeriod != null) {
                                            if (billingPeriod.contains("P7D") || billingPeriod.contains("P1W")) {
                                                offerAlias = "yearly";
                                                break resolveOffer;
                                            }
                                            if (billingPeriod.contains("P3D")) {
                                                offerAlias = "finabo";
                                                break resolveOffer;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    offerAlias = null;
                }

                // A resolved alias is saved as activeOfferId so later calls skip the product scan.
                if (!TextUtils.isEmpty(offerAlias)) {
                    offerPrefs.edit().putString("activeOfferId", offerAlias).apply();
                } else {
                    offerAlias = null;
                }
            }

            // The tier is ignored only when the SKU is that monthly product, no offer alias was
            // found and the tier is "monthly"; example: sku monthly, alias null, tier "monthly"
            // leaves accessTier null, so the label falls back to premium or free.
            if (!"wave_iptv_monthly_25".equals(sku) || !TextUtils.isEmpty(offerAlias) || !"monthly".equals(tier)) {
                accessTier = tier;
            }
        }

        // Free is the default label, kept for the "free" tier and for non-premium users with an
        // unknown or missing tier.
        int textRes = com.albevo.wavetvplayer.R.string.ui_type_abonnement_gratuit;

        if (accessTier != null && !accessTier.isEmpty()) {
            switch (accessTier) {
                case "free_trial":
                    textRes = com.albevo.wavetvplayer.R.string.ui_essai_gratuit;
                    break;
                case "monthly":
                    textRes = com.albevo.wavetvplayer.R.string.ui_type_abonnement_mensuel;
                    break;
                case "yearly":
                    textRes = com.albevo.wavetvplayer.R.string.ui_type_abonnement_annuel;
                    break;
                case "lifetime":
                    textRes = com.albevo.wavetvplayer.R.string.ui_type_abonnement_lifetime;
                    break;
                case "free":
                    break;
                // Unrecognised tiers show the generic premium label when premium is active.
                default:
                    if (isPremium) {
                        textRes = com.albevo.wavetvplayer.R.string.ui_type_abonnement_premium;
                    }
                    break;
            }
        } else if (isPremium) {
            textRes = com.albevo.wavetvplayer.R.string.ui_type_abonnement_premium;
        }

        String label = getString(textRes);

        // Monthly and yearly labels are built with the premium label, a dash separator and the
        // tier label when premium is active.
        if (Boolean.TRUE.equals(isPremium)
                && !TextUtils.isEmpty(accessTier)
                && ("monthly".equals(accessTier) || "yearly".equals(accessTier))) {
            label = androidx.media3.exoplayer.hls.InflateAndConcat.concat(
                    getString(com.albevo.wavetvplayer.R.string.ui_type_abonnement_premium),
                    " - ",
                    label);
        }

        subscriptionTypeText.setText(label);
        subscriptionTypeText.setVisibility(View.VISIBLE);

    }

    /**
     * Updates the status line and tier text together. A trial tier takes precedence over premium,
     * a failing tier lookup counts as no trial, and an unresolved premium state shows the loading
     * text in both places.
     */
    public final void updateSubscriptionUi(Boolean isPremium) {
        if (!isAdded()) return;

        isPremium = resolvePremium(isPremium);
        if (isPremium == null) {
            setSubscriptionLabel(getString(com.albevo.wavetvplayer.R.string.ui_chargement));
            showSubscriptionType(isPremium);

            return;
        }

        boolean isTrial = false;
        try {
            if (premiumManager != null) {
                isTrial = "free_trial".equals(premiumManager.getAccessTier());
            }
        } catch (Exception ignored) {
            isTrial = false;
        }

        String label;
        if (isTrial) {
            label = getString(com.albevo.wavetvplayer.R.string.ui_essai_gratuit);
        } else if (isPremium) {
            label = getString(com.albevo.wavetvplayer.R.string.ui_formule_premium);
        } else {
            label = getString(com.albevo.wavetvplayer.R.string.ui_formule_gratuite);
        }

        setSubscriptionLabel(label);
        showSubscriptionType(isPremium);

    }

    /**
     * Registers the status receiver for update status and completion broadcasts, restores cached
     * expiry and update state, reloads stats unless an update is running, and reposts the retry
     * and expiry runnables.
     */
    @Override
    public final void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.albevo.wave_iptv.UPDATE_STATUS");
        filter.addAction("com.albevo.wave_iptv.UPDATE_COMPLETE");

        // The receiver flag argument exists from API 33; older versions use the two-argument form.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            requireContext().registerReceiver(updateStatusReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            requireContext().registerReceiver(updateStatusReceiver, filter);
        }
        SharedPreferences prefs = requireContext().getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE);
        if (prefs.getBoolean("is_updating", false)) {
            int savedProgress = prefs.getInt("last_update_progress", 0);
            String savedStatus = prefs.getString("last_update_status", "");
            saveUpdateProgress(savedProgress, savedStatus);
        }

        // showExpiryInfo still checks the cached ids against the active identity itself.
        if (cachedExpirationDateStr != null && cachedExpirationDate > 0) {
            showExpiryInfo();
        }
        syncUpdatingState();

        // While the update view model reports a running update, the tiles show their plain titles
        // with the spinner instead of counts, and no stats query is started.
        if (updateViewModel != null &&
                updateViewModel.getStateFlow().getValue() != null &&
                ((UpdateState) updateViewModel.getStateFlow().getValue()).isRunning()) {

            if (statsProgress != null) statsProgress.setVisibility(View.VISIBLE);

            if (filmsCount != null) filmsCount.setText(getString(com.albevo.wavetvplayer.R.string.btn_films));
            if (seriesCount != null) seriesCount.setText(getString(com.albevo.wavetvplayer.R.string.btn_sries));
            if (channelsCount != null)
                channelsCount.setText(getString(com.albevo.wavetvplayer.R.string.btn_chanes_tv));
            if (epgCount != null) epgCount.setText(getString(com.albevo.wavetvplayer.R.string.btn_programmes_tv));
        } else {
            loadStats();
        }

        // Removing before posting keeps at most one copy of each runnable queued.
        if (retryHandler != null && retryRunnable != null) {
            retryHandler.removeCallbacks(retryRunnable);
            retryHandler.post(retryRunnable);
        }

        if (expiryHandler == null) {
            expiryHandler = new Handler(Looper.getMainLooper());
        }

        if (expiryRunnable == null) {
            expiryRunnable = new GroupThemeInfo(this);
        }

        expiryHandler.removeCallbacks(expiryRunnable);
        expiryHandler.post(expiryRunnable);
    }

    /**
     * Mirrors onResume: cancels stats work, removes queued runnables and unregisters the receiver;
     * unregisterReceiver throws IllegalArgumentException if the receiver was not registered, which
     * is ignored.
     */
    @Override
    public final void onPause() {
        super.onPause();
        cancelPendingTask();
        if (retryHandler != null && retryRunnable != null) retryHandler.removeCallbacks(retryRunnable);
        if (expiryHandler != null && expiryRunnable != null)
            expiryHandler.removeCallbacks(expiryRunnable);
        try {
            requireContext().unregisterReceiver(updateStatusReceiver);
        } catch (IllegalArgumentException ignored) {
        }
    }

    /**
     * View models come from the activity's provider, so this fragment shares their instances with
     * the activity; playlist, switching and status changes reach PlaylistObserver with indexes 1
     * to 3.
     */
    @Override
    public final void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        updateViewModel = new ViewModelProvider(requireActivity())
                .get(UpdateViewModel.class);

        switcherViewModel = new ViewModelProvider(requireActivity())
                .get(JaldaVikViewModel.class);

        if (isAdded()) {

            if (switcherViewModel != null) {

                switcherViewModel.playlistLiveData
                        .observe(getViewLifecycleOwner(),
                                new PlaylistObserver(this, 1));

                switcherViewModel.switchingLiveData
                        .observe(getViewLifecycleOwner(),
                                new PlaylistObserver(this, 2));

                switcherViewModel.statusLiveData
                        .observe(getViewLifecycleOwner(),
                                new PlaylistObserver(this, 3));
            }
        }

        // Created here so onResume, which follows view creation, finds the retry handler and
        // runnable ready to post.
        retryHandler = new Handler(Looper.getMainLooper());

        retryRunnable = new TaskDispatcher(this, 7);

        if (!isAdded()) return;

        // If the premium manager cannot be obtained, both subscription fields show an unknown
        // state and no premium observers are attached.
        try {
            premiumManager = PremiumManager.getInstance(requireContext());
        } catch (Exception e) {
            if (subscriptionTypeText != null) {
                subscriptionTypeText.setText(getString(com.albevo.wavetvplayer.R.string.ui_type_abonnement_inconnu));
            }
            setSubscriptionLabel(getString(com.albevo.wavetvplayer.R.string.ui_statut_inconnu));

            return;
        }

        if (premiumManager == null) {
            if (subscriptionTypeText != null) {
                subscriptionTypeText.setText(getString(com.albevo.wavetvplayer.R.string.ui_type_abonnement_inconnu));
            }

            setSubscriptionLabel(getString(com.albevo.wavetvplayer.R.string.ui_statut_inconnu));

            return;
        }

        // Premium status and SKU changes redraw the subscription area through PlaylistObserver
        // indexes 4 and 5, tied to the view lifecycle.
        premiumManager.premiumStatusAlias.observe(
                getViewLifecycleOwner(),
                new PlaylistObserver(this, 4)
        );

        premiumManager.subscriptionSkuAlias.observe(
                getViewLifecycleOwner(),
                new PlaylistObserver(this, 5)
        );
        // Initial render from the manager's current value, before any observer change arrives.
        Boolean isPremium = resolvePremium((Boolean) premiumManager.premiumStatusAlias.getValue());
        updateSubscriptionUi(isPremium);

        showSubscriptionType(isPremium);
    }
}
