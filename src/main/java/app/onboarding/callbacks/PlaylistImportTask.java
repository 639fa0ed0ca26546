/*
 * Runnable that finishes one of two operations on the UI side. Mode 0 ends a playlist load in the
 * intro activity. On failure it leaves or shows a warning; on success it picks the profile,
 * schedules a search index refresh, logs analytics, and then returns a result, opens the main
 * interface or starts a background import. Mode 1 applies a group rename result to a
 * GroupListFragment: it updates the matching item, refreshes the list, shows a snackbar and
 * broadcasts the change. flag decides the outcome in mode 1, and in mode 0 it decides together
 * with other conditions.
 */
package app.onboarding.callbacks;

import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;
import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import app.epg3.GroupItem;
import app.core.PlayerSettings;
import app.playback.MediaUtils;

import com.google.protobuf.ThrowHelper;
import com.albevo.wave_iptv.GroupListFragment;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.onboarding.AppIntroActivity;
import com.albevo.wave_iptv.onboarding.slides.ConnectionMenuSlideFragment;
import com.albevo.wavetvplayer.R;

import account.SessionManager;

import profiles.ProfileSelector;

import app.core.ContentType;
import app.core.PlaylistUtils;
import app.core.SearchIndexManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import app.epg3.AppUtils;
import app.observer.DeferredObserver;
import app.observer.SourceObserver;
import app.sync.SyncImporter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.google.android.material.snackbar.Snackbar;
import io.reactivex.CompletableObserver;
import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.disposables.DisposableHelper;
import io.reactivex.internal.disposables.SequentialDisposable;
import io.reactivex.internal.functions.ObjectHelper;
import io.reactivex.internal.observers.CallbackCompletableObserver;
import io.reactivex.schedulers.Schedulers;

public final class PlaylistImportTask implements Runnable {
   public final int mode;
   public final boolean flag;
   public final boolean replaceExisting;
   /**
    * Holds a PlaylistEntity in mode 0 and the new group name String in mode 1.
    */
   public final Object payload;
   public final Object target;
   public final boolean reloadOnly;
   /**
    * Holds the playlist id in mode 0 and the group id in mode 1.
    */
   public final long playlistId;

   public PlaylistImportTask(AppIntroActivity activity, long playlistId, boolean flag, boolean replaceExisting, boolean reloadOnly, PlaylistEntity payload) {
      this.mode = 0;
      this.target = activity;
      this.playlistId = playlistId;
      this.flag = flag;
      this.replaceExisting = replaceExisting;
      this.reloadOnly = reloadOnly;
      this.payload = payload;
   }

   public PlaylistImportTask(GroupListFragment fragment, boolean flag, long groupId, String groupName, boolean replaceExisting, boolean reloadOnly) {
      this.mode = 1;
      this.target = fragment;
      this.flag = flag;
      this.playlistId = groupId;
      this.payload = groupName;
      this.replaceExisting = replaceExisting;
      this.reloadOnly = reloadOnly;
   }

   @Override
   public final void run() {
      switch(this.mode) {
      case 0: {
         AppIntroActivity activity = (AppIntroActivity)this.target;
         PlaylistEntity entity = (PlaylistEntity)this.payload;
         // The loading indicator is hidden first, whatever the outcome.
         activity.hideLoading();
         long targetUserId = activity.targetUserId;
         long playlistId = this.playlistId;
         // An owner import has a target user, is not adding a playlist, and has a valid playlist
         // id.
         boolean ownerImport = targetUserId != -1L && !activity.addPlaylistMode && playlistId != -1L;
         // The failure branch runs only when flag is false and none of these holds:
         // replaceExisting together with reloadOnly, content already imported with a valid id, or
         // an owner import with replaceExisting. For example, flag false with replaceExisting and
         // reloadOnly both true still takes the success branch.
         if (!this.flag && (!this.replaceExisting || !this.reloadOnly) && (!activity.contentImported || playlistId == -1L) && (!ownerImport || !this.replaceExisting)) {
            // In add mode, a pending navigation target still opens the main interface; without
            // one, the activity closes with RESULT_CANCELED.
            if (activity.addPlaylistMode) {
               if (!TextUtils.isEmpty(activity.pendingNavigation)) {
                  AppUtils.markOnboardingCompleted(activity);
                  activity.openMainInterface();
               } else {
                  activity.setResult(Activity.RESULT_CANCELED);
                  activity.finish();
               }
            } else {
               PlaylistUtils.makeWaveToast(activity, activity.getString(R.string.text_erreur_lors_du_chargement), 1).show();
            }
         } else {
            // The owner comes from the entity if set, otherwise from the requested user, otherwise
            // it stays the active session user; -1 means unset at each level.
            long userId = SessionManager.getInstance(activity).getActiveUserId();
            if (entity != null && entity.getUserOwnerId() != -1L) {
               userId = entity.getUserOwnerId();
            } else {
               long requestedUserId = activity.targetUserId;
               if (requestedUserId != -1L) {
                  userId = requestedUserId;
               }
            }
            ProfileSelector.select(activity, userId);
            boolean localSource = PlaylistUtils.isLocalSource(entity);
            // Local sources and unset ids get no refresh; otherwise films, series and channels are
            // queued for this user and playlist.
            if (!localSource && userId != -1L && playlistId != -1L) {
               SearchIndexManager indexManager = SearchIndexManager.getInstance(activity);
               indexManager.schedulePlaylistRefresh(userId, playlistId, EnumSet.of(ContentType.FILMS, ContentType.SERIES, ContentType.CHANNELS), "onboarding_import");
            }
            ConnectionMenuSlideFragment menuSlide = activity.connectionMenuFragment;
            if (menuSlide != null) {
               menuSlide.onPlaylistConnected();
            }
            LatencyCache analytics = activity.analytics;
            // A null entity is logged under the method "unknown".
            String method = entity != null ? entity.getType() : "unknown";
            analytics.logConnectionSuccess(System.currentTimeMillis(), method);
            // For type "id", the server URL, username and password are written to the
            // PlayerSettings preferences, and apply writes them asynchronously.
            if (entity != null && "id".equalsIgnoreCase(entity.getType())) {
               PlayerSettings store = PlayerSettings.getInstance(activity);
               String serverUrl = entity.getServerUrl();
               String username = entity.getUsername();
               String password = entity.getPassword();
               SharedPreferences.Editor editor = store.prefs.edit();
               editor.putString("serverUrl", serverUrl);
               editor.putString("username", username);
               editor.putString("password", password);
               editor.apply();
            }
            boolean addPlaylistMode = activity.addPlaylistMode;
            if (addPlaylistMode) {
               boolean noPendingNavigation = TextUtils.isEmpty(activity.pendingNavigation);
               // Add mode returns to the caller with the new playlist's id and name when neither
               // openMainAfterImport nor a pending navigation asks for the main interface, and
               // saves onboarding step 1 first.
               if (!activity.openMainAfterImport && noPendingNavigation) {
                  activity.saveOnboardingStep(1);
                  Intent intent = new Intent();
                  if (entity != null) {
                     intent.putExtra("new_playlist_id", entity.getPlaylistId());
                     intent.putExtra("new_playlist_name", entity.getName());
                  }
                  activity.setResult(Activity.RESULT_OK, intent);
                  activity.finish();
               } else {
                  AppUtils.markOnboardingCompleted(activity);
                  activity.openMainInterface();
               }
            } else if (activity.targetUserId != -1L && !addPlaylistMode) {
               activity.saveOnboardingStep(1);
               Intent intent = new Intent();
               if (entity != null) {
                  intent.putExtra("new_playlist_id", entity.getPlaylistId());
                  intent.putExtra("new_playlist_name", entity.getName());
               }
               activity.setResult(Activity.RESULT_OK, intent);
               activity.finish();
            } else {
               // Onboarding is marked complete before either the main interface opens or the
               // import starts.
               AppUtils.markOnboardingCompleted(activity);
               // Local sources open the main interface at once. Remote ones run IntroAction 2 on
               // the background scheduler; its failure reaches IntroAction 3 (the observer's error
               // consumer) on the main-thread scheduler, its completion ThrowHelper 9 (no work).
               if (localSource) {
                  activity.openMainInterface();
               } else {
                  // run the import off the main thread, then continue on the main thread
                  IntroAction importAction = new IntroAction(activity, 2);
                  SyncImporter source = new SyncImporter(importAction);
                  Scheduler scheduler = Schedulers.io();
                  // A null io scheduler fails here with a NullPointerException whose message is
                  // "scheduler is null".
                  ObjectHelper.requireNonNull(scheduler, "scheduler is null");
                  Scheduler mainScheduler = AndroidSchedulers.mainThread();
                  ThrowHelper errorHandler = new ThrowHelper(9);
                  IntroAction completeAction = new IntroAction(activity, 3);
                  CallbackCompletableObserver observer = new CallbackCompletableObserver(completeAction, errorHandler);
                  // Both try levels act the same way. A NullPointerException passes through
                  // unchanged. Any other non-fatal Throwable is reported to AppUtils.reportUndeliverableError
                  // and thrown as the cause of a new NullPointerException.
                  try {
                     CompletableObserver observeOn = new DeferredObserver(observer, mainScheduler);
                     try {
                        SourceObserver subscribeOn = new SourceObserver(observeOn, source);
                        // onSubscribe is called before scheduleDirect, so the downstream already
                        // holds subscribeOn before the source can run on the io scheduler.
                        observeOn.onSubscribe(subscribeOn);
                        Disposable scheduled = scheduler.scheduleDirect(subscribeOn);
                        SequentialDisposable task = subscribeOn.tasks;
                        // DisposableHelper.replace stores the scheduled task in subscribeOn.tasks
                        // without disposing anything already there; if tasks was already disposed,
                        // the new task is disposed instead.
                        DisposableHelper.replace(task, scheduled);
                     } catch (NullPointerException e) {
                        throw e;
                     } catch (Throwable e) {
                        MediaUtils.rethrowFatal(e);
                        AppUtils.reportUndeliverableError(e);
                        NullPointerException npe = new NullPointerException("Actually not, but can't pass out an exception otherwise...");
                        npe.initCause(e);
                        throw npe;
                     }
                  } catch (NullPointerException e) {
                     throw e;
                  } catch (Throwable e) {
                     MediaUtils.rethrowFatal(e);
                     AppUtils.reportUndeliverableError(e);
                     NullPointerException npe = new NullPointerException("Actually not, but can't pass out an exception otherwise...");
                     npe.initCause(e);
                     throw npe;
                  }
               }
            }
         }
         return;
      }
      default: {
         GroupListFragment fragment = (GroupListFragment)this.target;
         String groupName = (String)this.payload;
         if (this.flag) {
            // Linear search for the item whose id equals the group id; index ends at -1 when none
            // matches.
            ArrayList groups = fragment.items;
            int index = 0;
            while (true) {
               if (index >= groups.size()) {
                  index = -1;
                  break;
               }
               if (((GroupItem)groups.get(index)).id == this.playlistId) {
                  break;
               }
               index++;
            }
            // A missing item skips the update, but the snackbar is still shown and the broadcast
            // still sent.
            if (index != -1) {
               GroupItem item = (GroupItem)groups.get(index);
               // Replacing with a non-null name makes it the original, custom and shown name all
               // at once, and clears renamed.
               if (this.replaceExisting && groupName != null) {
                  item.name = groupName;
                  item.originalName = groupName;
                  item.customName = groupName;
                  item.renamed = false;
               } else {
                  String originalName = item.originalName;
                  // The shown name falls back from the trimmed new name to the trimmed original
                  // name, then to the untitled group string. customName keeps the raw new name,
                  // even when it is null.
                  String displayName = GroupListFragment.trimToNull(groupName);
                  if (displayName == null) {
                     displayName = GroupListFragment.trimToNull(originalName);
                     if (displayName == null) {
                        displayName = fragment.getString(R.string.text_groupe_sans_nom);
                     }
                  }
                  item.name = displayName;
                  item.customName = groupName;
                  // System groups never count as renamed; other groups do when namesDiffer reports
                  // that the original and new names differ.
                  item.renamed = !item.isSystemGroup && GroupListFragment.namesDiffer(item.originalName, groupName);
               }
               int sortMode = fragment.sortMode;
               // Sort modes 2 and 3 order the list by name, so a rename can move the item. Those
               // modes re-sort, renumber and refresh everything; other modes refresh one row.
               if (sortMode != 2 && sortMode != 3) {
                  RecyclerView.Adapter adapter = fragment.adapter;
                  if (adapter != null) {
                     adapter.notifyItemChanged(index);
                  }
               } else {
                  // sortMode == 2 is passed as the comparator's flag, so modes 2 and 3 use the two
                  // variants of the name order.
                  Collections.sort(groups, GroupListFragment.alphabeticalComparator(sortMode == 2));
                  GroupListFragment.updatePositions(groups);
                  RecyclerView.Adapter adapter = fragment.adapter;
                  if (adapter != null) {
                     adapter.notifyDataSetChanged();
                  }
                  // The selection is restored after the full refresh, because the item may have
                  // moved.
                  fragment.restoreSelection();
               }
               fragment.onGroupsChanged();
            }
            View view = fragment.getView();
            if (view != null) {
               // reloadOnly picks the restored-original message over the renamed one; -1 is
               // Snackbar.LENGTH_SHORT.
               Snackbar.make(view,
                     fragment.getString(this.reloadOnly ? R.string.ui_group_original_name_restored
                     : R.string.ui_groupe_renomm_avec_succs), -1).show();
            }
            // A detached fragment returns here, because requireContext would throw when there is
            // no context.
            if (fragment.getContext() == null) {
               return;
            }
            Intent intent = new Intent("com.albevo.wave_iptv.ACTION_GROUP_NAME_CHANGED");
            // The broadcast carries no extras, so receivers learn only that some group name
            // changed.
            LocalBroadcastManager.getInstance(fragment.requireContext()).sendBroadcast(intent);
            return;
         }
         View view = fragment.getView();
         if (view != null) {
            // A failure shows an error snackbar with duration 0, which is Snackbar.LENGTH_LONG,
            // and sends no broadcast.
            Snackbar.make(view, fragment.getString(R.string.error_erreur_lors_du_renommage), 0).show();
         }
      }
      }
   }
}
