/*
 * Packs a target object, a long and an integer kind into one Runnable. run() casts the target to
 * the type its kind selects and uses the long as that case's id, token, position or duration.
 * Kinds 0 through 22 each have their own case. Every other value falls to the default, which marks
 * a PrivaVia session as imported. Many cases read or write their target's fields directly, so a
 * target of the wrong type for its kind fails with ClassCastException. Cases that post LiveData or
 * call runOnUiThread hand their results to the main thread. The focus cases touch views directly.
 */
package androidx.media3.exoplayer.audio;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.os.Trace;

import androidx.fragment.app.PostedFollowUp;
import androidx.lifecycle.LiveData;
import androidx.media3.common.Player;
import androidx.media3.effect.ViewActionTask;
import androidx.media3.exoplayer.source.preload.PreloadMediaSource;
import androidx.recyclerview.widget.RecyclerView;

import app.callbacks2.DispatchRunnable;
import app.model.ChannelListener;
import app.epg3.SearchResultAdapter;
import app.epg3.SerieDetailsRunnable;
import app.epg3.SettingsSectionConsumer;
import app.privavia.sync.AuthStore;
import app.privavia.sync.PrivaViaException;
import app.privavia.sync.PrivaViaRepository;
import app.privavia.PrivaViaSyncManager;
import app.onboarding.callbacks.AppIntroTask;
import app.onboarding.callbacks.CloudSyncItem;
import app.onboarding.callbacks.LatencyCache;
import app.playlist.PlaylistForm;
import app.tasks.CacheWarmupTask;
import app.details.BackdropTransitionController;
import app.ui.LatestRequestDebouncer;
import app.ui.HeroTitleAnimator;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.FilmDetailsActivity;
import com.albevo.wave_iptv.GlobalSearchActivity;
import com.albevo.wave_iptv.SerieDetailsActivity;
import com.albevo.wave_iptv.VideoPlayerActivity;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.entity.StalkerConfigEntity;
import com.albevo.wave_iptv.entity.UserEntity;
import com.albevo.wave_iptv.privavia.ui.PrivaViaSettingsViewModel;
import com.albevo.wave_iptv.onboarding.AppIntroActivity;
import com.albevo.wave_iptv.jalmevan.JalmeVanViewModel;
import com.albevo.wave_iptv.simkl.persistence.SimklDao;
import com.albevo.wave_iptv.utils.StickyLinearLayoutManager;
import com.albevo.wave_iptv.viewmodels.EditPlaylistViewModel;
import com.albevo.wave_iptv.viewmodels.EditStalkerPlaylistViewModel;
import com.albevo.wavetvplayer.R;

import account.IdListener;
import account.SessionManager;

import films.adapter.ActionAdapter;
import films.adapter.ActionItem;

import integration.IntegrationStore;

import nortador.Config;

import playlistui.DelayedSelector;

import app.core.AppUtils;
import app.core.ActivationResult;
import app.core.DatabaseLocks;
import app.core.LabelValue;
import app.core.PlaylistAuthCache;
import app.core.PlaylistUtils;
import app.core.SearchEngine;
import app.core.SearchIndexManager;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public final class SharedTaskRunnable implements Runnable {
  /**
   * The case selector; it is fixed at construction.
   */
  public final int a;
  /**
   * The target; its runtime type must match the case that a selects.
   */
  public final Object c;
  public final long b;

  /**
   * No check ties kind to target type; a mismatch shows up only when run() casts.
   */
  public SharedTaskRunnable(Object target, long id, int kind) {
    this.a = kind;
    this.c = target;
    this.b = id;
  }

  public SharedTaskRunnable(Object target, long id, Serializable unused, int kind) {
    this.a = kind;
    this.c = target;
    this.b = id;
  }

  @Override
  public final void run() {
    switch (a) {
      case 0:
        ((AudioRendererEventListener.EventDispatcher) c).positionAdvancing(this.b);
        return;
      case 1:
        ((PreloadMediaSource) c).preload(this.b);
        return;
      case 2: {
        HeroTitleAnimator animator = (HeroTitleAnimator) c;
        long requestId = this.b;

        // The pending reference is cleared before any check, so it is null afterwards even when
        // the generation test fails and nothing else happens.
        animator.pendingRunnable = null;
        // A callback posted for an earlier generation, or once a title is shown, does nothing.
        if (animator.isReady() && requestId == animator.generation && !animator.hasShown) {
          // A callback that runs before scheduledAt reschedules instead of swapping early.
          if (SystemClock.elapsedRealtime() >= animator.scheduledAt) {
            animator.swapLayers();
          } else {
            animator.scheduleUpdate();
          }
        }
        return;
      }
      case 3: {
        LatestRequestDebouncer detailsHolder = (LatestRequestDebouncer) c;
        // Only a runnable whose token still equals latestToken refreshes. Token 4 posted before
        // latestToken became 5 does nothing.
        if (this.b == detailsHolder.latestToken) {
          detailsHolder.refresh();
        }
        break;
      }
      case 4: {
        AppIntroActivity appIntroActivity = (AppIntroActivity) c;
        long playlistId = this.b;

        // A missing playlist ends this kind with no UI action at all.
        PlaylistEntity playlist = appIntroActivity.playlistDao.findByKey(playlistId);

        if (playlist != null) {
          // The playlist id and its owner id are recorded before the Stalker or login branch is
          // chosen.
          appIntroActivity.lastEpgUpdateId = playlist.getPlaylistId();
          appIntroActivity.lastEpgPlaylistId = playlist.getUserOwnerId();
          // A Stalker playlist without a config row posts AppIntroTask kind 1. With a config, both
          // the config and the playlist go to the UI thread.
          if (AppUtils.isStalkerPlaylist(playlist)) {
            StalkerConfigEntity config =
                appIntroActivity.database.stalkerConfigDao().findByUser(playlist.getPlaylistId());
            if (config == null) {
              appIntroActivity.runOnUiThread(new AppIntroTask(appIntroActivity, 1));
            } else {
              appIntroActivity.runOnUiThread(new PostedFollowUp(appIntroActivity, config, playlist, 25));
            }
          } else {
            CloudSyncItem syncItem;
            // Xtream-style login when server, username and password are all set, otherwise M3U
            if (AppIntroActivity.isNotBlank(playlist.getServerUrl())
                && AppIntroActivity.isNotBlank(playlist.getUsername())
                && AppIntroActivity.isNotBlank(playlist.getPassword())) {
              // The server URL fills both the third and the fourth argument.
              syncItem = new CloudSyncItem(
                  playlist.getName(), "id", playlist.getServerUrl(),
                  playlist.getServerUrl(), playlist.getUsername(), playlist.getPassword(), playlist.getEpgUrl());
            } else {
              // The M3U form carries no username or password, only the name, URL and EPG URL.
              syncItem = new CloudSyncItem(
                  playlist.getName(), "M3U", playlist.getServerUrl(), null, null, null, playlist.getEpgUrl());
            }
            // The built item is handed to the UI thread; this worker code itself touches no views.
            appIntroActivity.runOnUiThread(new DispatchRunnable(appIntroActivity, syncItem, 3));
          }
        }
        break;
      }
      case 5: {
        JalmeVanViewModel viewModel = (JalmeVanViewModel) c;
        long targetProfileId = this.b;

        try {
          // Results go out through postValue, so this database work can run off the main thread.
          AppDatabase db = AppDatabase.getInstance(viewModel.getApplication());
          UserEntity profile = db.userDao().findById(targetProfileId);
          List<PlaylistEntity> playlists = db.playlistDao().findByUser(targetProfileId);

          // An unknown profile or an empty playlist list reports clone_source_unavailable.
          // Otherwise sourceUser is set before the playlists are posted.
          if (profile == null || playlists.isEmpty()) {
            viewModel.statusMessage.postValue(R.string.clone_source_unavailable);
          } else {
            viewModel.sourceUser = profile;
            viewModel.errorEvents.postValue(playlists);
          }
        } catch (Exception ex) {
          // Any exception from the lookups reports clone_error instead.
          viewModel.statusMessage.postValue(R.string.clone_error);
        }
        break;
      }
      case 6: {
        FilmDetailsActivity filmDetailsActivity = (FilmDetailsActivity) c;
        long streamId = this.b;

        // Finds the first enabled action whose id equals the long; -1 means none matched.
        int matchedPosition = -1;
        RecyclerView.Adapter<?> adapter = filmDetailsActivity.actionsList.getAdapter();
        if (adapter instanceof ActionAdapter) {
          ActionAdapter actionAdapter = (ActionAdapter) adapter;

          for (int i = 0; i < actionAdapter.getItemCount(); i++) {
            ActionItem item = actionAdapter.getItem(i);
            if (item != null && item.id == streamId && item.enabled) {
              matchedPosition = i;
              break;
            }
          }

          // Fall back to the first item when nothing matches
          if (matchedPosition == -1 && actionAdapter.getItemCount() > 0) {
            matchedPosition = 0;
          }

          // -1 can remain only when the adapter has no items, and then nothing is scrolled or
          // focused.
          if (matchedPosition != -1) {
            RecyclerView.LayoutManager layoutManager = filmDetailsActivity.actionsList.getLayoutManager();
            // A StickyLinearLayoutManager gets its own sticky scroll, and any other manager gets a
            // plain scrollToPosition.
            if (layoutManager instanceof StickyLinearLayoutManager) {
              ((StickyLinearLayoutManager) layoutManager)
                  .scrollToPositionSticky(filmDetailsActivity.actionsList, matchedPosition);
            } else {
              filmDetailsActivity.actionsList.scrollToPosition(matchedPosition);
            }

            // A view holder exists only when the row is already laid out. Otherwise ViewActionTask
            // kind 21 is posted with the position, so focus is tried again later from the list's
            // queue.
            RecyclerView.ViewHolder viewHolder = filmDetailsActivity.actionsList.findViewHolderForAdapterPosition(matchedPosition);
            if (viewHolder != null) {
              viewHolder.itemView.requestFocus();
            } else {
              filmDetailsActivity.actionsList.post(new ViewActionTask(filmDetailsActivity, matchedPosition, 21));
            }
          }
        }
        break;
      }
      case 7: {
        SerieDetailsActivity serieDetailsActivity = (SerieDetailsActivity) c;
        long streamId = this.b;

        BackdropTransitionController transitionController;
        // Skipped while the activity is finishing or destroyed, or while a backdrop transition is
        // active; a null controller counts as inactive.
        if (!serieDetailsActivity.isFinishing()
            && !serieDetailsActivity.isDestroyed()
            && ((transitionController = serieDetailsActivity.transitionController) == null || !transitionController.active)) {

          RecyclerView.Adapter<?> adapter = serieDetailsActivity.traktActionsRecycler.getAdapter();
          if (adapter instanceof ActionAdapter) {
            ActionAdapter actionAdapter = (ActionAdapter) adapter;
            // Same lookup, first-item fallback and focus steps as kind 6, but on the Trakt actions
            // list, with SerieDetailsRunnable kind 6 as the deferred focus step.
            int matchedPosition = -1;

            for (int i = 0; i < actionAdapter.getItemCount(); i++) {
              ActionItem item = actionAdapter.getItem(i);
              if (item != null && item.id == streamId && item.enabled) {
                matchedPosition = i;
                break;
              }
            }

            if (matchedPosition == -1 && actionAdapter.getItemCount() > 0) {
              matchedPosition = 0;
            }

            if (matchedPosition != -1) {
              RecyclerView.LayoutManager layoutManager = serieDetailsActivity.traktActionsRecycler.getLayoutManager();
              if (layoutManager instanceof StickyLinearLayoutManager) {
                ((StickyLinearLayoutManager) layoutManager).scrollToPositionSticky(
                    serieDetailsActivity.traktActionsRecycler, matchedPosition);
              } else {
                serieDetailsActivity.traktActionsRecycler.scrollToPosition(matchedPosition);
              }

              RecyclerView.ViewHolder viewHolder = serieDetailsActivity.traktActionsRecycler.findViewHolderForAdapterPosition(matchedPosition);
              if (viewHolder != null) {
                viewHolder.itemView.requestFocus();
              } else {
                serieDetailsActivity.traktActionsRecycler.post(
                    new SerieDetailsRunnable(serieDetailsActivity, matchedPosition, 6));
              }
            }
          }
        }
        break;
      }
      case 8: {
        VideoPlayerActivity videoPlayerActivity = (VideoPlayerActivity) c;
        long positionMs = this.b;

        Player player = videoPlayerActivity.player;
        // Seeks only when a player exists and is STATE_READY. In any other state the position is
        // dropped, not queued, and playback is not started.
        if (player != null && player.getPlaybackState() == Player.STATE_READY) {
          videoPlayerActivity.player.seekTo(positionMs);
          videoPlayerActivity.player.setPlayWhenReady(true);
          videoPlayerActivity.refreshPlaybackUi();
        }
        break;
      }
      case 9: {
        // Here the target is the trace section name and the long is the delay in milliseconds
        // before the posted task runs.
        String name = (String) c;
        long duration = this.b;

        // Only one trace section is kept open at a time
        synchronized (Config.lock) {
          // An earlier section is ended and its pending task removed before the new section
          // begins, so each beginSection has a matching endSection.
          if (Config.warmupTask != null) {
            Trace.endSection();
            Config.mainHandler.removeCallbacks(Config.warmupTask);
            Config.warmupTask = null;
          }
          Trace.beginSection(name);
          // The task is stored so that the next call can cancel it. A call with 500 while a 2000
          // ms task still waits ends the old section at once and posts a fresh 500 ms task.
          Config.warmupTask = new CacheWarmupTask(7);
          Config.mainHandler.postDelayed(Config.warmupTask, duration);
        }
        break;
      }
      case 10:
        ((SettingsSectionConsumer) c).accept(this.b);
        break;
      case 11: {
        DelayedSelector delayedSelector = (DelayedSelector) c;
        // Fires only when the posted generation still matches; pending is cleared before fire()
        // runs.
        if (delayedSelector.generation == this.b) {
          delayedSelector.pending = null;
          delayedSelector.fire();
        }
        break;
      }
      case 12: {
        SimklDao simklDao = (SimklDao) c;
        long userId = this.b;
        // Actions are cleared before records, as two separate DAO calls for the same user.
        simklDao.clearActions(userId);
        simklDao.clearRecords(userId);
        break;
      }
      case 13: {
        Context context = (Context) c;
        long playlistId = this.b;

        ConcurrentHashMap pending = PlaylistAuthCache.pendingLoads;
        try {
          // If loading throws, nothing is stored and the throwable is dropped. In both outcomes
          // the id is then removed from pendingLoads, so it no longer counts as pending.
          ActivationResult info = PlaylistAuthCache.loadFromDatabase(context, playlistId);
          PlaylistAuthCache.entries.put(playlistId, info);
        } catch (Throwable ignored) {
        }
        pending.remove(Long.valueOf(playlistId));
        break;
      }
      case 14: {
        SearchIndexManager searchIndexManager = (SearchIndexManager) c;
        long playlistId = this.b;

        SystemClock.elapsedRealtime();
        // The read lock covers table creation and then clearing of this playlist's index. finally
        // releases it even when either step throws, and such exceptions are dropped.
        DatabaseLocks.acquireReadLock();
        try {
          searchIndexManager.createFtsTables();
          searchIndexManager.clearPlaylistIndex(playlistId);
        } catch (Exception e) {
        } finally {
          DatabaseLocks.releaseReadLock();
        }
        SystemClock.elapsedRealtime();
        break;
      }
      case 15: {
        SearchEngine searchEngine = (SearchEngine) c;
        long searchId = this.b;

        // Acts only if this id is still the engine's current search, the activity still treats it
        // as active, and the search was not cancelled. A stale failure, such as id 3 after search
        // 4 began, shows nothing.
        if (searchEngine.isCurrentSearch(searchId)) {
          // The callback's delegate is cast to GlobalSearchActivity, so this kind needs that
          // activity as the delegate.
          GlobalSearchActivity activity = (GlobalSearchActivity) searchEngine.callback.delegate;
          if (activity.isActiveSearch(searchId) && !activity.searchCancelled) {
            activity.setLoadingVisible(false);
            activity.showErrorToast(activity.getString(R.string.text_erreur_lors_de_la_recherche));
            SearchResultAdapter adapter = activity.resultsAdapter;
            if (adapter != null) {
              adapter.setLoading(false);
            }
            // Ends the search state: completed is set true and pending false, after the loading
            // indicators are hidden.
            activity.searchCompleted = true;
            activity.searchPending = false;
          }
        }
        break;
      }
      case 16: {
        AppDatabase db = (AppDatabase) c;
        long dbPlaylistId = this.b;

        // The stored stream refs are deleted before the Stalker config rows, as two separate calls.
        db.stalkerStreamRefDao().deleteByPlaylist(dbPlaylistId);
        db.stalkerConfigDao().deleteByUser2(dbPlaylistId);
        break;
      }
      case 17: {
        EditPlaylistViewModel vm = (EditPlaylistViewModel) c;
        long playlistId = this.b;

        try {
          PlaylistEntity playlist = vm.playlistDao.findByKey(playlistId);
          if (playlist != null) {
            // Registered URLs and the preferred URL come from the sync repository under the
            // playlist's id. A null preferred URL falls back to the playlist's own server URL.
            List<String> registeredUrls = vm.syncRepository.getServerUrls(playlist.getPlaylistId());
            String activeServerUrl = vm.syncRepository.getPreferredUrl(playlist.getPlaylistId());
            if (activeServerUrl == null) {
              activeServerUrl = playlist.getServerUrl();
            }

            // With no registered URLs, the normalized playlist URL becomes a one-item list, or the
            // list stays empty when normalization returns null.
            if (registeredUrls.isEmpty()) {
              String normalizedUrl = PlaylistUtils.normalizeServerUrl(playlist.getServerUrl());
              registeredUrls = normalizedUrl != null
                  ? Collections.singletonList(normalizedUrl)
                  : Collections.emptyList();
            }

            vm.playlist = EditPlaylistViewModel.copyPlaylist(playlist);
            vm.existingUrls = Collections.unmodifiableList(EditPlaylistViewModel.copyToArrayList(registeredUrls));
            vm.preferredServerUrl = activeServerUrl;
            vm.skipUrlCheck = false;

            vm.pendingState.postValue(playlist);
            vm.nameInput.postValue(playlist.getName());
            // A null type is shown as the id login type.
            vm.loginType.postValue(playlist.getType() != null ? playlist.getType() : "id");

            String currentEpgUrl = EditPlaylistViewModel.trimToNull(playlist.getEpgUrl());
            // The URL list is reordered with moveMatchingFirst against the active URL before EPG
            // resolution uses it.
            List<String> serverUrlOrder = EditPlaylistViewModel.moveMatchingFirst(
                activeServerUrl, registeredUrls);

            ChannelListener epgResolution = PlaylistUtils.resolveEpgSource(
                playlist, currentEpgUrl, serverUrlOrder);

            // On a match with at least one source, the first source's second value replaces the
            // EPG URL.
            if (epgResolution.matched && !((List<LabelValue>) epgResolution.sources)
                .isEmpty()) {
              currentEpgUrl = ((LabelValue) ((List<LabelValue>) epgResolution.sources).get(0)).second;
            }

            // pendingServerUrl is set only on a match and is null otherwise. A null EPG URL is
            // posted as an empty string.
            vm.pendingServerUrl = epgResolution.matched ? currentEpgUrl : null;
            vm.epgUrlInput.postValue(currentEpgUrl != null ? currentEpgUrl : "");

            // The id type fills the server fields and blanks the M3U field. M3U fills only the M3U
            // field and blanks the rest. Any other type posts none of these fields.
            if ("id".equalsIgnoreCase(playlist.getType())) {
              String matchedUrl = EditPlaylistViewModel.findMatchingUrl(
                  activeServerUrl, registeredUrls);

              // Uses the URL that matches the active one, else the first registered URL, else an
              // empty string.
              if (matchedUrl == null && !registeredUrls.isEmpty()) {
                matchedUrl = registeredUrls.get(0);
              }

              vm.serverUrlInput.postValue(matchedUrl != null ? matchedUrl : "");
              vm.serverUrlList.postValue(Collections.unmodifiableList(
                  EditPlaylistViewModel.copyToArrayList(registeredUrls)));
              vm.currentServerUrl.postValue(activeServerUrl != null ? activeServerUrl : "");
              vm.usernameInput.postValue(playlist.getUsername());
              vm.passwordInput.postValue(playlist.getPassword());
              vm.m3uUrlInput.postValue("");
            } else if ("M3U".equalsIgnoreCase(playlist.getType())) {
              vm.m3uUrlInput.postValue(playlist.getServerUrl());
              vm.serverUrlInput.postValue("");
              vm.serverUrlList.postValue(Collections.emptyList());
              vm.currentServerUrl.postValue("");
              vm.usernameInput.postValue("");
              vm.passwordInput.postValue("");
            }
          } else {
            // A missing playlist and a thrown exception both post an error string and clear
            // urlError.
            vm.credentialsError.postValue(vm.getApplication().getString(R.string.error_playlist_non_trouvee));
            vm.urlError.postValue(null);
          }
        } catch (Exception e) {
          vm.credentialsError.postValue(vm.getApplication().getString(R.string.error_chargement));
          vm.urlError.postValue(null);
        } finally {
          // Runs on every path, so the loading flag always ends false.
          vm.isLoading.postValue(Boolean.FALSE);
        }
        break;
      }
      case 18: {
        EditStalkerPlaylistViewModel vm = (EditStalkerPlaylistViewModel) c;
        long playlistId = this.b;

        androidx.lifecycle.MutableLiveData state = (androidx.lifecycle.MutableLiveData) vm.loadingState;
        PlaylistEntity playlist = vm.database.playlistDao().findByKey(playlistId);
        StalkerConfigEntity config = vm.database.stalkerConfigDao().findByUser(playlistId);

        // A missing playlist, a non-Stalker one, or one without a config row is rejected with the
        // configuration error.
        if (playlist == null || !AppUtils.isStalkerPlaylist(playlist) || config == null) {
          vm.errorEvent.postValue(vm.getApplication().getString(R.string.stalker_error_configuration));
          state.postValue(Boolean.FALSE);
        } else {
          // Null name, username, password, serial and device id become empty strings; portalUrl
          // and macAddress pass through as stored.
          vm.loadResult.postValue(new PlaylistForm(
              playlist.getName() != null ? playlist.getName() : "",
              config.portalUrl,
              config.macAddress,
              config.portalUsername != null ? config.portalUsername : "",
              config.portalPassword != null ? config.portalPassword : "",
              config.serialNumber != null ? config.serialNumber : "",
              config.sendDeviceId,
              config.deviceId != null ? config.deviceId : ""
          ));
          state.postValue(Boolean.FALSE);
        }
        break;
      }
      case 19:
        ((IdListener) c).onIdChanged(this.b);
        break;
      case 20: {
        SessionManager sessionManager = (SessionManager) c;
        long requestedPlaylistId = this.b;

        // Any exception in the steps below is caught and dropped, so a failed switch changes
        // nothing further.
        Context context = sessionManager.appContext;
        try {
          long currentUserId = sessionManager.getStoredUserId();

          // A playlist owned by another user is not activated
          if (currentUserId != -1L && requestedPlaylistId != -1L) {
            PlaylistEntity playlist = AppDatabase.getInstance(context).playlistDao().findByKey(requestedPlaylistId);
            if (playlist != null && playlist.getUserOwnerId() != currentUserId) {
              playlist.getUserOwnerId();
              return;
            }
          }

          // The stored user is made active and, when it is not -1, cleaned up before a playlist is
          // chosen.
          long userIdToUse = sessionManager.getStoredUserId();
          sessionManager.setActiveUserId(userIdToUse, false);
          if (userIdToUse != -1L) {
            sessionManager.cleanUpUser(userIdToUse);
          }

          // A user of -1 clears the active playlist. Otherwise the requested playlist is activated
          // only if this user owns it and runWithRetry returns true. In every other case
          // selectPlaylist picks one for the user.
          if (userIdToUse == -1L) {
            sessionManager.setActivePlaylistId(-1L, false);
          } else if (requestedPlaylistId != -1L) {
            PlaylistEntity playlist = AppDatabase.getInstance(context).playlistDao().findByKey(requestedPlaylistId);
            if (playlist != null && playlist.getUserOwnerId() == userIdToUse) {
              if (sessionManager.runWithRetry(userIdToUse, requestedPlaylistId)) {
                sessionManager.setActivePlaylistId(requestedPlaylistId, false);
              } else {
                sessionManager.selectPlaylist(userIdToUse);
              }
            } else {
              sessionManager.selectPlaylist(userIdToUse);
            }
          } else {
            sessionManager.selectPlaylist(userIdToUse);
          }

          sessionManager.getStoredUserId();
          SessionManager.getLongPref(-1L, sessionManager.prefs, "activePlaylistId");
        } catch (Exception unused) {
        }
        break;
      }
      case 21: {
        PrivaViaSyncManager syncManager = (PrivaViaSyncManager) c;
        long pId = this.b;

        // Deletes the user's outbox, then snapshots, then user data through the repository's DAO.
        // Kind 22 runs the same three deletions when given the repository directly.
        PrivaViaRepository repo = (PrivaViaRepository) syncManager.repository;
        repo.getDao().deleteOutboxForUser(pId);
        repo.getDao().deleteSnapshotsForUser(pId);
        repo.getDao().deleteUserData(pId);
        break;
      }
      case 22: {
        PrivaViaRepository privaViaRepository = (PrivaViaRepository) c;
        long pId = this.b;

        privaViaRepository.getDao().deleteOutboxForUser(pId);
        privaViaRepository.getDao().deleteSnapshotsForUser(pId);
        privaViaRepository.getDao().deleteUserData(pId);
        break;
      }
      default: {
        // Any kind above 22 or below 0 lands here, so the target must then be a PrivaVia settings
        // view model.
        PrivaViaSettingsViewModel privaViaSettingsViewModel = (PrivaViaSettingsViewModel) c;
        long pId = this.b;

        PrivaViaRepository repository = privaViaSettingsViewModel.repository;
        // The session lookup, the preference write and the change notice all run under
        // IntegrationStore.LOCK.
        synchronized (IntegrationStore.LOCK) {
          try {
            // The preference key is describe() plus ":imported", so a description "abc" writes
            // "abc:imported" as true, applied asynchronously.
            LatencyCache session = ((AuthStore) repository.session).getSession(pId);
            ((SharedPreferences) repository.prefs).edit()
                .putBoolean(session.describe().concat(":imported"), true)
                .apply();

            // If getSession throws PrivaViaException, nothing is written and no change is notified.
            repository.notifyChanged(pId);
          } catch (PrivaViaException e) {
          }
        }
        break;
      }
    }
  }
}
