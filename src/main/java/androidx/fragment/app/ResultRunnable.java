package androidx.fragment.app;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.albevo.wave_iptv.EpgSourcesAdvancedActivity;
import com.albevo.wave_iptv.FilmDetailsActivity;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.GroupListFragment;
import com.albevo.wave_iptv.GroupVisibilityListFragment;
import com.albevo.wave_iptv.PreferencesFragment;
import com.albevo.wave_iptv.SerieDetailsActivity;
import com.albevo.wave_iptv.SerieEntity;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.entity.UserEntity;
import com.albevo.wave_iptv.onboarding.AppIntroActivity;
import com.albevo.wave_iptv.ui.fragments.CloudSyncFragment;
import com.albevo.wave_iptv.viewmodels.AddEditProfileViewModel;
import com.albevo.wave_iptv.viewmodels.PlaylistManagementViewModel;
import com.albevo.wavetvplayer.R;

import java.lang.ref.WeakReference;
import java.util.List;

import app.core.PlaylistUtils;
import app.epg3.EpgSourceActionRunnable;
import app.epg3.FavoritesAdapter;
import app.epg3.GroupListRunnable;
import app.onboarding.callbacks.IntroPlaylistImportTask;
import app.sync3.PlaylistSyncUtils;

/**
 * Small runnables of several call sites sharing one class; the kind picks the body and how the
 * three captured values are read.
 * <ul>
 * <li>2: (IntroPlaylistImportTask, success, history request) after an intro import, off the main thread.</li>
 * <li>3: (weak CloudSyncFragment, application context, refreshing) reads the cloud sync status, off the main thread.</li>
 * <li>7: (EpgSourcesAdvancedActivity, forceRefresh, primary url) the EPG sources were saved.</li>
 * <li>8: (FavoritesAdapter, localeChanged, onSubmitted) the favorites list was committed.</li>
 * <li>9: (FilmDetailsActivity, non-empty, focused action id) the action row was committed.</li>
 * <li>12: (FilmsActivity, success, group) the group was hidden for the playlist.</li>
 * <li>13, 14: (FilmsActivity, favorite, film or series) the favorite was written.</li>
 * <li>15: (GroupListFragment, saved, group ids) the selected groups' names were reset.</li>
 * <li>16: (GroupVisibilityListFragment, context, showLoading) saving the visibility failed.</li>
 * <li>19: (PreferencesFragment, profiles, hasPinSet) the profiles' PIN state was loaded.</li>
 * <li>22: (SerieDetailsActivity, non-empty, focused action id) the action row was committed.</li>
 * <li>24: (AddEditProfileViewModel, isNew, user) saves the profile.</li>
 * <li>25: (PlaylistManagementViewModel, playlists, report) saves the playlist order.</li>
 * </ul>
 * Kinds 1, 4, 10 and 11 have no branch: their callers don't show the work. Kind 23 (the
 * result of restoring premium access) is on the licence path and has no branch.
 */
public final class ResultRunnable implements Runnable {
    public final int kind;
    public final Object a;
    public final Object b;
    public final Object c;

    public ResultRunnable(Object a, Object b, Object c, int kind) {
        this.kind = kind;
        this.a = a;
        this.b = b;
        this.c = c;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 3: {
                CloudSyncFragment fragment = (CloudSyncFragment) ((WeakReference<?>) a).get();
                if (fragment != null && b != null) fragment.loadSyncStatus((Context) b, (Boolean) c);
                return;
            }
            case 2: {
                IntroPlaylistImportTask task = (IntroPlaylistImportTask) a;
                boolean success = (Boolean) b && !task.cancelled;
                boolean historyRequest = (Boolean) c;
                AppIntroActivity activity = task.activity;
                // The stored playlist is read here; as after the M3U loading screen's import
                // (PlaylistLoadTask), its naming dialog follows unless only content was reloaded,
                // and the finishing step (loadPlaylist) reports a failed or cancelled import.
                PlaylistEntity playlist = task.playlistId > 0 ? task.playlistDao.findByKey(task.playlistId) : null;
                if (success && playlist != null && !historyRequest) {
                    activity.runOnUiThread(() -> activity.confirmPlaylist(playlist, true, false, false));
                } else {
                    activity.runOnUiThread(() -> activity.loadPlaylist(task.playlistId, playlist, success, false, historyRequest));
                }
                return;
            }
            case 4: {
                com.albevo.wave_iptv.EpgChannelAssignmentEditorFragment fragment = (com.albevo.wave_iptv.EpgChannelAssignmentEditorFragment) a;
                boolean saved = (Boolean) b;
                String scope = (String) c;
                // The placeholder save (TaskRunnable2) is over: the editor takes input again and may apply
                // another. A saved placeholder goes to the guide's empty slots of the scope's channels; a
                // failed save is reported.
                fragment.placeholderDialogShowing = false;
                fragment.setOverlayBusy(false);
                Context context = fragment.requireContext();
                if (saved) {
                    fragment.sendEpgUpdatedBroadcast(context,
                            "channel".equals(scope) ? new int[]{fragment.localChannelId} : new int[0], true);
                } else {
                    PlaylistUtils.makeWaveToast(context, fragment.getString(R.string.epg_channel_assignment_save_error), 0).show();
                }
                return;
            }
            case 7: {
                EpgSourcesAdvancedActivity activity = (EpgSourcesAdvancedActivity) a;
                boolean forceRefresh = (Boolean) b;
                String primaryUrl = (String) c;
                // The save is over: the flag and progress set before it are cleared, listeners are
                // told, and the primary url goes back to the caller (with an EPG update first
                // when a refresh was asked for).
                activity.saving = false;
                activity.setLoading(false);
                activity.broadcastEpgUpdate();
                new EpgSourceActionRunnable(activity, primaryUrl, forceRefresh ? 0 : 1).run();
                return;
            }
            case 8: {
                FavoritesAdapter adapter = (FavoritesAdapter) a;
                boolean localeChanged = (Boolean) b;
                Runnable onSubmitted = (Runnable) c;
                // Unchanged rows are not rebound by the diff, so a new locale rebinds them all.
                if (localeChanged) {
                    adapter.notifyItemRangeChanged(0, adapter.getItemCount());
                }
                if (onSubmitted != null) {
                    onSubmitted.run();
                }
                return;
            }
            case 9: {
                FilmDetailsActivity activity = (FilmDetailsActivity) a;
                boolean hasItems = (Boolean) b;
                Long focusedId = (Long) c;
                // Focus returns to the action that held it before the list was rebuilt.
                if (hasItems && focusedId != null && !activity.isFinishing()) {
                    activity.focusActionItem(focusedId);
                }
                return;
            }
            case 12: {
                FilmsActivity activity = (FilmsActivity) a;
                boolean success = (Boolean) b;
                if (activity.isFinishing()) {
                    return;
                }
                if (success) {
                    LocalBroadcastManager.getInstance(activity)
                            .sendBroadcast(new Intent("com.albevo.wave_iptv.ACTION_GROUP_VISIBILITY_CHANGED"));
                    activity.resetState();
                } else {
                    activity.showActionError();
                }
                return;
            }
            case 13: {
                FilmsActivity activity = (FilmsActivity) a;
                boolean favorite = (Boolean) b;
                FilmEntity film = (FilmEntity) c;
                if (activity.isFinishing() || film == null) {
                    return;
                }
                PlaylistUtils.makeWaveToast(activity, activity.getString(
                        favorite ? R.string.item_added_to_favorites : R.string.item_removed_from_favorites,
                        film.title), 0).show();
                return;
            }
            case 14: {
                FilmsActivity activity = (FilmsActivity) a;
                boolean favorite = (Boolean) b;
                SerieEntity serie = (SerieEntity) c;
                if (activity.isFinishing() || serie == null) {
                    return;
                }
                PlaylistUtils.makeWaveToast(activity, activity.getString(
                        favorite ? R.string.item_added_to_favorites : R.string.item_removed_from_favorites,
                        serie.title), 0).show();
                return;
            }
            case 15: {
                GroupListFragment fragment = (GroupListFragment) a;
                boolean saved = (Boolean) b;
                if (!fragment.isAdded()) {
                    return;
                }
                if (saved) {
                    // The list is loaded again so the reset names show, and the parent is told.
                    fragment.reload();
                    fragment.onGroupsChanged();
                } else {
                    new GroupListRunnable(fragment, 2).run();
                }
                return;
            }
            case 16: {
                GroupVisibilityListFragment fragment = (GroupVisibilityListFragment) a;
                boolean showLoading = (Boolean) c;
                // Same ending as the detached path (ParentalPinRunnable kind 1): loading is cleared.
                fragment.onAccessChecked(showLoading);
                return;
            }
            case 19: {
                PreferencesFragment fragment = (PreferencesFragment) a;
                boolean hasPinSet = (Boolean) c;
                if (!fragment.isAdded()) {
                    return;
                }
                fragment.loaded = hasPinSet;
                fragment.updatePinStatusText();
                fragment.showProfileLocks((java.util.ArrayList) b);
                return;
            }
            case 22: {
                SerieDetailsActivity activity = (SerieDetailsActivity) a;
                boolean hasItems = (Boolean) b;
                Long focusedActionId = (Long) c;
                // Focus returns to the action that held it before the list was rebuilt.
                if (hasItems && focusedActionId != null && !activity.isFinishing()) {
                    activity.scheduleActionFocus(focusedActionId);
                }
                return;
            }
            case 24: {
                AddEditProfileViewModel viewModel = (AddEditProfileViewModel) a;
                boolean isNew = (Boolean) b;
                UserEntity user = (UserEntity) c;
                try {
                    if (isNew) {
                        // A new profile goes on to its playlist setup with its id.
                        long userId = viewModel.userDao.insertUser(user);
                        PlaylistSyncUtils.bumpProfileRevision(viewModel.getApplication(), userId);
                        viewModel.deleteLiveData.postValue(userId);
                    } else {
                        // An edited profile closes the screen with RESULT_OK.
                        viewModel.userDao.updateUser(user);
                        PlaylistSyncUtils.bumpProfileRevision(viewModel.getApplication(), user.getUserId());
                        viewModel.errorLiveData.postValue(null);
                    }
                } catch (Exception e) {
                    viewModel.savedLiveData.postValue(e.getMessage());
                }
                return;
            }
            case 25: {
                PlaylistManagementViewModel viewModel = (PlaylistManagementViewModel) a;
                List<PlaylistEntity> playlists = (List<PlaylistEntity>) b;
                boolean report = (Boolean) c;
                boolean saved;
                try {
                    for (PlaylistEntity playlist : playlists) {
                        viewModel.playlistDao.updateDisplayOrder(playlist.displayOrder, playlist.playlistId, playlist.userOwnerId);
                    }
                    saved = true;
                } catch (Exception e) {
                    // As when the queue rejects the task: the next snapshot yields the order again.
                    viewModel.needsReload.set(true);
                    saved = false;
                } finally {
                    viewModel.pendingCount.decrementAndGet();
                }
                if (report) {
                    viewModel.saveResultLiveData.postValue(saved);
                }
                return;
            }
            default:
                return;
        }
    }
}
