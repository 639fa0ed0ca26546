/*
 * Holds a type code and four untyped arguments, and run() casts those arguments by the code and
 * does one of fifteen unrelated jobs. The jobs include films and trailer feedback, settings backup
 * and user steps, resume-episode selection, splash start-up routing, player text, watchlist
 * errors, scheduler rescheduling, outbox and snapshot persistence, a layout action dialog, and a
 * watchlist action item refresh. Each case reads only the arguments it needs. Several cases finish
 * by handing work to the UI thread, a handler or an async task instead of completing it inline.
 */
package app.epg3;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.TextView;

import account.IdPair;
import account.ParentalLockManager;
import account.SessionManager;
import activity.windowtracker.BackupParserFactory;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.impl.WorkDatabase;
import app.core.StringUtils;
import app.dao.SyncApiException;
import app.dao.SyncManager;
import app.database.dao.MultiCallback;
import androidx.work.impl.model.WorkGenerationalId;
import app.privavia.sync.LookupResult;
import app.privavia.sync.PrivaViaOutboxWorker;
import app.privavia.sync.PrivaViaRepository;
import app.privavia.sync.SyncReporter;
import app.onboarding.callbacks.LatencyCache;
import app.settings.SettingsBackup;
import app.sync3.EntitlementClient;
import app.sync3.PlaylistLinkStore;
import app.sync3.PlaylistSyncUtils;
import app.sync3.RemoteQueryTask;
import app.ui.ContentType;
import app.ui.HiddenSportsEntry;
import app.ui.MediaItem2;
import app.ui.StreamKey;
import ui.DialogUtils;
import app.ui2.EpgOptionsActionItem;
import app.util.AppUtils;
import app.wave.util.WaveUtils;
import androidx.work.impl.Scheduler;
import androidx.work.impl.Schedulers;
import com.google.android.gms.tasks.Tasks;
import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.BaseActivity;
import com.albevo.wave_iptv.EpisodeEntity;
import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.MyWaveFragment;
import com.albevo.wave_iptv.PreferencesFragment;
import com.albevo.wave_iptv.SerieDetailsActivity;
import com.albevo.wave_iptv.SerieEntity;
import com.albevo.wave_iptv.SplashActivity;
import com.albevo.wave_iptv.VideoPlayerActivity;
import com.albevo.wave_iptv.entity.EpisodeProgressEntity;
import com.albevo.wave_iptv.entity.UserEntity;
import com.albevo.wave_iptv.privavia.persistence.PrivaViaDao;
import com.albevo.wave_iptv.privavia.persistence.PrivaViaOutboxEntity;
import com.albevo.wave_iptv.privavia.persistence.PrivaViaSnapshotEntity;
import com.albevo.wave_iptv.privavia.ui.PrivaViaLayoutDialogFragment;
import com.albevo.wavetvplayer.R;
import androidx.appcompat.app.AlertDialog;
import nortador.Monitor;
import nortador.Span;
import playlistui.ViewFader;
import app.sports.SportsSettingsClickListener;
import entitlement.TrialManager;
import androidx.work.Configuration;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicInteger;
import app.core.PlaylistUtils;

public final class DispatchTask implements Runnable {
    /**
     * Picks the branch in run(). Codes 0 to 13 each have a case, and every other value falls to
     * the default branch. That branch treats the arguments as a RecyclerView, a one-element
     * TrialManager array, a list of action items and a Context.
     */
    public final int taskType;
    /**
     * The four arguments are untyped, and each case casts them to what it needs. A caller that
     * pairs a type code with the wrong argument types gets a ClassCastException when the task
     * runs, not when it is built.
     */
    public final Object firstArg;
    public final Object secondArg;
    public final Object thirdArg;
    public final Object fourthArg;

    /**
     * Stores the arguments in the order given; the two other constructors fill the same fields
     * from other parameter orders.
     */
    public DispatchTask(int taskType, Object firstArg, Object secondArg, Object thirdArg, Object fourthArg) {
        this.taskType = taskType;
        this.firstArg = firstArg;
        this.secondArg = secondArg;
        this.thirdArg = thirdArg;
        this.fourthArg = fourthArg;
    }

    @Override
    public void run() {
        switch (this.taskType) {
            case 0:
                FilmsActivity filmsActivity = (FilmsActivity) this.firstArg;
                Boolean added = (Boolean) this.secondArg;
                String groupName = (String) this.thirdArg;
                String filterKey = (String) this.fourthArg;
                DecelerateInterpolator decelerateInterpolator = FilmsActivity.DECELERATE_INTERPOLATOR;
                // A null result means the add failed, true means the item was added, and false
                // means it was already in the group. Only the true branch reloads the filter and
                // the group cache.
                if (added == null) {
                    PlaylistUtils.makeWaveToast(filmsActivity, filmsActivity.getString(R.string.custom_groups_add_to_group_error, groupName), 0).show();
                    return;
                } else if (added.booleanValue()) {
                    filmsActivity.reloadFilter(filterKey, true);
                    PlaylistUtils.makeWaveToast(filmsActivity, filmsActivity.getString(R.string.custom_groups_add_to_group_success, groupName), 0).show();
                    filmsActivity.reloadGroupCache();
                    return;
                } else {
                    PlaylistUtils.makeToast(filmsActivity, (int) R.string.custom_groups_toast_content_exists, 0).show();
                    return;
                }
            case 1:
                MyWaveFragment myWaveFragment = (MyWaveFragment) this.firstArg;
                Throwable trailerError = (Throwable) this.secondArg;
                MediaItem2 mediaItem2 = (MediaItem2) this.fourthArg;
                String videoId = (String) this.thirdArg;
                // An error takes priority over any video id. With an id, a web watch URI and an
                // app-scheme URI are both passed, together with the query built from the title.
                // Without an id, the title becomes a search query, and an empty title or an empty
                // built query ends in the unavailable message.
                if (trailerError != null) {
                    String title = mediaItem2.title;
                    myWaveFragment.showTrailerUnavailable();
                    return;
                } else if (!TextUtils.isEmpty(videoId)) {
                    String title = mediaItem2.title;
                    myWaveFragment.openTrailer(Uri.parse("https://www.youtube.com/watch?v=" + videoId), Uri.parse("vnd.youtube:" + videoId), myWaveFragment.buildTrailerQuery(title));
                    return;
                } else {
                    String title = mediaItem2.title;
                    if (TextUtils.isEmpty(title)) {
                        myWaveFragment.showTrailerUnavailable();
                        return;
                    }
                    String trailerQuery = myWaveFragment.buildTrailerQuery(title);
                    if (TextUtils.isEmpty(trailerQuery)) {
                        myWaveFragment.showTrailerUnavailable();
                        return;
                    }
                    // Uri.encode escapes the query so spaces and reserved characters survive
                    // inside the query parameter. The app-scheme URI is null on this path.
                    myWaveFragment.openTrailer(Uri.parse("https://www.youtube.com/results?search_query=" + Uri.encode(trailerQuery)), null, trailerQuery);
                    return;
                }
            case 2:
                PreferencesFragment preferencesFragment = (PreferencesFragment) this.firstArg;
                BackupParserFactory backupParserFactory = (BackupParserFactory) this.secondArg;
                SettingsBackup settingsBackup = (SettingsBackup) this.thirdArg;
                Uri backupUri = (Uri) this.fourthArg;
                // The selection dialog is only offered when the factory's counter is not 1; when
                // it equals 1 this case does nothing.
                if (((AtomicInteger) backupParserFactory.unused).get() != 1) {
                    preferencesFragment.showBackupSelectionDialog(settingsBackup, new MultiCallback(preferencesFragment, backupUri, settingsBackup, 16));
                }
                return;
            case 3:
                PreferencesFragment preferencesFragment2 = (PreferencesFragment) this.firstArg;
                ArrayList users = (ArrayList) this.secondArg;
                // 0 stands for no user found. It stays 0 when the context is null or no user has a
                // positive id. An exception is swallowed and ends the search with whatever was
                // stored so far.
                long selectedUserId = 0L;
                try {
                    Context context = preferencesFragment2.getContext();
                    if (context != null) {
                        ParentalLockManager parentalLockManager = ParentalLockManager.getInstance(context);
                        // Prefer a PIN-protected user, otherwise fall back to the first valid one
                        Iterator userIterator = users.iterator();
                        while (userIterator.hasNext()) {
                            UserEntity userEntity = (UserEntity) userIterator.next();
                            if (userEntity != null && userEntity.getUserId() > 0 && parentalLockManager.isPinProtected(userEntity.getUserId())) {
                                selectedUserId = userEntity.getUserId();
                                break;
                            }
                        }
                        // Reached only when no PIN-protected user was found; takes the first
                        // non-null user with a positive id in list order. Example: ids [0, 5, 7]
                        // with none protected gives 5.
                        if (selectedUserId == 0L) {
                            Iterator fallbackIterator = users.iterator();
                            while (true) {
                                if (fallbackIterator.hasNext()) {
                                    UserEntity userEntity2 = (UserEntity) fallbackIterator.next();
                                    if (userEntity2 != null && userEntity2.getUserId() > 0) {
                                        selectedUserId = userEntity2.getUserId();
                                        break;
                                    }
                                } else {
                                    break;
                                }
                            }
                        }
                    }
                } catch (Exception ignored) {
                }
                // The chosen id goes to the UI thread together with the user list and both
                // runnables, but only while the fragment is still attached; otherwise the result
                // is dropped.
                if (preferencesFragment2.isAdded()) {
                    preferencesFragment2.requireActivity().runOnUiThread(new app.content.DispatchTask(preferencesFragment2, (Runnable) this.thirdArg, selectedUserId, users, (Runnable) this.fourthArg, 7));
                    return;
                }
                return;
            case 4:
                PreferencesFragment preferencesFragment3 = (PreferencesFragment) this.firstArg;
                // Forwards straight to the fragment with the URI, the backup and the selected set,
                // in that order.
                preferencesFragment3.startBackgroundLoad((Uri) this.secondArg, (SettingsBackup) this.thirdArg, (Set) this.fourthArg);
                return;
            case 5:
                SerieDetailsActivity serieDetailsActivity = (SerieDetailsActivity) this.firstArg;
                Map progressById = (Map) this.secondArg;
                Map episodesById = (Map) this.thirdArg;
                Button button = (Button) this.fourthArg;
                try {
                    progressById.size();
                    EpisodeProgressEntity latestInProgressProgressEntity = null;
                    Date date = null;
                    // Finds the in-progress entry with the latest last-watched time: progress and
                    // duration above zero, not watched, and a non-null time. A strictly later time
                    // is needed to replace the current pick, so on equal times the entry met first
                    // in map iteration wins. For example, times 10, 30, 30 keep the first 30.
                    for (Object progressEntry : progressById.entrySet()) {
                        EpisodeProgressEntity episodeProgressEntity = (EpisodeProgressEntity) ((Map.Entry) progressEntry).getValue();
                        if (episodeProgressEntity != null && episodeProgressEntity.getProgress() > 0 && !episodeProgressEntity.isWatched() && episodeProgressEntity.getDuration() > 0 && episodeProgressEntity.getLastWatchedDate() != null) {
                            episodeProgressEntity.getEpisodeId();
                            episodeProgressEntity.getProgress();
                            Objects.toString(episodeProgressEntity.getLastWatchedDate());
                            if (date == null || episodeProgressEntity.getLastWatchedDate().after(date)) {
                                date = episodeProgressEntity.getLastWatchedDate();
                                episodeProgressEntity.getEpisodeId();
                                latestInProgressProgressEntity = episodeProgressEntity;
                            }
                        } else if (episodeProgressEntity != null) {
                            episodeProgressEntity.getEpisodeId();
                            episodeProgressEntity.getProgress();
                            episodeProgressEntity.isWatched();
                            episodeProgressEntity.getDuration();
                            Objects.toString(episodeProgressEntity.getLastWatchedDate());
                        }
                    }
                    // resumeFound is true only when the chosen entry maps to an episode in
                    // episodesById. If that episode is missing, the code falls back to
                    // pickNextEpisode and then to the first episode, and the flag stays false.
                    EpisodeEntity episodeEntity = latestInProgressProgressEntity != null ? SerieDetailsActivity.findEpisodeById(latestInProgressProgressEntity.getEpisodeId(), episodesById) : null;
                    boolean resumeFound = episodeEntity != null;
                    if (!resumeFound) {
                        EpisodeEntity nextEpisode = serieDetailsActivity.pickNextEpisode(episodesById, progressById);
                        episodeEntity = nextEpisode != null ? nextEpisode : SerieDetailsActivity.firstEpisode(episodesById);
                    }
                    // The button update runs on the UI thread with the chosen episode, which is
                    // still null if every lookup returned null. Any exception instead posts the
                    // error task for the same button.
                    serieDetailsActivity.runOnUiThread(new com.google.firebase.crashlytics.internal.common.DispatchRunnable(6, serieDetailsActivity, button, episodeEntity, resumeFound));
                    return;
                } catch (Exception exception) {
                    serieDetailsActivity.runOnUiThread(new SerieUpdateTask(serieDetailsActivity, button, 7));
                    return;
                }
            case 6:
                SplashActivity splashActivity = (SplashActivity) this.firstArg;
                Boolean initResult = (Boolean) this.secondArg;
                Span span = (Span) this.thirdArg;
                Throwable initError = (Throwable) this.fourthArg;
                int initialState = SplashActivity.LAUNCH_MODE_UNKNOWN;
                // The span is ended before any branch, so every path, early returns included,
                // closes it.
                span.end();
                boolean initSucceeded = initError == null && Boolean.TRUE.equals(initResult);
                Monitor.recordCurrent();
                // An init error goes straight to the session load with its own reason; the result
                // flag is not consulted on that path.
                if (initError != null) {
                    splashActivity.loadSessionAsync("init_exception");
                    return;
                }
                boolean succeeded = Boolean.TRUE.equals(initResult);
                Monitor.recordCurrent();
                if (splashActivity.sessionStore == null) {
                    splashActivity.sessionStore = SessionManager.getInstance(splashActivity.getApplicationContext());
                }
                IdPair sessionSnapshot = splashActivity.getSessionSnapshot();
                // With both ids present, the retry counter goes back to 0, the session is
                // refreshed and the sync state reset, and then the code waits on the cloud gate.
                // Every later branch handles a missing session.
                if (sessionSnapshot.hasBothIds()) {
                    splashActivity.retryCounter.set(0);
                    splashActivity.refreshSession();
                    splashActivity.resetSyncState(sessionSnapshot);
                    splashActivity.waitForCloudGate(new SplashTask(splashActivity, 2));
                    return;
                } else if (!splashActivity.fallbackDone.get()) {
                    if (splashActivity.navigationLocked.get() || splashActivity.isFinishing()) {
                        return;
                    }
                    // Without a network the fallback is skipped but not marked done, so a later
                    // run can still try it. A failed signature check instead marks it done for
                    // good.
                    if (!splashActivity.isNetworkConnected()) {
                        splashActivity.loadSessionAsync("fast_check_missing_session");
                        return;
                    } else if (!AppUtils.isAppSignatureValid(splashActivity.getApplicationContext())) {
                        splashActivity.fallbackDone.set(true);
                        splashActivity.loadSessionAsync("fast_check_missing_session");
                        return;
                    } else if (!splashActivity.fallbackPending.compareAndSet(false, true)) {
                        return;
                    } else {
                        PlaylistLinkStore playlistLinkStore = new PlaylistLinkStore(splashActivity.getApplicationContext(), 1);
                        // A failed restore clears the pending flag and marks the fallback done
                        // before loading the session, so neither a stuck pending flag nor a repeat
                        // attempt remains.
                        if (!PlaylistSyncUtils.finishPendingRestore(splashActivity.getApplicationContext())) {
                            splashActivity.fallbackPending.set(false);
                            splashActivity.fallbackDone.set(true);
                            splashActivity.loadSessionAsync("fast_check_missing_session");
                            return;
                        }
                        ViewFader jobState = playlistLinkStore.getJobState();
                        // When the link store already holds a job state, that state is checked
                        // through checkRemoteAck and no new query is sent.
                        if (jobState != null) {
                            splashActivity.checkRemoteAck(jobState, playlistLinkStore);
                            return;
                        }
                        // The normalized saved address becomes the lookup code. If it is empty,
                        // the pending flag is cleared but fallbackDone stays false.
                        String storedCode = StringUtils.normalizeMacAddress(StringUtils.getSavedMacAddress(splashActivity.getApplicationContext()));
                        if (TextUtils.isEmpty(storedCode)) {
                            splashActivity.fallbackPending.set(false);
                            splashActivity.loadSessionAsync("fast_check_missing_session");
                            return;
                        }
                        if (!TextUtils.isEmpty(storedCode) && storedCode.length() >= 17) {
                            storedCode.substring(0, 5);
                            storedCode.substring(15, 17);
                        }
                        EntitlementClient ackClient = splashActivity.getAckClient();
                        ackClient.getClass();
                        // The query runs on the client's executor. Success continues in the
                        // callback with the code and the link store, and failure goes to the
                        // splash failure listener. fallbackPending is still true when this method
                        // returns on this path.
                        Tasks.call(EntitlementClient.executor, new RemoteQueryTask(ackClient, storedCode, 2)).addOnSuccessListener(new MultiCallback(splashActivity, storedCode, playlistLinkStore, 18)).addOnFailureListener(new SplashFailureListener(splashActivity, 0));
                        return;
                    }
                } else {
                    splashActivity.loadSessionAsync("fast_check_missing_session");
                    return;
                }
            case 7:
                VideoPlayerActivity videoPlayerActivity = (VideoPlayerActivity) this.firstArg;
                TextView textView = (TextView) this.secondArg;
                String serieName = (String) this.thirdArg;
                String fallbackText = (String) this.fourthArg;
                ExecutorService executorService = VideoPlayerActivity.backgroundExecutor;
                try {
                    // The synopsis (genre, the description column) replaces the fallback text only
                    // when the series is found and its synopsis is neither null nor empty. Any
                    // exception also shows the fallback.
                    AppDatabase appDatabase = AppDatabase.getInstance(videoPlayerActivity.getApplicationContext());
                    // With no current episode, both the series id and the playlist id passed to
                    // findSerie are null.
                    EpisodeEntity currentEpisode = videoPlayerActivity.currentEpisode;
                    Long seriesId = currentEpisode != null ? currentEpisode.seriesId : null;
                    Long playlistId = currentEpisode != null ? currentEpisode.playlistId : null;
                    SerieEntity foundSerie = videoPlayerActivity.findSerie(appDatabase, serieName, seriesId, playlistId);
                    String displayText = fallbackText;
                    if (foundSerie != null) {
                        String genre = foundSerie.genre;
                        displayText = fallbackText;
                        if (genre != null) {
                            displayText = fallbackText;
                            if (!genre.isEmpty()) {
                                displayText = foundSerie.genre;
                            }
                        }
                    }
                    // The text is posted through postIfAlive, with updater type 0 on the normal
                    // path and 1 when an exception was caught.
                    videoPlayerActivity.postIfAlive(new PlayerTextUpdater(videoPlayerActivity, displayText, textView, 0));
                    return;
                } catch (Exception exception) {
                    videoPlayerActivity.postIfAlive(new PlayerTextUpdater(videoPlayerActivity, fallbackText, textView, 1));
                    return;
                }
            case 8:
                WatchlistController watchlistController = (WatchlistController) this.firstArg;
                SyncManager syncManager = (SyncManager) this.secondArg;
                StreamKey streamKey = (StreamKey) this.thirdArg;
                Throwable watchlistError = (Throwable) this.fourthArg;
                Context toastContext = (Context) watchlistController.context;
                // The error toast appears only when the helper's check on the context, lifecycle
                // owner, sync manager and key returns true; otherwise the failure passes silently.
                // The message resource is chosen from the error code taken from the throwable.
                if (androidx.leanback.widget.GeneralHelpers.Companion.isActiveAccount(toastContext, (androidx.lifecycle.LifecycleOwner) watchlistController.onClear, syncManager, streamKey)) {
                    PlaylistUtils.makeWaveToast(toastContext, toastContext.getString(com.bumptech.glide.d_2.getErrorMessageRes(SyncApiException.errorCodeOf(watchlistError))), 0).show();
                    return;
                }
                return;
            case 9:
                List schedulers = (List) this.firstArg;
                WorkGenerationalId cacheKey = (WorkGenerationalId) this.secondArg;
                Configuration workConfig = (Configuration) this.thirdArg;
                WorkDatabase workDatabase = (WorkDatabase) this.fourthArg;
                // Cancelling the work spec id in every scheduler comes first. Schedulers.schedule
                // is then called once with the same list, configuration and database.
                Iterator schedulerIterator = schedulers.iterator();
                while (schedulerIterator.hasNext()) {
                    ((Scheduler) schedulerIterator.next()).cancel(cacheKey.getWorkSpecId());
                }
                Schedulers.schedule(workConfig, workDatabase, schedulers);
                return;
            case 10:
                PrivaViaOutboxWorker privaViaOutboxWorker = (PrivaViaOutboxWorker) this.firstArg;
                LatencyCache latencyCache = (LatencyCache) this.secondArg;
                PrivaViaOutboxEntity privaViaOutboxEntity = (PrivaViaOutboxEntity) this.thirdArg;
                boolean[] inFlightFlag = (boolean[]) this.fourthArg;
                PrivaViaRepository privaViaRepository = privaViaOutboxWorker.client;
                PrivaViaDao privaViaDao = privaViaRepository.getDao();
                // The entry is looked up again by the cache's two size fields, its store and the
                // query. If the entry is gone or its binding id differs from this task's entity,
                // nothing is marked. Otherwise the row is updated with its current attempt count,
                // 0L, true and the "action_in_flight" reason.
                PrivaViaOutboxEntity findOutboxEntry = privaViaDao.findOutboxEntry(latencyCache.maxSize, latencyCache.currentSize, (String) latencyCache.store, privaViaOutboxEntity.query);
                if (findOutboxEntry == null || findOutboxEntry.bindingId != privaViaOutboxEntity.bindingId) {
                    return;
                }
                // inFlightFlag is a one-element array, so setting its slot is visible to whoever
                // passed the array in.
                inFlightFlag[0] = true;
                privaViaRepository.getDao().updateOutboxRetry(latencyCache.maxSize, (String) latencyCache.store, latencyCache.currentSize, privaViaOutboxEntity.query, privaViaOutboxEntity.bindingId, privaViaOutboxEntity.attempts, 0L, true, "action_in_flight");
                return;
            case 11:
                PrivaViaOutboxWorker privaViaOutboxWorker2 = (PrivaViaOutboxWorker) this.firstArg;
                LatencyCache latencyCache2 = (LatencyCache) this.secondArg;
                PrivaViaOutboxEntity privaViaOutboxEntity2 = (PrivaViaOutboxEntity) this.fourthArg;
                String outcome = (String) this.thirdArg;
                // An outcome equal to "already_present" is reported with that status; any other
                // outcome, null included, is reported as "server_confirmed". The attempt update
                // always follows the report.
                PrivaViaRepository privaViaRepository2 = privaViaOutboxWorker2.client;
                ((SyncReporter) privaViaRepository2.queueRecorder).reportOutcome(latencyCache2, privaViaOutboxEntity2, outcome, "already_present".equals(outcome) ? "already_present" : "server_confirmed", true, null, 0);
                privaViaRepository2.getDao().updateOutboxAttempt(latencyCache2.maxSize, latencyCache2.currentSize, privaViaOutboxEntity2.bindingId, (String) latencyCache2.store, privaViaOutboxEntity2.query);
                return;
            case 12:
                PrivaViaRepository privaViaRepository3 = (PrivaViaRepository) this.firstArg;
                PrivaViaSnapshotEntity privaViaSnapshotEntity = (PrivaViaSnapshotEntity) this.secondArg;
                String snapshotKey = (String) this.thirdArg;
                LatencyCache latencyCache3 = (LatencyCache) this.fourthArg;
                privaViaRepository3.getDao().upsertSnapshot(privaViaSnapshotEntity);
                // snapshotKey must be non-null. equals on the literal accepts null, but startsWith
                // below would throw on it.
                if ("/sync/playback".equals(snapshotKey)) {
                    WaveUtils.reconcilePlaybackSync(privaViaRepository3, latencyCache3);
                }
                // The cutoff is the current time minus 2,592,000,000 ms, which is 30 × 24 × 3600 ×
                // 1000. Only keys starting with page: or metadata: trigger the delete, while the
                // upsert above runs for every key.
                if (snapshotKey.startsWith("page:") || snapshotKey.startsWith("metadata:")) {
                    // Drop entries older than 30 days
                    privaViaRepository3.getDao().deleteOutbox(latencyCache3.maxSize, latencyCache3.currentSize, System.currentTimeMillis() - 2592000000L, (String) latencyCache3.store);
                    return;
                }
                return;
            case 13:
                PrivaViaLayoutDialogFragment privaViaLayoutDialogFragment = (PrivaViaLayoutDialogFragment) this.firstArg;
                ContentType contentType = (ContentType) this.secondArg;
                String dialogTitle = (String) this.thirdArg;
                HiddenSportsEntry hiddenSportsEntry = (HiddenSportsEntry) this.fourthArg;
                String entryKey = hiddenSportsEntry.key;
                // requireNonNull throws on a null key before the readiness check, so a missing key
                // fails even when no dialog would be shown.
                Objects.requireNonNull(entryKey);
                boolean enabled = hiddenSportsEntry.enabled;
                // When the fragment is not ready the task does nothing, not even recording the
                // focused key.
                if (privaViaLayoutDialogFragment.isReady()) {
                    privaViaLayoutDialogFragment.focusedItemKey = entryKey;
                    // The third action toggles the entry: "hidden" for a visible entry, "visible"
                    // for a hidden one.
                    String[] actions = {privaViaLayoutDialogFragment.getString(R.string.name_rules_action_move_up), privaViaLayoutDialogFragment.getString(R.string.name_rules_action_move_down), privaViaLayoutDialogFragment.getString(enabled ? R.string.prefs_epg_action_buttons_mode_hidden : R.string.ui_visible)};
                    // A dialog still held from an earlier run is dismissed first, so this path
                    // never leaves two action dialogs showing.
                    AlertDialog appDialog = privaViaLayoutDialogFragment.pendingDialog;
                    if (appDialog != null) {
                        appDialog.dismiss();
                    }
                    AlertDialog.Builder builder = DialogUtils.createBuilder(privaViaLayoutDialogFragment.requireContext()).setTitle(dialogTitle);
                    builder.setItems(actions, new SportsSettingsClickListener(privaViaLayoutDialogFragment, contentType, entryKey, enabled));
                    // The new dialog is stored in pendingDialog before show(), so the next run can
                    // dismiss it. Its views are prepared only after show().
                    privaViaLayoutDialogFragment.pendingDialog = DialogUtils.buildDialog(builder.setNegativeButton(R.string.ui_cancel, null), null);
                    privaViaLayoutDialogFragment.pendingDialog.show();
                    AlertDialog alertDialog2 = privaViaLayoutDialogFragment.pendingDialog;
                    if (alertDialog2 != null) {
                        DialogUtils.prepareDialogViews(alertDialog2);
                        return;
                    }
                    return;
                }
                return;
            default:
                RecyclerView recyclerView = (RecyclerView) this.firstArg;
                // Nothing happens once the list is detached or while the manager slot is empty.
                // The array slot is read at run time, so a manager set after this task was built
                // is seen.
                if (!recyclerView.isAttachedToWindow()) {
                    return;
                }
                TrialManager[] trialManagers = (TrialManager[]) this.secondArg;
                if (trialManagers[0] == null) {
                    return;
                }
                ArrayList actionItems = (ArrayList) this.thirdArg;
                Context itemContext = (Context) this.fourthArg;
                int index = 0;
                while (true) {
                    if (index < actionItems.size()) {
                        // Only the first item with stable id 90203 is replaced, and then the loop
                        // ends. verified TRUE gives the checked icon and the remove label, and
                        // FALSE gives the add icon and the add label. A null result or a null
                        // verified gives the add icon with the manage label.
                        if (((EpgOptionsActionItem) actionItems.get(index)).getStableId() == 90203) {
                            LookupResult currentResult = (LookupResult) trialManagers[0].state;
                            int iconRes = currentResult != null && Boolean.TRUE.equals(currentResult.verified) ? R.drawable.ic_detail_watchlist_checked_outline : R.drawable.ic_detail_watchlist_add_outline;
                            LookupResult lookupResult = (LookupResult) trialManagers[0].state;
                            actionItems.set(index, new EpgOptionsActionItem(90203L, iconRes, R.color.colorAccent, itemContext.getString((lookupResult == null || lookupResult.verified == null) ? R.string.privavia_watchlist_manage : lookupResult.verified.booleanValue() ? R.string.privavia_watchlist_remove : R.string.privavia_watchlist_add)));
                            RecyclerView.Adapter adapter = recyclerView.getAdapter();
                            if (adapter != null) {
                                // Only that position is rebound. With no adapter, the list still
                                // holds the new item but no change is notified.
                                adapter.notifyItemChanged(index);
                                return;
                            }
                            return;
                        }
                        index++;
                    } else {
                        return;
                    }
                }
        }
    }

    /**
     * Same fields as the first constructor, but the String third argument comes second and the
     * first, second and fourth arguments follow it.
     */
    public DispatchTask(int taskType, String thirdArg, Object firstArg, Object secondArg, Object fourthArg) {
        this.taskType = taskType;
        this.firstArg = firstArg;
        this.secondArg = secondArg;
        this.fourthArg = fourthArg;
        this.thirdArg = thirdArg;
    }

    /**
     * Takes the activity as the first argument and the type code last. The Serializable becomes
     * the fourth argument and the parameter after it the second.
     */
    public DispatchTask(BaseActivity activity, Object thirdArg, Serializable fourthArg, Object secondArg, int taskType) {
        this.taskType = taskType;
        this.firstArg = activity;
        this.thirdArg = thirdArg;
        this.fourthArg = fourthArg;
        this.secondArg = secondArg;
    }
}
