/*
 * Packs the arguments of one deferred step into six untyped fields and, when run, casts them back
 * according to taskType and performs that step. The constructors decide what each field holds: the
 * typed ones fix the type and layout for guide, search and outbox-confirmation steps, while the
 * three generic ones take the type from the caller, who must put each value in the field its case
 * casts. The steps cover playback retry and focus restore in the guide, showing a group, binding a
 * search title, PIN-guarded preference changes, marking an episode unwatched, the startup update
 * check, premium verification results, outbox confirmation, Trakt section snapshots, library page
 * and search updates, and a trial lookup. Several steps hand results back to the caller through
 * one-element arrays passed in as fields.
 */
package app.content;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import androidx.fragment.app.FragmentActivity;
import androidx.media3.common.MediaItem;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.ContentType;
import bb.WatchedChangeStore;
import app.playback.OverlayHolder;
import app.history.WatchHistorySync;
import app.core.AppUtils;
import app.core.PlaylistCloner;
import app.core.PlaylistUtils;
import app.core.SyncDaoImpl;
import app.sync3.EntitlementClient;
import app.sync3.RemoteCallException;
import app.sync3.RemoteResponse;
import app.sync3.SyncManager;
import account.PremiumManager;
import listeners.ChannelListener;
import trakt.sync.ListType;
import trakt.sync.MediaIds;
import trakt.sync.TraktSyncManager;
import trakt.sync.TraktSyncRunner;
import app.privavia.Page;
import app.privavia.Window;
import app.privavia.sync.ListSession;
import app.privavia.sync.LookupResult;
import app.privavia.sync.PrivaViaRepository;
import app.privavia.sync.PagedResponse;
import app.privavia.sync.SyncReporter;
import app.onboarding.callbacks.LatencyCache;
import app.common.media.MediaUtils;
import app.epg3.GuideChannelAdapter;
import app.epg3.EpgChannelReorderState;
import app.epg3.GlobalSearchViewHolder;
import kotlin.jvm.functions.Function0;
import app.epg3.PinDialogCallbacks;
import app.epg3.SearchSectionItemAdapter;
import app.epg3.ViewMode;
import entitlement.TrialManager;
import nortador.Monitor;
import nortador.Span;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.EpgFragment;
import com.albevo.wave_iptv.EpisodeEntity;
import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.PreferencesFragment;
import com.albevo.wave_iptv.ProgramGuideGridView;
import com.albevo.wave_iptv.SerieDetailsActivity;
import com.albevo.wave_iptv.SerieEntity;
import com.albevo.wave_iptv.SplashActivity;
import com.albevo.wave_iptv.UpdateService;
import com.albevo.wave_iptv.entity.GroupEntity;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.privavia.persistence.PrivaViaOutboxEntity;
import com.albevo.wave_iptv.privavia.ui.PrivaViaLibraryViewModel;
import com.albevo.wavetvplayer.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.collections.CollectionsKt;
import kotlin.text.Regex;

import org.json.JSONObject;
import app.util.ArrayUtils;

/** Runs one of several deferred tasks, selected by {@link #taskType}. */
public final class DispatchTask implements Runnable {
    /**
     * Set once per task; it selects the switch case in run and so decides how the other five
     * fields are cast.
     */
    public final int taskType;
    public final Object target;
    /**
     * The task's only long, read per case as a playlist id, request id, reorder version, adapter
     * generation, profile id, series id or user id.
     */
    public final long playlistId;
    public final Object payload;
    public final Object item;
    public final Object text;

    /**
     * Generic layout with the long second: the caller supplies the type, and every value must sit
     * in the field its case casts, since a mismatch fails with ClassCastException only when run
     * executes.
     */
    public DispatchTask(Object target, long playlistId, Object text, Object payload, Object item, int taskType) {
        this.taskType = taskType;
        this.target = target;
        this.playlistId = playlistId;
        this.text = text;
        this.payload = payload;
        this.item = item;
    }

    /**
     * Fixes type 2; the long becomes the reorder version that run compares with the fragment's,
     * and the visibility check is invoked only while the fragment still has the same reorder
     * state.
     */
    public DispatchTask(Function0 itemVisibilityCheck, ProgramGuideGridView programGuideGridView, EpgFragment ttid, EpgChannelReorderState ppi, long version) {
        this.taskType = 2;
        this.target = itemVisibilityCheck;
        this.text = programGuideGridView;
        this.payload = ttid;
        this.item = ppi;
        this.playlistId = version;
    }

    /**
     * Fixes type 1; the request id and expected player are later checked against the fragment's
     * current playback, and url is a fallback used only when the media item gives no URI.
     */
    public DispatchTask(EpgFragment epgFragment, long requestId, ExoPlayer exoPlayer, MediaItem mediaItem, String url) {
        this.taskType = 1;
        this.target = epgFragment;
        this.playlistId = requestId;
        this.payload = exoPlayer;
        this.item = mediaItem;
        this.text = url;
    }

    /**
     * Fixes type 5; run passes the holder and these four values straight to bindTitle.
     */
    public DispatchTask(SearchSectionItemAdapter sra, GlobalSearchViewHolder holder, String target, long version, String title, String session) {
        this.taskType = 5;
        this.target = holder;
        this.text = target;
        this.playlistId = version;
        this.payload = title;
        this.item = session;
    }

    /**
     * Fixes type 14; confirmed needs at least one element, because run sets confirmed[0] when an
     * outbox entry is confirmed.
     */
    public DispatchTask(ArrayList arrayList, PrivaViaRepository privaViaRepository, LatencyCache latencyCache, long version, boolean[] confirmed) {
        this.taskType = 14;
        this.target = arrayList;
        this.text = privaViaRepository;
        this.item = latencyCache;
        this.playlistId = version;
        this.payload = confirmed;
    }

    /**
     * Generic layout that takes a List as payload, the shape case 6 casts, with the long in third
     * place.
     */
    public DispatchTask(Object target, Object text, long playlistId, List list, Object item, int taskType) {
        this.taskType = taskType;
        this.target = target;
        this.text = text;
        this.playlistId = playlistId;
        this.payload = list;
        this.item = item;
    }

    /**
     * Generic layout with the long after three objects; like the others it stores that long in
     * playlistId whatever the case reads it as.
     */
    public DispatchTask(Object target, Object text, Object payload, long playlistId, Object item, int taskType) {
        this.taskType = taskType;
        this.target = target;
        this.text = text;
        this.payload = payload;
        this.playlistId = playlistId;
        this.item = item;
    }

    /**
     * Every case first checks that its request is still current and does nothing when it is stale.
     * Any type outside 0 to 19, including negative values, reaches the trial lookup in the default
     * branch. Types 12 and 13 (the redeem responses of an app.ui.CloneSyncTask of its PremiumManager
     * constructor, which nothing calls) are in DispatchTaskUnbuiltKinds, with applyRedeemResponse.
     */
    @Override
    public final void run() {
        int type = this.taskType;
        // Stays null except in case 19, where an error supplies its code.
        Integer num = null;
        switch (type) {
            case 0: {
                PlaylistServerUrls playlistServerUrls = (PlaylistServerUrls) this.target;
                long id = this.playlistId;
                String url = (String) this.text;
                // changed and result are one-element output arrays that the caller reads after run
                // returns.
                boolean[] changed = (boolean[]) this.payload;
                PlaylistEntity[] result = (PlaylistEntity[]) this.item;
                // Only Xtream playlists are handled; a missing or other kind of playlist returns
                // with both output arrays untouched.
                PlaylistEntity playlist = playlistServerUrls.playlistDao.findByKey(id);
                if (playlist != null && AppUtils.isXtreamPlaylist(playlist)) {
                    String resolvedUrl = PlaylistServerUrls.findEquivalentUrl(url, playlistServerUrls.getServerUrls(id));
                    // A null resolvedUrl also leaves the cache, the playlist row and both output
                    // arrays untouched.
                    if (resolvedUrl != null) {
                        // computeIfPresent leaves the cache without an entry for this id if it had
                        // none. The snapshot is invalidated before the playlist row is updated.
                        PlaylistServerUrls.preferredUrls.computeIfPresent(id, new MergeFunction(url, resolvedUrl, 1));
                        PlaylistServerUrls.invalidateSnapshot(playlistServerUrls.database);
                        // The row is saved and changed[0] set only when the stored URL differs, so
                        // a repeated report costs no write, while result[0] is filled in either
                        // case.
                        if (!PlaylistUtils.isSameUrl(playlist.getServerUrl(), resolvedUrl)) {
                            playlist.setServerUrl(resolvedUrl);
                            playlistServerUrls.playlistDao.savePlaylist(playlist);
                            changed[0] = true;
                        }
                        result[0] = playlist;
                        return;
                    }
                    return;
                }
                return;
            }
            case 1: {
                EpgFragment epgFragment = (EpgFragment) this.target;
                long requestId = this.playlistId;
                ExoPlayer expectedPlayer = (ExoPlayer) this.payload;
                MediaItem mediaItem = (MediaItem) this.item;
                String url = (String) this.text;
                Regex regex = EpgFragment.PATTERN;
                // Retries only while isCurrentPlayback accepts this request id and player, and
                // only while the player view or its overlay is visible.
                if (epgFragment.isCurrentPlayback(requestId, expectedPlayer, null)) {
                    if (!epgFragment.playerVisible) {
                        OverlayHolder overlayHolder = epgFragment.overlay;
                        if (overlayHolder == null || !overlayHolder.visible) {
                            return;
                        }
                    }
                    ExoPlayer player = epgFragment.player;
                    if (player != null) {
                        // The media item the player currently holds takes precedence over the one
                        // captured when the task was built.
                        MediaItem currentMediaItem = player.getCurrentMediaItem();
                        if (currentMediaItem != null) {
                            mediaItem = currentMediaItem;
                        }
                        // The player is reset, detached, stopped and emptied before the item is
                        // set again, so prepare starts from an empty queue.
                        epgFragment.resetPlaybackState();
                        epgFragment.detachPlayer(player);
                        player.stop();
                        player.clearMediaItems();
                        // Prefer the URL of the item that was actually playing
                        if (mediaItem == null || mediaItem.localConfiguration == null || mediaItem.localConfiguration.uri == null || mediaItem.localConfiguration.uri.toString() == null) {
                            // With no usable URI on the item and no fallback url, the player is
                            // left stopped and cleared.
                            if (url == null) {
                                return;
                            }
                        } else {
                            url = mediaItem.localConfiguration.uri.toString();
                        }
                        // Reached with a null item only when url was given, so a fresh item is
                        // built from that url.
                        if (mediaItem == null) {
                            mediaItem = EpgFragment.buildMediaItem(url);
                        }
                        epgFragment.setCurrentUrl(url);
                        epgFragment.logPlaybackEvent("playback-retry");
                        player.setMediaItem(mediaItem);
                        player.prepare();
                        player.play();
                        epgFragment.onPlaybackRestarted();
                        return;
                    }
                    return;
                }
                return;
            }
            case 2: {
                Function0 itemVisibilityCheck = (Function0) this.target;
                ProgramGuideGridView programGuideGridView = (ProgramGuideGridView) this.text;
                EpgFragment epgFragment = (EpgFragment) this.payload;
                EpgChannelReorderState reorderState = (EpgChannelReorderState) this.item;
                long version = this.playlistId;
                Regex regex = EpgFragment.PATTERN;
                // Any change of view mode, reorder state or reorder version since scheduling, or a
                // fragment no longer added, makes the task a no-op.
                if (epgFragment.isAdded() && epgFragment.viewMode == ViewMode.EPG && epgFragment.reorderState == reorderState && epgFragment.reorderVersion == version) {
                    // Focus goes back to the grid only when the visibility check reports false.
                    if (!((Boolean) itemVisibilityCheck.invoke()).booleanValue()) {
                        programGuideGridView.requestFocus();
                    }
                }
                return;
            }
            case 3: {
                EpgFragment epgFragment = (EpgFragment) this.target;
                long requestId = this.playlistId;
                RecyclerView recyclerView = (RecyclerView) this.text;
                Integer position = (Integer) this.payload;
                View view = (View) this.item;
                Regex regex = EpgFragment.PATTERN;
                if (epgFragment.isCurrentFocusRequest(requestId)) {
                    // When restoreFocus fails, the saved view takes focus instead, if there is
                    // one.
                    if (!epgFragment.restoreFocus(recyclerView, position, view, true, null) && view != null) {
                        view.requestFocus();
                        return;
                    }
                    return;
                }
                return;
            }
            case 4: {
                FilmsActivity filmsActivity = (FilmsActivity) this.target;
                long requestId = this.playlistId;
                String key = (String) this.text;
                GroupEntity groupEntity = (GroupEntity) this.payload;
                String title = (String) this.item;
                DecelerateInterpolator decelerateInterpolator = FilmsActivity.DECELERATE_INTERPOLATOR;
                // The group is shown only if isCurrentRequest accepts both the request id and the
                // key.
                if (filmsActivity.isCurrentRequest(requestId, key)) {
                    filmsActivity.showGroup(requestId, groupEntity, title);
                    return;
                }
                return;
            }
            case 5:
                // run makes no check of its own here; bindTitle receives the version and session
                // together with the title.
                SearchSectionItemAdapter.bindTitle((GlobalSearchViewHolder) this.target, (String) this.text, this.playlistId, (String) this.payload, (String) this.item);
                return;
            case 6: {
                GuideChannelAdapter guideChannelAdapter = (GuideChannelAdapter) this.target;
                RecyclerView recyclerView = (RecyclerView) this.text;
                long generation = this.playlistId;
                List list = (List) this.payload;
                HashMap hashMap = (HashMap) this.item;
                // Channels and programs are submitted only while the adapter is attached to the
                // same RecyclerView at the same generation, so results of an older load are
                // dropped.
                if (guideChannelAdapter.recyclerView == recyclerView && generation == guideChannelAdapter.generation) {
                    guideChannelAdapter.submitChannelsAndPrograms(list, hashMap);
                    return;
                }
                return;
            }
            case 7: {
                PreferencesFragment preferencesFragment = (PreferencesFragment) this.target;
                Runnable callback = (Runnable) this.text;
                long profileId = this.playlistId;
                ArrayList changes = (ArrayList) this.payload;
                Runnable onDone = (Runnable) this.item;
                // Nothing is applied unless runGuardedAction passes. After that, a profile id of
                // zero or less applies the changes with no PIN prompt, and a positive id asks for
                // the profile PIN first.
                if (preferencesFragment.runGuardedAction(null, callback)) {
                    if (profileId <= 0) {
                        preferencesFragment.promptPinSetup(changes, true, onDone, callback);
                        return;
                    }
                    FragmentActivity requireActivity = preferencesFragment.requireActivity();
                    // Both PIN callbacks are built from the same fragment, callback, changes and
                    // onDone, while the cancel callback wraps only the original callback.
                    app.support.AppUtils.showPinConfirmDialog(requireActivity, requireActivity, profileId, preferencesFragment.getString(R.string.dialog_parental_verify_title), preferencesFragment.getString(R.string.dialog_profile_pin_change_verify_message), preferencesFragment.getString(R.string.dialog_parental_verify_button), new PinDialogCallbacks(preferencesFragment, callback, changes, onDone), new com.google.firebase.crashlytics.internal.concurrency.DispatchCancelCallback(callback, 2), new PinDialogCallbacks(preferencesFragment, callback, changes, onDone));
                    return;
                }
                return;
            }
            case 8: {
                SerieDetailsActivity serieDetailsActivity = (SerieDetailsActivity) this.target;
                EpisodeEntity episodeEntity = (EpisodeEntity) this.text;
                SyncDaoImpl syncDaoImpl = (SyncDaoImpl) this.payload;
                long serieId = this.playlistId;
                SerieEntity serieEntity = (SerieEntity) this.item;
                AppDatabase appDatabase = serieDetailsActivity.database;
                long activityUserId = serieDetailsActivity.userId;
                long activityPlaylistId = serieDetailsActivity.playlistId;
                // Episode and series state use the activity's own user, playlist and series, while
                // the series id and entity carried by the task go only to the listener or the
                // store below.
                SerieEntity currentSerie = serieDetailsActivity.serie;
                long now = System.currentTimeMillis();
                // Local rows change first, both stamped with the same now, and only then is the
                // account sync requested.
                AppUtils.markEpisodeUnwatched(appDatabase, activityUserId, activityPlaylistId, episodeEntity, now);
                AppUtils.refreshSeriesWatchState(appDatabase, activityUserId, activityPlaylistId, currentSerie, now);
                SyncManager.getInstance(serieDetailsActivity.getApplicationContext()).requestSync(serieDetailsActivity.userId, serieDetailsActivity.playlistId);
                MediaIds mediaIds = serieDetailsActivity.getTraktItem();
                if (serieDetailsActivity.canSyncWithTrakt() && mediaIds != null) {
                    int season = episodeEntity.seasonNumber;
                    // Trakt gets a task only for a season of zero or more and an episode above
                    // zero: season 0, episode 3 qualifies, while episode 0 does not.
                    if (season >= 0 && episodeEntity.episodeNumber > 0) {
                        ContentType contentType = ContentType.TV;
                        serieDetailsActivity.traktRepository.localCache.enqueueTask(serieDetailsActivity.userId, serieDetailsActivity.playlistId, 7, contentType, mediaIds, null, true, season, episodeEntity.episodeNumber, 0, true, false, serieDetailsActivity.serie.providerId);
                    }
                }
                serieDetailsActivity.refreshEpisodesAsync(episodeEntity.episodeKey);
                Integer seasonNumber = episodeEntity.seasonNumber;
                Integer episodeNumber = episodeEntity.episodeNumber;
                // The update goes to the sink listener when one is set; otherwise it is recorded
                // in the source store, so exactly one of the two receives it.
                ChannelListener channelListener = (ChannelListener) syncDaoImpl.sink;
                if (channelListener != null) {
                    channelListener.onEpisodeUpdated(serieId, serieEntity, seasonNumber, episodeNumber);
                    return;
                } else {
                    ((WatchedChangeStore) syncDaoImpl.source).put(serieId, serieEntity, seasonNumber, episodeNumber, false, true);
                    return;
                }
            }
            case 9: {
                SplashActivity splashActivity = (SplashActivity) this.target;
                Span span = (Span) this.text;
                Context context = (Context) this.payload;
                long id = this.playlistId;
                SharedPreferences sharedPreferences = (SharedPreferences) this.item;
                // timeoutArmed is cleared on every path that decides no update will start,
                // failures included; when the service is started it is left as it was.
                AtomicBoolean updateRunning = splashActivity.timeoutArmed;
                // The caller's span ends here and a new span times the check itself, which the
                // finally block ends on every path.
                span.end();
                Span startSpan = Monitor.startSpan("splash.startup_update_check");
                try {
                    try {
                        PlaylistEntity playlist = AppDatabase.getInstance(context).playlistDao().findByKey(id);
                        long lastUpdateTime;
                        if (playlist != null && playlist.getLastUpdateDate() != null) {
                            lastUpdateTime = playlist.getLastUpdateDate().getTime();
                        } else {
                            lastUpdateTime = 0;
                        }
                        // The preference value serves only as a fallback for a missing playlist or
                        // one with no update date.
                        if (lastUpdateTime == 0) {
                            lastUpdateTime = sharedPreferences.getLong("last_update_time", 0L);
                        }
                        // With the last update 3 h ago the difference is 10800000 and the check
                        // below returns; at 5 h it is 18000000 and the check continues.
                        long currentTimeMillis = System.currentTimeMillis();
                        // Skip the update when the playlist was refreshed within the last 4 hours
                        if (lastUpdateTime > 0 && currentTimeMillis - lastUpdateTime < 14400000) {
                            updateRunning.set(false);
                            return;
                        }
                        PlaylistContentPolicy policy = new PlaylistContentPolicy(context);
                        SyncPolicy flags = policy.readEffective(id);
                        // The service starts only if the effective policy enables at least one of
                        // channels, films, series or EPG.
                        if (!flags.channels && !flags.films && !flags.series && !flags.epg) {
                            updateRunning.set(false);
                            return;
                        }
                        Intent intent = new Intent(context, UpdateService.class);
                        intent.setAction("START_AUTO_UPDATE");
                        context.startService(intent);
                        return;
                    } catch (Exception ex) {
                        updateRunning.set(false);
                    }
                } finally {
                    startSpan.end();
                }
                return;
            }
            case 10: {
                PremiumManager premiumManager = (PremiumManager) this.target;
                long requestId = this.playlistId;
                String deviceKey = (String) this.text;
                WatchHistorySync watchHistorySync = (WatchHistorySync) this.payload;
                RemoteResponse remoteResponse = (RemoteResponse) this.item;
                Object lock = premiumManager.stateLock;
                // The device check and the resulting grant or revoke run under stateLock as one
                // step.
                synchronized (lock) {
                    // A response for a device that is no longer the stored one is ignored, and the
                    // current status is posted again.
                    if (!premiumManager.isStoredDevice(requestId, deviceKey, watchHistorySync)) {
                        premiumManager.premiumStatus.postValue(premiumManager.isPremiumActive());
                        return;
                    }
                    if (remoteResponse != null && remoteResponse.verified) {
                        // A verified response may carry its own device key, which then replaces
                        // the requested one; an empty key keeps the original.
                        if (!TextUtils.isEmpty(remoteResponse.deviceKey)) {
                            deviceKey = remoteResponse.deviceKey;
                        }
                        premiumManager.grantPremium(deviceKey, remoteResponse.plan, remoteResponse.expiry, true, null);
                        return;
                    }
                    // A null or unverified response revokes premium.
                    premiumManager.revokePremium(true);
                    return;
                }
            }
            case 11: {
                PremiumManager premiumManager = (PremiumManager) this.target;
                long requestId = this.playlistId;
                String deviceKey = (String) this.text;
                WatchHistorySync watchHistorySync = (WatchHistorySync) this.payload;
                Exception exception = (Exception) this.item;
                synchronized (premiumManager.stateLock) {
                    // A failure for a device that is no longer stored is ignored entirely.
                    if (premiumManager.isStoredDevice(requestId, deviceKey, watchHistorySync)) {
                        ExecutorService executorService = EntitlementClient.executor;
                        Throwable cause = exception;
                        // Walk the cause chain looking for the failed remote call
                        while (true) {
                            if (cause == null) {
                                break;
                            } else if (!(cause instanceof RemoteCallException)) {
                                cause = cause.getCause();
                            } else {
                                RemoteCallException remoteError = (RemoteCallException) cause;
                                String functionName = remoteError.functionName;
                                // Only a permission-denied error from deviceVerifyManagedPremium
                                // revokes premium; the first RemoteCallException of any other
                                // kind, or a chain with none, ends the walk and the current status
                                // is posted unchanged.
                                if (!"deviceVerifyManagedPremium".equals(functionName) || !EntitlementClient.isPermissionDenied(remoteError.statusCode, functionName, remoteError.code, remoteError.message)) {
                                    break;
                                }
                                premiumManager.revokePremium(true);
                                return;
                            }
                        }
                        premiumManager.premiumStatus.postValue(premiumManager.isPremiumActive());
                    }
                    return;
                }
            }
            case 14: {
                ArrayList entries = (ArrayList) this.target;
                PrivaViaRepository privaViaRepository = (PrivaViaRepository) this.text;
                LatencyCache latencyCache = (LatencyCache) this.item;
                long version = this.playlistId;
                boolean[] confirmed = (boolean[]) this.payload;
                Iterator it = entries.iterator();
                while (it.hasNext()) {
                    PrivaViaOutboxEntity privaViaOutboxEntity = (PrivaViaOutboxEntity) it.next();
                    // Each sent entry is looked up again by query, and it is confirmed only if the
                    // stored row still has the same bindingId and isPendingConfirmation accepts it
                    // for this version.
                    PrivaViaOutboxEntity stored = privaViaRepository.getDao().findOutboxEntry(latencyCache.maxSize, latencyCache.currentSize, (String) latencyCache.store, privaViaOutboxEntity.query);
                    if (stored != null && stored.bindingId == privaViaOutboxEntity.bindingId && androidx.leanback.widget.GeneralHelpers.Companion.isPendingConfirmation(stored, version)) {
                        ((SyncReporter) privaViaRepository.queueRecorder).reportOutcome(latencyCache, stored, "confirmed", "server_confirmed", true, null, 0);
                        privaViaRepository.getDao().updateOutboxAttempt(latencyCache.maxSize, latencyCache.currentSize, stored.bindingId, (String) latencyCache.store, stored.query);
                        // Records that at least one entry was confirmed; nothing here sets it back
                        // to false.
                        confirmed[0] = true;
                    }
                }
                return;
            }
            case 15: {
                ArrayList entries = (ArrayList) this.target;
                PrivaViaRepository privaViaRepository = (PrivaViaRepository) this.text;
                LatencyCache latencyCache = (LatencyCache) this.payload;
                long version = this.playlistId;
                // Unlike case 14, the cache sits in payload and the output array sits in item.
                long[] maxRevision = (long[]) this.item;
                Iterator it = entries.iterator();
                while (it.hasNext()) {
                    PrivaViaOutboxEntity privaViaOutboxEntity = (PrivaViaOutboxEntity) it.next();
                    PrivaViaOutboxEntity stored = privaViaRepository.getDao().findOutboxEntry(latencyCache.maxSize, latencyCache.currentSize, (String) latencyCache.store, privaViaOutboxEntity.query);
                    if (stored != null && stored.bindingId == privaViaOutboxEntity.bindingId && androidx.leanback.widget.GeneralHelpers.Companion.isPendingConfirmation(stored, version)) {
                        ((SyncReporter) privaViaRepository.queueRecorder).reportOutcome(latencyCache, stored, "confirmed", "server_confirmed", true, null, 0);
                        privaViaRepository.getDao().updateOutboxAttempt(latencyCache.maxSize, latencyCache.currentSize, stored.bindingId, (String) latencyCache.store, stored.query);
                        // Keeps the largest confirmed bindingId: from a start of 0, confirmed ids
                        // 4 and 9 leave 9, and with none confirmed the start value stays.
                        maxRevision[0] = Math.max(maxRevision[0], stored.bindingId);
                    }
                }
                return;
            }
            case 16: {
                TraktSyncManager traktSyncManager = (TraktSyncManager) this.target;
                long userId = this.playlistId;
                ContentType contentType = (ContentType) this.text;
                ListType listSection = (ListType) this.payload;
                ArrayList entries = (ArrayList) this.item;
                AppDatabase appDatabase = traktSyncManager.database;
                // The old snapshot for this user, content type and section is deleted first, so an
                // empty list leaves the section empty rather than stale.
                appDatabase.traktSectionSnapshotDao().deleteSnapshot(userId, contentType.name(), listSection.name());
                if (!entries.isEmpty()) {
                    appDatabase.traktSectionSnapshotDao().saveAll(entries);
                    return;
                }
                return;
            }
            case 17: {
                TraktSyncRunner traktSyncRunner = (TraktSyncRunner) this.target;
                long userId = this.playlistId;
                ContentType contentType = (ContentType) this.text;
                ListType listSection = (ListType) this.payload;
                ArrayList entries = (ArrayList) this.item;
                // Unlike case 16 nothing is deleted here; saveSection receives the same four
                // values.
                traktSyncRunner.session.saveSection(userId, contentType, listSection, entries);
                return;
            }
            case 18: {
                PrivaViaLibraryViewModel privaViaLibraryViewModel = (PrivaViaLibraryViewModel) this.target;
                long requestId = this.playlistId;
                Throwable error = (Throwable) this.text;
                Page pageState = (Page) this.payload;
                Window pageWindow = (Window) this.item;
                // A response for a superseded request is dropped.
                if (privaViaLibraryViewModel.isCurrent(requestId)) {
                    androidx.lifecycle.MutableLiveData state = privaViaLibraryViewModel.getPageState();
                    Page newState;
                    if (error != null) {
                        // An error produces a copy of the previous page state that carries the
                        // error code and loading false.
                        newState = Page.copy(pageState, null, null, false, ArrayUtils.errorCode(error), null, 0L, false, 0, 3999);
                    } else {
                        List items = pageWindow.getRecords();
                        PagedResponse response = pageWindow.getLast();
                        // Drop items whose key was already seen
                        HashSet<Object> seenKeys = new HashSet<>();
                        ArrayList<Object> uniqueItems = new ArrayList<>();
                        for (Object entry : (Iterable) items) {
                            // The first item for a key wins and order is kept: keys A, B, A give
                            // A, B.
                            if (seenKeys.add(MediaUtils.dedupKey((JSONObject) entry))) {
                                uniqueItems.add(entry);
                            }
                        }
                        // The new page takes the response's JSON, next cursor and hasMore flag,
                        // together with the window's offset.
                        newState = Page.copy(pageState, uniqueItems, response.json, false, null, response.nextCursor, pageWindow.getOffset(), response.hasMore, 0, 3079);
                    }
                    state.setValue(newState);
                    // If the model is still marked loading, the flag is cleared and the refresh
                    // task is posted to the main handler after the new state is set.
                    if (privaViaLibraryViewModel.getLoading()) {
                        privaViaLibraryViewModel.setLoading(false);
                        privaViaLibraryViewModel.mainHandler.post(privaViaLibraryViewModel.getRefreshTask());
                        return;
                    }
                    return;
                }
                return;
            }
            case 19: {
                PrivaViaLibraryViewModel privaViaLibraryViewModel = (PrivaViaLibraryViewModel) this.target;
                long requestId = this.playlistId;
                String query = (String) this.text;
                List results = (List) this.payload;
                Throwable error = (Throwable) this.item;
                if (privaViaLibraryViewModel.isCurrent(requestId)) {
                    String emptyTitle = "";
                    String source = "people_search";
                    // A null result list becomes empty, and an error supplies its code; with no
                    // error the code stays null.
                    if (results == null) {
                        results = CollectionsKt.emptyList();
                    }
                    if (error != null) {
                        num = Integer.valueOf(ArrayUtils.errorCode(error));
                    }
                    // The search replaces the whole page state with a new page tagged
                    // people_search and an empty title.
                    privaViaLibraryViewModel.getPageState().setValue(new Page(emptyTitle, query, source, results, num, null, 4016));
                    break;
                }
                break;
            }
            // Reached by every value without a case, 12 and 13 included, so the fields must then
            // hold a TrialManager, a ListSession, a Throwable and a LookupResult.
            default: {
                TrialManager trialManager = (TrialManager) this.target;
                long requestId = this.playlistId;
                ListSession listSession = (ListSession) this.text;
                Throwable error = (Throwable) this.payload;
                LookupResult lookupResult = (LookupResult) this.item;
                // The lookup applies only if it is the latest request, the panel's host is still alive
                // and the session is still open.
                if (requestId == trialManager.requestId && trialManager.isActive() && listSession.isSessionValid()) {
                    // An error keeps the previous state, but onUpdate runs in both cases.
                    if (error == null) {
                        trialManager.state = lookupResult;
                    }
                    ((Runnable) trialManager.onUpdate).run();
                    return;
                }
                return;
            }
        }
    }
}
