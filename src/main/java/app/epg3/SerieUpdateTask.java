/*
 * Packs many small deferred actions into one Runnable: taskType picks a branch in run, and each
 * branch casts target and payload to the types that branch expects. Most branches are UI steps
 * posted for various screens, such as restoring focus, hiding views, showing toasts, marking a
 * button as failed or opening the update dialog. Others do database or service work: saving series
 * or episodes, opening the database, or restarting a service command. Some branches chain further:
 * season-detail merging queues a type 9 save on the activity's ioExecutor, and the update check
 * posts a type 29 task that the default branch handles. Pairing a taskType with the wrong objects
 * fails with a ClassCastException inside run.
 */
package app.epg3;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.media3.exoplayer.audio.AudioCapabilities;
import androidx.recyclerview.widget.RecyclerView;

import app.content.CallbackDispatcher;
import app.content.DispatchTask;
import app.content.TaskSupplier;
import app.core.PlaylistUtils;
import app.core.SyncDaoImpl;
import app.core.UpdateChecker;
import app.cache2.ResultMapper;
import app.ratings.EpisodeUpdate;
import app.ratings.RequestParams;
import app.diagnostics2.StatsTracker;
import app.diagnostics2.UpdateStats;
import app.player.CapabilitiesRequest;
import app.settings.panel.StaticMenuPanel;
import app.ui2.DialogConfig;
import app.support.AppUtils2;
import app.remote.ColorButton;
import app.remote.RemoteKey;
import nortador.Monitor;
import nortador.Span;
import updates.AppVersion;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.BaseActivity;
import com.albevo.wave_iptv.EpisodeEntity;
import com.albevo.wave_iptv.ProgramGuideRowGridView;
import com.albevo.wave_iptv.SerieDetailsActivity;
import com.albevo.wave_iptv.SerieEntity;
import com.albevo.wave_iptv.SeriesSummaryScrollView;
import com.albevo.wave_iptv.SettingsActivity;
import com.albevo.wave_iptv.SplashActivity;
import com.albevo.wave_iptv.TextSizeSettingsFragment;
import com.albevo.wave_iptv.TvRecordingEditorActivity;
import com.albevo.wave_iptv.UpdateService;
import com.albevo.wave_iptv.VideoPlayerActivity;
import com.albevo.wave_iptv.updatereport.UpdateReportViewModel;
import com.albevo.wavetvplayer.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Pattern;

/**
 * Shared runnable: taskType selects the action, target and payload hold the captured values.
 */
public final class SerieUpdateTask implements Runnable {
    /**
     * Branch selector for run: 0 through 28 have their own cases, and any other value reaches the
     * default branch, which shows the update dialog; case 28 uses 29 for that.
     */
    public final int taskType;
    /**
     * Cast in run to the first object each branch works on, usually the owning activity, view or
     * service.
     */
    public final Object target;
    /**
     * Second captured value; its type depends on taskType, for example an EpisodeEntity, a View, a
     * Span or an AppVersion.
     */
    public final Object payload;

    /**
     * Always builds a type 20 task, which loads url into imageView with Glide; the activity
     * argument is not stored.
     */
    public SerieUpdateTask(VideoPlayerActivity activity, String url, ImageView imageView) {
        this.taskType = 20;
        this.target = url;
        this.payload = imageView;
    }

    @Override
    public final void run() {
        // Every branch returns right after its work, so no case falls through to the next.
        switch (this.taskType) {
            case 0: {
                ProgramGuideRowGridView programGuideRowGridView = (ProgramGuideRowGridView) this.target;
                View cell = (View) this.payload;
                // Clears the pending focus only if it still points at the captured cell, so a
                // newer pending view set after this task was posted is kept.
                if (programGuideRowGridView.pendingFocusView == cell) {
                    programGuideRowGridView.pendingFocusView = null;
                    return;
                }
                return;
            }
            case 1:
                ((app.epg3.CallbackDispatcher) this.target).assignMapping((ColorButton) this.payload);
                return;
            case 2:
                ((app.epg3.CallbackDispatcher) this.target).assignPlayerMapping((RemoteKey) this.payload);
                return;
            // Resets an episode's progress, but only when the activity has playlist ids; otherwise
            // nothing happens.
            case 3: {
                SerieDetailsActivity activity = (SerieDetailsActivity) this.target;
                EpisodeEntity episode = (EpisodeEntity) this.payload;
                Pattern pattern = SerieDetailsActivity.TMDB_DECIMAL_NUMBER_PATTERN;
                if (activity.hasPlaylistIds()) {
                    // Records a colon-joined key of userId, playlistId, serieId and episodeKey, so
                    // with userId 5, playlistId 2 and serieId 40 it starts "5:2:40:".
                    activity.privaviaResumeKeys.add(activity.userId + ":" + activity.playlistId + ":" + activity.serieId + ":" + episode.episodeKey);
                    activity.setEpisodeWatched(episode, false, true);
                    SyncDaoImpl commonUtils2 = com.bumptech.glide.e_2.d(activity.userId, activity, false);
                    SerieEntity serie = activity.serie;
                    // The rest of the reset runs off the UI thread as DispatchTask type 8, with
                    // the episode, the sync DAO, the playlist id and the current serie.
                    activity.ioExecutor.execute(new DispatchTask(activity, episode, commonUtils2, activity.playlistId, serie, 8));
                    PlaylistUtils.makeWaveToast(activity, activity.getString(R.string.toast_progress_reset, activity.formatEpisodeTitle(episode)), 0).show();
                    return;
                }
                return;
            }
            case 4: {
                SerieDetailsActivity activity = (SerieDetailsActivity) this.target;
                SerieEntity serie2 = (SerieEntity) this.payload;
                Pattern pattern2 = SerieDetailsActivity.TMDB_DECIMAL_NUMBER_PATTERN;
                try {
                    // Fields still holding -1 are filled from the activity before the save; any
                    // exception from the DAO is swallowed and the save is dropped.
                    if (serie2.serieId == -1) {
                        serie2.serieId = activity.userId;
                    }
                    if (serie2.episodeNumber == -1) {
                        serie2.episodeNumber = activity.playlistId;
                    }
                    activity.database.serieDao().save(serie2);
                    return;
                } catch (Exception ignored) {
                    return;
                }
            }
            case 5: {
                SerieDetailsActivity activity = (SerieDetailsActivity) this.target;
                RequestParams request = (RequestParams) this.payload;
                // Merges fetched season details into the loaded episodes. It stops when there is
                // no serie, the activity is finishing or destroyed, or the season key is negative.
                if (activity.serie != null && !activity.isFinishing() && !activity.isDestroyed() && request.kind >= 0) {
                    Map<Integer, List<EpisodeEntity>> m = activity.episodesBySeason;
                    // The season's episodes are looked up by request.kind; a missing or empty list
                    // leaves nothing to merge and nothing is cached.
                    List<EpisodeEntity> list = m != null ? m.get(request.kind) : null;
                    if (list != null && !list.isEmpty()) {
                        // A request with no episode updates, no profileName and no url carries
                        // nothing, so it is not cached either.
                        if (request.headers.isEmpty() && TextUtils.isEmpty(request.profileName) && TextUtils.isEmpty(request.url)) {
                            return;
                        }
                        // The request is cached per season before merging, and a non-empty
                        // profileName also becomes that season's title in the season adapter.
                        activity.seasonDetailsCache.put(request.kind, request);
                        if (activity.seasonAdapter != null && !TextUtils.isEmpty(request.profileName)) {
                            SeasonListAdapter seasonListAdapter = activity.seasonAdapter;
                            int seasonKey = request.kind;
                            seasonListAdapter.seasonTitles.put(seasonKey, request.profileName);
                        }
                        // Three parallel results: the changed episodes, their list positions, and
                        // the subset of positions whose thumbnail changed.
                        ArrayList<EpisodeEntity> arrayList = new ArrayList<>();
                        ArrayList<Integer> arrayList2 = new ArrayList<>();
                        ArrayList<Integer> arrayList3 = new ArrayList<>();
                        int matchedCount = 0;
                        for (int i4 = 0; i4 < list.size(); i4++) {
                            EpisodeEntity episodeEntity = list.get(i4);
                            if (episodeEntity != null) {
                                // Updates are matched by episodeNumber, not by list position.
                                EpisodeUpdate episodeUpdate = (EpisodeUpdate) request.headers.get(episodeEntity.episodeNumber);
                                if (episodeUpdate != null) {
                                    // matchedCount counts every matched episode, whether or not any field
                                    // changed.
                                    matchedCount++;
                                    boolean changed = false;
                                    boolean thumbnailChanged = false;
                                    // An empty field in the update never clears existing data, and
                                    // an equal value does not count as a change.
                                    if (!TextUtils.isEmpty(episodeUpdate.title) && !TextUtils.equals(episodeUpdate.title, episodeEntity.title)) {
                                        episodeEntity.setTitle(episodeUpdate.title);
                                        changed = true;
                                    }
                                    if (!TextUtils.isEmpty(episodeUpdate.imageUrl) && !TextUtils.equals(episodeUpdate.imageUrl, episodeEntity.thumbnail)) {
                                        episodeEntity.setThumbnail(episodeUpdate.imageUrl);
                                        thumbnailChanged = true;
                                        changed = true;
                                    }
                                    if (!TextUtils.isEmpty(episodeUpdate.plot) && !TextUtils.equals(episodeUpdate.plot, episodeEntity.plot)) {
                                        episodeEntity.setPlot(episodeUpdate.plot);
                                        changed = true;
                                    }
                                    int runtimeMinutes = episodeUpdate.runtimeMinutes;
                                    // Minutes become seconds, so 42 becomes 2520. A local playlist
                                    // takes any differing value, while other playlists only fill a
                                    // duration that is still 0 and keep any nonzero one.
                                    int durationSeconds = runtimeMinutes * 60;
                                    if (runtimeMinutes > 0) {
                                        if (activity.localPlaylist) {
                                            if (episodeEntity.durationSeconds != durationSeconds) {
                                                episodeEntity.durationSeconds = durationSeconds;
                                                changed = true;
                                            }
                                        } else if (episodeEntity.durationSeconds == 0) {
                                            episodeEntity.durationSeconds = durationSeconds;
                                            changed = true;
                                        }
                                    }
                                    // Air dates are copied only for local playlists.
                                    if (activity.localPlaylist && !TextUtils.isEmpty(episodeUpdate.airDate) && !TextUtils.equals(episodeUpdate.airDate, episodeEntity.airDate)) {
                                        episodeEntity.setAirDate(episodeUpdate.airDate);
                                        changed = true;
                                    }
                                    if (changed) {
                                        arrayList.add(episodeEntity);
                                        arrayList2.add(Integer.valueOf(i4));
                                        if (thumbnailChanged) {
                                            arrayList3.add(Integer.valueOf(i4));
                                        }
                                    }
                                }
                            }
                        }
                        // A local-playlist season is marked complete once any episode matched,
                        // even if no field changed.
                        if (activity.localPlaylist && matchedCount > 0) {
                            activity.completedSeasons.add(request.kind);
                        }
                        // Only non-local playlists persist the changes, through a type 9 task on
                        // ioExecutor; local-playlist changes stay in memory here.
                        if (!arrayList.isEmpty() && activity.database != null && !activity.localPlaylist) {
                            activity.ioExecutor.execute(new SerieUpdateTask(activity, arrayList, 9));
                        }
                        // The list and spotlight are refreshed only when the updated season is the
                        // one currently shown.
                        if (activity.lastSelectedSeason == request.kind) {
                            RecyclerView recyclerView = (RecyclerView) activity.findViewById(R.id.rvEpisodes);
                            if (recyclerView != null && (recyclerView.getAdapter() instanceof EpisodeAdapter)) {
                                View currentFocus = activity.getCurrentFocus();
                                View focusedItem;
                                int focusedPosition;
                                // The focused row's adapter position is captured before notifying
                                // the adapter, so focus can be put back afterwards; -1 means
                                // nothing to restore.
                                if (currentFocus != null && (focusedItem = recyclerView.findContainingItemView(currentFocus)) != null) {
                                    focusedPosition = ((RecyclerView.LayoutParams) focusedItem.getLayoutParams()).getAbsoluteAdapterPosition();
                                } else {
                                    focusedPosition = -1;
                                }
                                // The season image is profileName when it is non-empty, otherwise
                                // the serie's posterUrl. An empty string is turned into null
                                // below, so "" and null compare as equal.
                                String str2 = !TextUtils.isEmpty(request.profileName) ? request.profileName : activity.serie != null ? activity.serie.posterUrl : null;
                                EpisodeAdapter episodeAdapter = (EpisodeAdapter) recyclerView.getAdapter();
                                episodeAdapter.notifyContentChanged();
                                String imageUrl = (str2 == null || str2.isEmpty()) ? null : str2;
                                boolean imageChanged = !Objects.equals(episodeAdapter.seasonUrl, imageUrl);
                                // A new image repaints every row with the IMAGE_ONLY payload, even
                                // rows whose content did not change.
                                if (imageChanged) {
                                    episodeAdapter.seasonUrl = imageUrl;
                                    for (int i6 = 0; i6 < list.size(); i6++) {
                                        episodeAdapter.notifyItemChanged(i6, "IMAGE_ONLY");
                                    }
                                }
                                // Changed rows get CONTENT_AND_IMAGE when their thumbnail changed
                                // and CONTENT_ONLY otherwise, so a row can receive both an image
                                // and a content notification.
                                for (Integer num : arrayList2) {
                                    episodeAdapter.notifyItemChanged(num.intValue(), arrayList3.contains(num) ? "CONTENT_AND_IMAGE" : "CONTENT_ONLY");
                                }
                                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                                if (focusedPosition != -1 && adapter != null) {
                                    int itemCount = adapter.getItemCount();
                                    if (itemCount != 0) {
                                        // A position past the end falls back to 0. For example, a
                                        // focused position of 12 with 10 items restores focus to
                                        // row 0. The restore is posted as IntArgUiActionTask type
                                        // 14 so it runs after the pending changes are applied.
                                        if (focusedPosition >= itemCount) {
                                            focusedPosition = 0;
                                        }
                                        recyclerView.post(new IntArgUiActionTask(activity, recyclerView, focusedPosition, 14));
                                    }
                                }
                            }
                            activity.bindSpotlightMeta();
                            // The spotlight is redrawn only if its index is among the changed
                            // positions and still inside the list.
                            if (activity.spotlightEpisode != null && activity.spotlightEpisodeIndex >= 0) {
                                Iterator<Integer> it = arrayList2.iterator();
                                while (it.hasNext()) {
                                    if (it.next().intValue() == activity.spotlightEpisodeIndex) {
                                        EpisodeEntity episodeEntity2 = list.size() <= activity.spotlightEpisodeIndex ? null : list.get(activity.spotlightEpisodeIndex);
                                        if (episodeEntity2 != null) {
                                            activity.showSpotlight(episodeEntity2, activity.spotlightEpisodeIndex);
                                            return;
                                        }
                                        return;
                                    }
                                }
                                return;
                            }
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
            }
            case 6: {
                SerieDetailsActivity activity = (SerieDetailsActivity) this.target;
                HashMap result = (HashMap) this.payload;
                Pattern pattern3 = SerieDetailsActivity.TMDB_DECIMAL_NUMBER_PATTERN;
                // Applies a freshly loaded episodes-by-season map, unless the activity is already
                // finishing or destroyed.
                if (activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }
                // An empty result keeps the current episodes and only pushes a copy of
                // progressByEpisodeId to the season adapter.
                if (result.isEmpty()) {
                    SeasonListAdapter seasonListAdapter2 = activity.seasonAdapter;
                    if (seasonListAdapter2 != null) {
                        seasonListAdapter2.updateProgressMap(new HashMap<>(activity.progressByEpisodeId));
                    }
                } else {
                    activity.episodesBySeason = result;
                    activity.bindSeasons();
                    EpisodeEntity episodeEntity3 = activity.spotlightEpisode;
                    if (activity.inSpotlight && episodeEntity3 != null) {
                        // The spotlight episode is looked up again by episodeKey in the new map,
                        // so it refers to the new instance; a negative index is clamped to 0.
                        EpisodeEntity findEpisodeById = SerieDetailsActivity.findEpisodeById(episodeEntity3.episodeKey, activity.episodesBySeason);
                        if (findEpisodeById != null) {
                            activity.spotlightEpisode = findEpisodeById;
                            activity.showSpotlight(findEpisodeById, Math.max(0, activity.spotlightEpisodeIndex));
                        }
                    }
                }
                // These two calls run on both the empty and the non-empty path.
                activity.updateStartButton();
                activity.ensureTmdbDataLoaded();
                return;
            }
            case 7: {
                SerieDetailsActivity activity = (SerieDetailsActivity) this.target;
                Button button = (Button) this.payload;
                Pattern pattern4 = SerieDetailsActivity.TMDB_DECIMAL_NUMBER_PATTERN;
                // Puts the button in an error state: the text changes, it is disabled, and both
                // listeners are removed so it cannot act on click or long click.
                button.setText(activity.getString(R.string.text_erreur));
                button.setEnabled(false);
                button.setOnClickListener(null);
                button.setOnLongClickListener(null);
                activity.refreshActionButtons();
                activity.hideSpotlight();
                return;
            }
            case 8: {
                SerieDetailsActivity activity = (SerieDetailsActivity) this.target;
                TextTriple result2 = (TextTriple) this.payload;
                Pattern pattern5 = SerieDetailsActivity.TMDB_DECIMAL_NUMBER_PATTERN;
                Intent intent = activity.getIntent();
                // Stores the three values as serverUrl, username and password extras on the
                // activity's intent; without an intent they are not stored, but the TMDB load is
                // still triggered.
                if (intent != null) {
                    intent.putExtra("serverUrl", result2.first);
                    intent.putExtra("username", result2.second);
                    intent.putExtra("password", result2.third);
                }
                activity.ensureTmdbDataLoaded();
                return;
            }
            case 9: {
                SerieDetailsActivity activity = (SerieDetailsActivity) this.target;
                ArrayList arrayList4 = (ArrayList) this.payload;
                Pattern pattern6 = SerieDetailsActivity.TMDB_DECIMAL_NUMBER_PATTERN;
                try {
                    Iterator it2 = arrayList4.iterator();
                    while (it2.hasNext()) {
                        EpisodeEntity episodeEntity4 = (EpisodeEntity) it2.next();
                        Long storedUserId = episodeEntity4.userId;
                        // A null or -1 userId or playlistId is filled from the activity. All
                        // episodes are then saved in one call, and a failure is swallowed without
                        // a retry.
                        if (storedUserId == null || storedUserId.longValue() == -1) {
                            episodeEntity4.userId = activity.userId;
                        }
                        Long storedPlaylistId = episodeEntity4.playlistId;
                        if (storedPlaylistId == null || storedPlaylistId.longValue() == -1) {
                            episodeEntity4.playlistId = activity.playlistId;
                        }
                    }
                    activity.database.episodeDao().saveAll(arrayList4);
                    return;
                } catch (Exception ignored) {
                    return;
                }
            }
            case 10:
                SeriesSummaryScrollView.repeatSummary((SeriesSummaryScrollView) this.target, (TextView.BufferType) this.payload);
                return;
            case 11: {
                SettingsActivity activity = (SettingsActivity) this.target;
                RecyclerView rv = (RecyclerView) this.payload;
                // Focus is moved only when restoring is not suppressed, no content animation is
                // running, and the list itself currently holds focus.
                if (activity.suppressFocusRestore || activity.isContentAnimating() || !rv.hasFocus()) {
                    return;
                }
                View findFirstFocusableChild = SettingsActivity.findFirstFocusableChild(rv);
                // The first focusable child gets focus; if the only candidate is the RecyclerView
                // itself, focus stays where it is.
                if (findFirstFocusableChild != null && findFirstFocusableChild != rv) {
                    findFirstFocusableChild.requestFocus();
                    return;
                }
                return;
            }
            case 12: {
                SettingsActivity activity = (SettingsActivity) this.target;
                FrameLayout panelContainer = (FrameLayout) this.payload;
                // Runs only while the subtitles panel is open and the container's visibility is 0,
                // which is View.VISIBLE.
                if (!activity.subtitlesPanelOpen || panelContainer.getVisibility() != 0) {
                    return;
                }
                ArrayList<View> arrayList5 = new ArrayList<>();
                // Direction 2 is View.FOCUS_FORWARD and mode 0 is View.FOCUSABLES_ALL. The first
                // candidate other than the container that passes isFocusableView gets focus, and
                // the container is the fallback.
                panelContainer.addFocusables(arrayList5, 2, 0);
                Iterator<View> it3 = arrayList5.iterator();
                while (it3.hasNext()) {
                    View candidate = it3.next();
                    if (candidate != panelContainer && SettingsActivity.isFocusableView(candidate)) {
                        candidate.requestFocus();
                        return;
                    }
                }
                panelContainer.requestFocus();
                return;
            }
            case 13: {
                SettingsFocusListener settingsFocusListener = (SettingsFocusListener) this.target;
                View tile = (View) this.payload;
                SettingsActivity settingsActivity = settingsFocusListener.activity;
                // pendingMenuFocus is cleared on every path. The tile only gets focus when
                // restoring is not suppressed and the activity is neither destroyed nor finishing.
                if (settingsActivity.suppressFocusRestore) {
                    settingsActivity.pendingMenuFocus = false;
                    return;
                } else if (settingsActivity.isDestroyed()) {
                    settingsActivity.pendingMenuFocus = false;
                    return;
                } else if (settingsActivity.isFinishing()) {
                    settingsActivity.pendingMenuFocus = false;
                    return;
                } else {
                    tile.requestFocus();
                    settingsActivity.pendingMenuFocus = false;
                    return;
                }
            }
            case 14: {
                SplashActivity splashActivity = (SplashActivity) this.target;
                Span span = (Span) this.payload;
                int i7 = SplashActivity.LAUNCH_MODE_UNKNOWN;
                // Ends the span passed in and opens a new span for the session executor queue.
                span.end();
                Span startSpan = Monitor.startSpan("splash.session_executor_queue");
                // Runs TaskSupplier type 4 on retryExecutor, chains ResultMapper type 16, and
                // handles completion with CallbackDispatcher type 3.
                CompletableFuture.supplyAsync(new TaskSupplier(splashActivity, startSpan, 4), splashActivity.retryExecutor).thenCompose(new ResultMapper(16)).whenComplete(new CallbackDispatcher(splashActivity, 3));
                Handler handler = splashActivity.mainHandler;
                // compareAndSet lets only the first run on this activity schedule the two delayed
                // runnables, at 8000 ms and 23000 ms, both built with the application context.
                if (splashActivity.backgroundTasksScheduled.compareAndSet(false, true)) {
                    Context applicationContext = splashActivity.getApplicationContext();
                    Monitor.recordCurrent();
                    handler.postDelayed(new com.google.firebase.functions.d_2(applicationContext, 5), 8000L);
                    Monitor.recordCurrent();
                    handler.postDelayed(new com.google.firebase.functions.d_2(applicationContext, 6), 23000L);
                    return;
                }
                return;
            }
            case 15: {
                SplashActivity splashActivity2 = (SplashActivity) this.target;
                Runnable runnable = (Runnable) this.payload;
                // getAndSet(true) lets navigation run at most once per activity; later calls
                // return without running their runnable.
                if (splashActivity2.navigationLocked.getAndSet(true)) {
                    return;
                }
                Span startSpan2 = Monitor.startSpan("splash.navigation_dispatch");
                try {
                    runnable.run();
                    return;
                } finally {
                    startSpan2.end();
                }
            }
            case 16: {
                TextSizeSettingsFragment fragment = (TextSizeSettingsFragment) this.target;
                View container = (View) this.payload;
                // Acts only while the fragment is added and nothing inside the container other
                // than the container itself has focus.
                if (!fragment.isAdded()) {
                    return;
                }
                View currentFocus2 = container.findFocus();
                if (currentFocus2 == null || currentFocus2 == container) {
                    // The normal, small, large and xLarge layouts are tried in that order until
                    // one is shown and focusable. If the first three fail, xLarge is requested
                    // whenever it is non-null, without those checks.
                    View focusTarget = fragment.normalLayout;
                    if (focusTarget == null || !focusTarget.isShown() || !focusTarget.isFocusable()) {
                        focusTarget = fragment.smallLayout;
                    }
                    if (focusTarget == null || !focusTarget.isShown() || !focusTarget.isFocusable()) {
                        focusTarget = fragment.largeLayout;
                    }
                    if (focusTarget == null || !focusTarget.isShown() || !focusTarget.isFocusable()) {
                        focusTarget = fragment.xLargeLayout;
                    }
                    if (focusTarget != null) {
                        focusTarget.requestFocus();
                        return;
                    }
                    return;
                }
                return;
            }
            case 17: {
                ListView listView = (ListView) this.target;
                List list2 = (List) this.payload;
                int i8 = TvRecordingEditorActivity.DEFAULT_FLAGS;
                listView.requestFocus();
                // Focus moves to the list in every case, but the first row is selected only when
                // the list is not empty.
                if (!list2.isEmpty()) {
                    listView.setSelection(0);
                    return;
                }
                return;
            }
            case 18: {
                UpdateService updateService = (UpdateService) this.target;
                CountDownLatch countDownLatch = (CountDownLatch) this.payload;
                PowerManager.WakeLock wakeLock = UpdateService.wakeLock2;
                try {
                    // Opens the database and publishes it as AppDatabase.instance under the class
                    // lock, then records database_initialized in the IPTVPrefs preferences.
                    updateService.database = AppDatabase.getInstance(updateService.getApplicationContext());
                    AppDatabase db = updateService.database;
                    synchronized (AppDatabase.class) {
                        AppDatabase.instance = db;
                    }
                    SharedPreferences.Editor edit = updateService.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE).edit();
                    edit.putBoolean("database_initialized", true);
                    UpdateService.commitQuietly(edit);
                    return;
                } catch (Exception ignored) {
                    return;
                } finally {
                    // The latch is counted down in finally, so a thread waiting on it is released
                    // whether initialization succeeded or failed.
                    countDownLatch.countDown();
                }
            }
            case 19: {
                UpdateService updateService2 = (UpdateService) this.target;
                Intent intent2 = (Intent) this.payload;
                PowerManager.WakeLock wakeLock2 = UpdateService.wakeLock2;
                try {
                    // Re-enters onStartCommand with flags and startId 0. Any exception undoes the
                    // run: it resets the auto-update override, releases the wake locks, leaves the
                    // foreground and stops the service.
                    updateService2.onStartCommand(intent2, 0, 0);
                    return;
                } catch (Exception ignored) {
                    updateService2.resetAutoUpdateOverride();
                    updateService2.releaseWakeLocks();
                    updateService2.stopForegroundNotification();
                    updateService2.stopSelf();
                    return;
                }
            }
            case 20: {
                String url = (String) this.target;
                ImageView imageView = (ImageView) this.payload;
                ExecutorService executorService = VideoPlayerActivity.backgroundExecutor;
                // A null or empty url leaves the ImageView unchanged; otherwise Glide loads it
                // with the episode placeholder and a cross-fade.
                if (!TextUtils.isEmpty(url)) {
                    com.bumptech.glide.Glide.with(imageView).load(url).apply(VideoPlayerActivity.buildPosterOptions(R.drawable.placeholder_episode, true)).transition(DrawableTransitionOptions.withCrossFade()).into(imageView);
                    return;
                }
                return;
            }
            case 21: {
                VideoPlayerActivity activity = (VideoPlayerActivity) this.target;
                View viewToHide = (View) this.payload;
                // Hides the view only if the controls were not shown again after this task was
                // posted. Hiding the controls container also marks the controller as not visible.
                if (!activity.controlsShown) {
                    viewToHide.setVisibility(View.GONE);
                    if (viewToHide.getId() == R.id.controls_container) {
                        activity.setControllerVisible(false);
                        return;
                    }
                    return;
                }
                return;
            }
            case 22: {
                VideoPlayerActivity activity = (VideoPlayerActivity) this.target;
                ArrayList episodes2 = (ArrayList) this.payload;
                ExecutorService executorService2 = VideoPlayerActivity.backgroundExecutor;
                try {
                    Iterator it4 = episodes2.iterator();
                    while (it4.hasNext()) {
                        EpisodeEntity episodeEntity5 = (EpisodeEntity) it4.next();
                        Long storedUserId = episodeEntity5.userId;
                        // Same filling and bulk save as case 9, but with the player's ids and
                        // database; failures are swallowed.
                        if (storedUserId == null || storedUserId.longValue() == -1) {
                            episodeEntity5.userId = activity.userId;
                        }
                        Long storedPlaylistId = episodeEntity5.playlistId;
                        if (storedPlaylistId == null || storedPlaylistId.longValue() == -1) {
                            episodeEntity5.playlistId = activity.playlistId;
                        }
                    }
                    activity.database.episodeDao().saveAll(episodes2);
                    return;
                } catch (Exception ignored) {
                    return;
                }
            }
            case 23: {
                VideoPlayerActivity activity = (VideoPlayerActivity) this.target;
                androidx.media3.exoplayer.source.preload.BackgroundTask backgroundTask = (androidx.media3.exoplayer.source.preload.BackgroundTask) this.payload;
                ExecutorService executorService3 = VideoPlayerActivity.backgroundExecutor;
                // The captured background task runs only while the activity is neither finishing
                // nor released.
                if (!activity.isFinishingOrReleased()) {
                    backgroundTask.run();
                    return;
                }
                return;
            }
            case 24: {
                VideoPlayerActivity activity = (VideoPlayerActivity) this.target;
                EpisodeEntity episode2 = (EpisodeEntity) this.payload;
                ExecutorService executorService4 = VideoPlayerActivity.backgroundExecutor;
                // Shows the playing-episode toast with the episode number, then returns focus to
                // the player view.
                Toast.makeText(activity, activity.getString(R.string.playing_episode, episode2.episodeNumber), Toast.LENGTH_SHORT).show();
                activity.playerView.requestFocus();
                return;
            }
            case 25: {
                UpdateReportViewModel updateReportViewModel = (UpdateReportViewModel) this.target;
                UpdateStats updateStats = (UpdateStats) this.payload;
                androidx.lifecycle.MutableLiveData uiStateChannel = updateReportViewModel.statusLiveData;
                // When no state has been published yet, StatsTracker.start() is called before the
                // first value. setValue is LiveData's main-thread setter.
                if (((StatsTracker) uiStateChannel.getValue()) == null) {
                    StatsTracker.start();
                }
                uiStateChannel.setValue(new StatsTracker(updateStats));
                return;
            }
            case 26: {
                CapabilitiesRequest capabilitiesRequest = (CapabilitiesRequest) this.target;
                AudioCapabilities audioCapabilities = (AudioCapabilities) this.payload;
                androidx.media3.common.CapabilitiesCallback pending;
                // The pending callback is read and cleared under the request's lock, so only one
                // run consumes it; later runs see null and do nothing.
                synchronized (capabilitiesRequest) {
                    pending = capabilitiesRequest.payload;
                    capabilitiesRequest.payload = null;
                }
                if (pending != null) {
                    VideoPlayerActivity videoPlayerActivity = (VideoPlayerActivity) pending.c;
                    int requestReleaseCount = pending.b;
                    ExecutorService executorService5 = VideoPlayerActivity.backgroundExecutor;
                    // The callback's stored count must equal the activity's current releaseCount,
                    // so a request made before a release is ignored. The media source factory is
                    // cleared before the new audio capabilities are applied and the player is
                    // rebuilt.
                    if (!videoPlayerActivity.isFinishingOrReleased() && requestReleaseCount == videoPlayerActivity.releaseCount) {
                        videoPlayerActivity.mediaSourceFactory = null;
                        videoPlayerActivity.applyAudioCapabilities(audioCapabilities);
                        videoPlayerActivity.reinitializePlayer();
                        return;
                    }
                    return;
                }
                return;
            }
            case 27: {
                StaticMenuPanel staticMenuPanel$2 = (StaticMenuPanel) this.target;
                androidx.fragment.app.Fragment fragment = (androidx.fragment.app.Fragment) this.payload;
                // Drops the captured fragment from the panel's retiredFragments.
                staticMenuPanel$2.retiredFragments.remove(fragment);
                return;
            }
            case 28: {
                Context context = (Context) this.target;
                BaseActivity baseActivity = (BaseActivity) this.payload;
                AtomicBoolean atomicBoolean = UpdateChecker.checkRunning;
                try {
                    // Runs the blocking update check on the calling thread. A found version is
                    // posted to the UI thread as type 29, which the default branch handles.
                    AppVersion appVersion = UpdateChecker.checkForUpdate(context);
                    if (appVersion != null) {
                        baseActivity.runOnUiThread(new SerieUpdateTask(baseActivity, appVersion, 29));
                    }
                    // checkRunning is reset on success, on Exception and on any other Throwable,
                    // so a later check can start; only non-Exception throwables are rethrown.
                    atomicBoolean.set(false);
                    return;
                } catch (Exception ignored) {
                    atomicBoolean.set(false);
                    return;
                } catch (Throwable th) {
                    atomicBoolean.set(false);
                    throw th;
                }
            }
            default: {
                BaseActivity baseActivity2 = (BaseActivity) this.target;
                AppVersion appVersion2 = (AppVersion) this.payload;
                // Shows the update dialog only while the activity is alive. It marks a check as
                // pending and uses DeferredActivityAction type 1 as the positive action.
                if (baseActivity2.isFinishing() || baseActivity2.isDestroyed()) {
                    return;
                }
                UpdateChecker.updateCheckPending = true;
                DialogConfig dialogConfig = new DialogConfig(0);
                dialogConfig.iconRes = R.drawable.ic_dialog_update;
                dialogConfig.title = baseActivity2.getString(R.string.app_version_open_update_screen_title);
                dialogConfig.message = baseActivity2.getString(R.string.app_version_open_update_screen_message, appVersion2.versionName);
                dialogConfig.negativeText = baseActivity2.getString(R.string.app_version_later_button);
                dialogConfig.positiveText = baseActivity2.getString(R.string.app_version_open_update_screen_button);
                dialogConfig.positiveAction = new DeferredActivityAction(baseActivity2, 1);
                AppUtils2.createConfirmationDialog(baseActivity2, dialogConfig);
                return;
            }
        }
    }

    /**
     * Takes target, payload and then taskType; the caller must pass objects whose types match what
     * that taskType's branch casts to.
     */
    public SerieUpdateTask(Object obj, Object obj2, int currentIndex) {
        this.taskType = currentIndex;
        this.target = obj;
        this.payload = obj2;
    }
}
