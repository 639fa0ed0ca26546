/*
 * Adapts one object to many callback interfaces by casting the stored target to the type each
 * method expects and forwarding the call or running a small piece of logic against that target's
 * fields. The tag, fixed at construction, picks the branch in the methods that switch on it;
 * onItemSelected, getDecoderInfos, onSelect, onIndexChanged and onComplete ignore the tag and
 * always cast to one type. Callers must pair a tag with a target of the matching type and only
 * invoke the interface methods meant for that pairing, or the cast throws ClassCastException. The
 * instance holds only its two final fields, but several branches read and write state kept on the
 * target, such as pending entry ids, pending user ids and keyboard visibility flags.
 */
package app.callbacks2;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.app.Activity;

import androidx.media3.exoplayer.mediacodec.MediaCodecInfo;
import androidx.media3.exoplayer.mediacodec.MediaCodecSelector;
import androidx.media3.exoplayer.mediacodec.MediaCodecUtil;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDragHandleView;
import com.google.firebase.encoders.EncodingException;
import com.google.android.datatransport.runtime.logging.Logging;
import com.google.crypto.tink.shaded.protobuf.BackendResponse;
import com.albevo.wave_iptv.ActorDetailsActivity;
import com.albevo.wave_iptv.AddEditProfileActivity;
import com.albevo.wave_iptv.ChaineTVDao;
import com.albevo.wave_iptv.ChannelVisibilityListFragment;
import com.albevo.wave_iptv.ChannelVisibilityManagementFragment;
import com.albevo.wave_iptv.EpgFragment;
import com.albevo.wave_iptv.EpisodeDao;
import com.albevo.wave_iptv.FilmDao;
import com.albevo.wave_iptv.LoginActivity;
import com.albevo.wave_iptv.M3ULoadingActivity;
import com.albevo.wave_iptv.SerieDao;
import com.albevo.wave_iptv.StaticMenuPreferencesFragment;
import com.albevo.wave_iptv.VideoPlayerActivity;
import com.albevo.wave_iptv.onboarding.slides.ConnectionMenuSlideFragment;
import com.albevo.wave_iptv.jalmevan.JalmeVanActivity;
import com.albevo.wave_iptv.jalmevan.JalmeVanViewModel;
import com.albevo.wave_iptv.ui.activities.PremiumTrialPresentationActivity;
import com.albevo.wave_iptv.ui.activities.ServerUrlManagementActivity;
import com.albevo.wave_iptv.ui.dialogs.EditEpgSourceDialogFragment;
import com.albevo.wave_iptv.ui.dialogs.ServerUrlEditorDialogFragment;
import com.albevo.wave_iptv.ui.fragments.CloudSyncFragment;
import com.albevo.wave_iptv.viewmodels.AddEditProfileViewModel;
import com.albevo.wave_iptv.viewmodels.CloudSyncViewModel;
import com.albevo.wave_iptv.viewmodels.PremiumTrialViewModel;
import com.albevo.wavetvplayer.R;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import kotlin.text.Regex;

import app.adapters.OnItemSelectListener;
import app.adapters.ServerUrlAdapter;
import app.adapters.ServerUrlEntry;
import app.cache2.ChannelLoader;
import app.cache2.ListConsumer;
import app.cache2.RecordBatchConsumer;
import app.cache2.ListTransform;
import app.callbacks.FocusRequester;
import app.dispatch2.PlaylistUpdater;
import app.epg3.EpgSessionCallback;
import app.epg3.IndexListener;
import app.epg3.M3uPlaylistImportTask;
import app.epg3.SearchResultAdapter;
import io.reactivex.functions.Consumer;
import app.grid.ItemSelectListener;
import app.http.Http1Codec;
import app.onboarding.callbacks.IntroPlaylistImportTask;
import app.playlist.AddEditProfileTask;
import app.ui2.ActionRunnable;
import app.ui2.BackupRestoreController;
import app.ui2.DialogFocusTask;
import app.ui2.EditFocusRunnable;
import account.SessionManager;
import app.core.PlaylistUtils;
import com.google.android.datatransport.cct.internal.BatchedLogRequest;
import app.uploads.TransportConfig;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentResultListener;

/**
 * Rappel générique qui délègue à sa cible : le champ `tag` choisit, dans chaque
 * méthode, le cas du switch à exécuter.
 */
public final class ForwardingCallback implements ActivityResultCallback, FragmentResultListener, ListTransform, OnItemSelectListener, androidx.core.view.OnApplyWindowInsetsListener, ListConsumer, RecordBatchConsumer, ItemSelectListener, Consumer, OnCompleteListener, IndexListener, MediaCodecSelector {

   /**
    * Every method casts this to the type its branch expects, so its runtime type must agree with
    * tag and with the interface method being called.
    */
   public final Object target;

   // Pilote le switch dans chaque méthode.
   public final int tag;

   // Sélecteur de décodeurs qui délègue au sélecteur donné.
   public ForwardingCallback(VideoPlayerActivity activity, MediaCodecSelector delegate) {
      // 27 matches no case label in this class, so a switching method would fall to its default
      // branch; getDecoderInfos ignores tag and only needs target to be a MediaCodecSelector.
      this.tag = 27;
      this.target = delegate;
   }

   /**
    * For example, 12 pairs with an Http1Codec for consume, 6 with an EditEpgSourceDialogFragment
    * for onApplyWindowInsets, and 1 with a ServerUrlManagementActivity for onFragmentResult.
    */
   public ForwardingCallback(Object target, int tag) {
      this.tag = tag;
      this.target = target;
   }

   @Override
   public final void accept(Object t2) {
      // Tags 21 and 22 pass the emitted item unchanged to the same EpgSessionCallback.invoke.
      switch (this.tag) {
         case 21: {
            Regex regex = EpgFragment.pattern;
            ((EpgSessionCallback) this.target).invoke(t2);
            break;
         }
         case 22: {
            Regex regex = EpgFragment.pattern;
            ((EpgSessionCallback) this.target).invoke(t2);
            break;
         }
         default:
            // Any other tag treats the item as a Throwable, so a non-Throwable item fails the cast
            // with ClassCastException. Only the fixed
            // toast_erreur_lors_de_la_recherche_de_la_chaine string is shown, not the throwable's
            // message.
            SearchResultAdapter searchResultAdapter = (SearchResultAdapter) this.target;
            Throwable throwable = (Throwable) t2;
            PlaylistUtils.makeWaveToast(searchResultAdapter.activity, searchResultAdapter.activity.getString(R.string.toast_erreur_lors_de_la_recherche_de_la_chaine), 0).show();
            break;
      }
   }

   @Override
   public final void onItemSelected(View view, Object obj) {
      // Every selection hands the selected object to onDataLoaded; the clicked view is not used.
      ActorDetailsActivity actorDetailsActivity = (ActorDetailsActivity) this.target;
      int sectionIndex = ActorDetailsActivity.defaultSectionIndex;
      actorDetailsActivity.onDataLoaded(obj);
   }

   @Override
   public final List transform(List idsEpisodes) {
      // Each branch resolves the id list through a channelDao findByIds scoped by the holder's
      // userId and playlistId, so the same ids can give different results for another user or
      // playlist. Tag 2 reads the DAO from an IntroPlaylistImportTask, tag 15 from a
      // ChannelLoader, and any other tag from an M3uPlaylistImportTask.
      switch (this.tag) {
         case 2:
            IntroPlaylistImportTask session = (IntroPlaylistImportTask) this.target;
            return session.channelDao.findByIds(idsEpisodes, session.userId, session.playlistId);
         case 15:
            ChannelLoader session2 = (ChannelLoader) this.target;
            // Tag 15 asks the loader's database for its channelDao on every call rather than
            // reading a stored DAO field.
            return session2.database.channelDao().findByIds(idsEpisodes, session2.userId, session2.playlistId);
         default:
            M3uPlaylistImportTask playlistLoadTask = (M3uPlaylistImportTask) this.target;
            return playlistLoadTask.channelDao.findByIds(idsEpisodes, playlistLoadTask.userId, playlistLoadTask.playlistId);
      }
   }

   @Override
   public final void insertBatch(ArrayList arrayList) {
      // The batch is routed by tag. Tag 10 inserts series, tag 11 passes the list to upsertFilms,
      // and any other tag inserts episodes.
      switch (this.tag) {
         case 10:
            ((SerieDao) this.target).insertAll(arrayList);
            break;
         case 11:
            ((FilmDao) this.target).upsertFilms(arrayList);
            break;
         default:
            ((EpisodeDao) this.target).insertAll(arrayList);
            break;
      }
   }

   @Override
   public final void onFragmentResult(String key, Bundle bundle) {
      // Tag 1 applies the server URL editor dialog's result: a saved value either edits an
      // existing entry or adds a new one, and an unsaved result only restores focus.
      switch (this.tag) {
         case 1:
            ServerUrlManagementActivity serverUrlManagementActivity = (ServerUrlManagementActivity) this.target;
            // Both pending fields are reset to -1 and 1 at the end of this branch whatever the
            // outcome, so each dialog result uses the pending state once.
            long pendingEntryId = serverUrlManagementActivity.pendingEntryId;
            int focusTarget = serverUrlManagementActivity.pendingFocusTarget;
            boolean saved = bundle.getBoolean("server_url_editor_saved", false);
            // A missing entry id key falls back to the pending id. For example, pending 5 with no
            // key gives 5 and edits entry 5, while pending -1 gives -1 and takes the add path.
            long entryId = bundle.getLong("server_url_editor_entry_id", pendingEntryId);
            String value = bundle.getString("server_url_editor_value");
            // Both a saved flag and a non-null value are needed to change the list; otherwise
            // control goes to the focus restore below.
            if (saved && value != null) {
                ServerUrlAdapter serverUrlAdapter = serverUrlManagementActivity.adapter;
                // -1 means a new entry; any other id edits the entry with that id in place.
                if (entryId != -1) {
                    int index = serverUrlAdapter.indexOfId(entryId);
                    // If no entry has this id, the edit is dropped and no focus task is posted.
                    if (index != -1) {
                        serverUrlAdapter.entries.get(index).url = value;
                        serverUrlAdapter.notifyItemChanged(index);
                        // Posted rather than run inline, so the focus move runs after this
                        // callback has returned and the change notification has been queued.
                        serverUrlManagementActivity.recyclerView.post(new ServerUrlDelayedSeek(serverUrlManagementActivity, entryId, focusTarget, 0));
                    }
                } else if (serverUrlAdapter.entries.size() >= 4) {
                    serverUrlManagementActivity.showTooManyError();
                } else {
                    ServerUrlAdapter serverUrlAdapter2 = serverUrlManagementActivity.adapter;
                    // Ids come from the adapter's nextId counter, read and then incremented; with
                    // nextId 7 the new entry gets id 7 and the counter becomes 8.
                    long newId = serverUrlAdapter2.nextId;
                    serverUrlAdapter2.nextId = newId + 1;
                    ServerUrlEntry serverUrlEntry = new ServerUrlEntry(newId, value);
                    ArrayList arrayList = serverUrlAdapter2.entries;
                    // size is read before add, so it equals the new item's position; with three
                    // entries the item is inserted at 3, and every row is then rebound through
                    // notifyItemRangeChanged.
                    int size = arrayList.size();
                    arrayList.add(serverUrlEntry);
                    serverUrlAdapter2.notifyItemInserted(size);
                    serverUrlAdapter2.notifyItemRangeChanged(0, arrayList.size());
                    // The add button state is refreshed because the new entry may have reached the
                    // limit.
                    serverUrlManagementActivity.updateAddButtonState();
                    serverUrlManagementActivity.recyclerView.post(new ServerUrlDelayedAction(serverUrlManagementActivity, newId, 0));
                }
            } else if (pendingEntryId == -1 || serverUrlManagementActivity.adapter.indexOfId(pendingEntryId) == -1) {
                Button button = serverUrlManagementActivity.addButton;
                Objects.requireNonNull(button);
                button.post(new FocusRequester(button, 2));
            } else {
                serverUrlManagementActivity.recyclerView.post(new ServerUrlDelayedSeek(serverUrlManagementActivity, pendingEntryId, focusTarget, 3));
            }
            serverUrlManagementActivity.pendingEntryId = -1L;
            serverUrlManagementActivity.pendingFocusTarget = 1;
            break;
         default:
            // Any other tag handles the backup destination result; neither the key nor the bundle
            // is read, only the arrival of the result matters.
            final BackupRestoreController backupRestoreController = (BackupRestoreController) this.target;
            // The result listener is cleared before anything else, so the result is delivered at
            // most once.
            backupRestoreController.fragmentManager.clearFragmentResultListener("backup_smb_destination_selected");
            // The follow-up work is posted to the controller's handler instead of running inside
            // the result callback.
            backupRestoreController.handler.post(new ActionRunnable(backupRestoreController, 0));
            break;
      }
   }

   @Override
   public final void consume(ArrayList arrayList) {
      // Tag 12 takes the PlaylistUpdater held as the codec's session, casts its pingTask to
      // ChaineTVDao, and calls setGroupForIds with the list plus the session's userId and
      // playlistId.
      switch (this.tag) {
         case 12:
            Http1Codec http1Codec = (Http1Codec) this.target;
            PlaylistUpdater session = (PlaylistUpdater) http1Codec.session;
            ((ChaineTVDao) session.pingTask).setGroupForIds(arrayList, session.userId, session.playlistId);
            break;
         default:
            // kinds nothing builds
            break;
      }
   }

   // Pour Dolby Vision, les décodeurs HEVC passent avant ceux de Dolby Vision.
   @Override // androidx.media3.exoplayer.mediacodec.MediaCodecSelector
   public List getDecoderInfos(String mimeType, boolean requiresSecureDecoder, boolean requiresTunnelingDecoder) throws MediaCodecUtil.DecoderQueryException {
      // The tag is not checked; every call casts target to the wrapped MediaCodecSelector.
      MediaCodecSelector mediaCodecSelector = (MediaCodecSelector) this.target;
      ExecutorService executorService = VideoPlayerActivity.backgroundExecutor;

      // equalsIgnoreCase matches the "video/dolby-vision" MIME type in any letter case, and a null
      // mimeType simply fails the test and goes to the plain delegate call.
      if ("video/dolby-vision".equalsIgnoreCase(mimeType)) {
         // Both lists are queried with the same secure and tunneling flags, so the merged result
         // respects the same constraints.
         List<MediaCodecInfo> hevcDecoderInfos = mediaCodecSelector.getDecoderInfos("video/hevc", requiresSecureDecoder, requiresTunnelingDecoder);
         List<MediaCodecInfo> decoderInfos = mediaCodecSelector.getDecoderInfos(mimeType, requiresSecureDecoder, requiresTunnelingDecoder);
         // With no HEVC decoder available, the list for the requested type is returned as the
         // delegate gave it, even if null.
         if (hevcDecoderInfos != null && !hevcDecoderInfos.isEmpty()) {
            ArrayList merged = new ArrayList();
            for (MediaCodecInfo info : hevcDecoderInfos) {
               // Order is fixed by the two loops: HEVC entries go through addDecoderInfo first,
               // then the requested type's entries; with HEVC [h1, h2] and [d1], addDecoderInfo is
               // called for h1, h2, then d1.
               VideoPlayerActivity.addDecoderInfo(merged, info);
            }
            if (decoderInfos != null) {
               for (MediaCodecInfo info : decoderInfos) {
                  VideoPlayerActivity.addDecoderInfo(merged, info);
               }
            }
            return merged;
         }
         return decoderInfos;
      }
      // Any other MIME type goes straight to the wrapped selector.
      return mediaCodecSelector.getDecoderInfos(mimeType, requiresSecureDecoder, requiresTunnelingDecoder);
   }

   @Override
   public final void onSelect(int resId) {
      // Ignores tag. The resource id is turned into its entry name, and that name, not the numeric
      // id, is stored under "avatar" in the view model's saved state; getResourceEntryName throws
      // Resources.NotFoundException for an unknown id.
      JalmeVanActivity jalmeVanActivity = (JalmeVanActivity) this.target;
      JalmeVanViewModel jalmeVanViewModel = jalmeVanActivity.viewModel;
      String resourceEntryName = jalmeVanActivity.getResources().getResourceEntryName(resId);
      jalmeVanViewModel.savedState.set("avatar", resourceEntryName);
   }

   /**
    * Ignores tag and passes the new index directly to StaticMenuPreferencesFragment.selectTab.
    */
   @Override
   public final void onIndexChanged(int index) {
      ((StaticMenuPreferencesFragment) this.target).selectTab(index);
   }

   @Override
   public final void onActivityResult(Object result) {
      Intent resultData;
      // The result is cast to ActivityResult once for every tag; result code -1 is
      // Activity.RESULT_OK and 0 is Activity.RESULT_CANCELED throughout.
      ActivityResult activityResult = (ActivityResult) result;
      switch (this.tag) {
         case 0:
            PremiumTrialPresentationActivity premiumTrialPresentationActivity = (PremiumTrialPresentationActivity) this.target;
            int defaultPage = PremiumTrialPresentationActivity.DEFAULT_PAGE;
            // Only an OK result starts the trial, and only when the view model has already been
            // set.
            if (activityResult.getResultCode() == -1) {
               PremiumTrialViewModel premiumTrialViewModel = premiumTrialPresentationActivity.viewModel;
               if (premiumTrialViewModel != null) {
                  premiumTrialViewModel.startTrial();
               }
            }
            break;
         case 3:
            // Cancel refreshes account state with the cancelled message; any other code with data
            // tries Google sign-in with the account from the intent; missing data or an
            // ApiException refreshes with the generic error message. The whole branch is skipped
            // while the view model is null.
            ConnectionMenuSlideFragment connectionMenuSlideFragment = (ConnectionMenuSlideFragment) this.target;
            int slideResultCode = activityResult.getResultCode();
            Intent slideData = activityResult.getData();
            CloudSyncViewModel cloudSyncViewModel = connectionMenuSlideFragment.cloudSyncViewModel;
            if (cloudSyncViewModel != null) {
               if (slideResultCode == 0) {
                  cloudSyncViewModel.refreshAccountState(connectionMenuSlideFragment.getString(R.string.cloud_sync_sign_in_cancelled));
               } else if (slideData != null) {
                  try {
                     // getResult with ApiException.class rethrows a failed sign-in task's
                     // ApiException, which the catch below turns into the generic error message.
                     cloudSyncViewModel.signInWithGoogle((GoogleSignInAccount) GoogleSignIn.getSignedInAccountFromIntent(slideData).getResult(ApiException.class));
                  } catch (ApiException e) {
                     connectionMenuSlideFragment.cloudSyncViewModel.refreshAccountState(connectionMenuSlideFragment.getString(R.string.cloud_sync_sign_in_error_generic));
                  }
               } else {
                  cloudSyncViewModel.refreshAccountState(connectionMenuSlideFragment.getString(R.string.cloud_sync_sign_in_error_generic));
               }
            }
            break;
         case 8:
            // Tag 8 runs the same three-way sign-in handling as tag 3, but on the
            // CloudSyncFragment's view model.
            CloudSyncFragment cloudSyncFragment = (CloudSyncFragment) this.target;
            int syncResultCode = activityResult.getResultCode();
            Intent syncData = activityResult.getData();
            CloudSyncViewModel cloudSyncViewModel2 = cloudSyncFragment.viewModel;
            if (syncResultCode == 0) {
               cloudSyncViewModel2.refreshAccountState(cloudSyncFragment.getString(R.string.cloud_sync_sign_in_cancelled));
            } else if (syncData != null) {
               try {
                  cloudSyncViewModel2.signInWithGoogle((GoogleSignInAccount) GoogleSignIn.getSignedInAccountFromIntent(syncData).getResult(ApiException.class));
               } catch (ApiException e2) {
                  cloudSyncFragment.viewModel.refreshAccountState(cloudSyncFragment.getString(R.string.cloud_sync_sign_in_error_generic));
               }
            } else {
               cloudSyncViewModel2.refreshAccountState(cloudSyncFragment.getString(R.string.cloud_sync_sign_in_error_generic));
            }
            break;
         case 18:
            // Tag 18 handles the return from adding a playlist. When pendingUserId is -1, the
            // activity simply finishes with OK or CANCELED mirroring the result code.
            AddEditProfileActivity addProfileActivity = (AddEditProfileActivity) this.target;
            int defaultIndex = AddEditProfileActivity.defaultIndex;
            long newPlaylistId = -1;
            String newPlaylistName = null;
            // Extras are read only for an OK result with data, and resultData is forced to null
            // otherwise. For example, OK with new_playlist_id 42 gives 42, while OK without that
            // extra leaves -1.
            if (activityResult.getResultCode() == -1 && (resultData = activityResult.getData()) != null) {
               newPlaylistId = resultData.getLongExtra("new_playlist_id", -1);
               newPlaylistName = resultData.getStringExtra("new_playlist_name");
            } else {
               resultData = null;
            }
            if (addProfileActivity.pendingUserId != -1) {
               // Success needs an OK code, data and a playlist id other than -1; the session is
               // then preloaded for the pending user and new playlist before the toast and finish.
               if (activityResult.getResultCode() == -1 && resultData != null && newPlaylistId != -1) {
                  SessionManager.getInstance(addProfileActivity).preloadAsync(addProfileActivity.pendingUserId, newPlaylistId);
                  String profileName = addProfileActivity.nameInput.getText() != null ? addProfileActivity.nameInput.getText().toString() : "";
                  // A null or empty playlist name falls back to the profile-only success message,
                  // with an empty profile name if the input text is null.
                  String message = (newPlaylistName == null || newPlaylistName.isEmpty()) ? addProfileActivity.getString(R.string.toast_profile_created_success, profileName) : addProfileActivity.getString(R.string.toast_profile_and_playlist_created_success, profileName, newPlaylistName);
                  PlaylistUtils.makeWaveToast(addProfileActivity, message, 1).show();
                  addProfileActivity.clearInputFocus();
                  addProfileActivity.setResult(Activity.RESULT_OK);
                  addProfileActivity.finish();
               } else {
                  // OK with data but id -1 reports that the playlist failed, and anything else
                  // reports a cancelled add. Both cases queue AddEditProfileTask with the pending
                  // user id and 1 on the view model's executor, then finish with CANCELED.
                  if (activityResult.getResultCode() == -1 && resultData != null) {
                     PlaylistUtils.makeWaveToast(addProfileActivity, addProfileActivity.getString(R.string.toast_profile_created_playlist_failed), 1).show();
                  } else {
                     PlaylistUtils.makeWaveToast(addProfileActivity, addProfileActivity.getString(R.string.toast_playlist_add_cancelled), 1).show();
                  }
                  AddEditProfileViewModel addEditProfileViewModel = addProfileActivity.viewModel;
                  addEditProfileViewModel.executor.execute(new AddEditProfileTask(addEditProfileViewModel, addProfileActivity.pendingUserId, 1));
                  addProfileActivity.clearInputFocus();
                  addProfileActivity.setResult(Activity.RESULT_CANCELED);
                  addProfileActivity.finish();
               }
               // Cleared so a later result is not matched to this user.
               addProfileActivity.pendingUserId = -1L;
            } else {
               if (activityResult.getResultCode() == -1) {
                  addProfileActivity.setResult(Activity.RESULT_OK);
               } else {
                  addProfileActivity.setResult(Activity.RESULT_CANCELED);
               }
               addProfileActivity.clearInputFocus();
               addProfileActivity.finish();
            }
            break;
         default:
            // Any other tag is the channel visibility screen: on OK, the fragment in
            // channelListContainer reloads its channels if it is a ChannelVisibilityListFragment;
            // other results and fragment types are ignored.
            Fragment channelVisibilityManagementFragment = (ChannelVisibilityManagementFragment) this.target;
            if (activityResult.getResultCode() == -1) {
               Fragment channelListFragment = channelVisibilityManagementFragment.getChildFragmentManager().findFragmentById(R.id.channelListContainer);
               if (channelListFragment instanceof ChannelVisibilityListFragment) {
                  ((ChannelVisibilityListFragment) channelListFragment).reloadChannels();
               }
            }
            break;
      }
   }

   @Override
   public final void onComplete(Task task) {
      // Ignores tag. On success it shows the login toast, starts M3ULoadingActivity with NEW_TASK
      // and CLEAR_TOP, and finishes the login activity.
      LoginActivity loginActivity = (LoginActivity) this.target;
      int defaultFlags = LoginActivity.DEFAULT_FLAGS;
      if (task.isSuccessful()) {
         PlaylistUtils.makeWaveToast(loginActivity, loginActivity.getString(R.string.toast_login_successful), 0).show();
         Intent intent = new Intent(loginActivity, (Class<?>) M3ULoadingActivity.class);
         intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
         loginActivity.startActivity(intent);
         loginActivity.finish();
      } else {
         // On failure the task exception's message is formatted into the toast_login_failed
         // string.
         String message = task.getException().getMessage();
         PlaylistUtils.makeWaveToast(loginActivity, loginActivity.getString(R.string.toast_login_failed, message), 0).show();
      }
   }

   @Override
   public final androidx.core.view.WindowInsetsCompat onApplyWindowInsets(View view, androidx.core.view.WindowInsetsCompat windowInsetsCompat) {
      // Both branches track keyboard visibility and act only on a shown-to-hidden change. They
      // clear their focus flag before posting a focus task for the remembered view, so the task is
      // posted once.
      switch (this.tag) {
         case 6:
            EditEpgSourceDialogFragment editEpgSourceDialogFragment = (EditEpgSourceDialogFragment) this.target;
            // The IME inset type is the one tracked in imeVisible. The stored value is the previous
            // state, and it is overwritten only at the end.
            boolean isVisible = windowInsetsCompat.isVisible(androidx.core.view.WindowInsetsCompat.Type.ime());
            // Keyboard appearing, hidden to shown, clears pendingFocus.
            if (!editEpgSourceDialogFragment.imeVisible && isVisible) {
               editEpgSourceDialogFragment.pendingFocus = false;
            }
            // For example, with the previous state true, the current state false and inputFocused
            // true, an EditFocusRunnable is posted and inputFocused is reset.
            if (editEpgSourceDialogFragment.imeVisible && !isVisible && editEpgSourceDialogFragment.inputFocused) {
               View focusedView = editEpgSourceDialogFragment.focusedView;
               editEpgSourceDialogFragment.inputFocused = false;
               // A null focusedView still leaves inputFocused cleared, so nothing is retried on
               // the next change.
               if (focusedView != null) {
                  focusedView.post(new EditFocusRunnable(editEpgSourceDialogFragment, focusedView, 2));
               }
            }
            editEpgSourceDialogFragment.imeVisible = isVisible;
            break;
         default:
            // Any other tag applies the same hidden-transition logic to
            // ServerUrlEditorDialogFragment, keyed on focusRequested, with no step for the
            // keyboard appearing.
            ServerUrlEditorDialogFragment serverUrlEditorDialogFragment = (ServerUrlEditorDialogFragment) this.target;
            boolean isVisible2 = windowInsetsCompat.isVisible(androidx.core.view.WindowInsetsCompat.Type.ime());
            if (serverUrlEditorDialogFragment.imeVisible && !isVisible2 && serverUrlEditorDialogFragment.focusRequested) {
               View editorView = serverUrlEditorDialogFragment.focusedView;
               serverUrlEditorDialogFragment.focusRequested = false;
               if (editorView != null) {
                  editorView.post(new DialogFocusTask(serverUrlEditorDialogFragment, editorView, 1));
               }
            }
            // Stored last, so the next call compares against this call's state.
            serverUrlEditorDialogFragment.imeVisible = isVisible2;
            break;
      }
      // The same insets are returned without being consumed.
      return windowInsetsCompat;
   }
}
