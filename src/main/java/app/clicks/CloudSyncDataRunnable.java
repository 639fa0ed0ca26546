/*
 * Runs background work for the cloud sync fragment, chosen by mode. It reaches the fragment
 * through a weak reference, so a collected fragment simply ends the run. Mode 0 loads the active
 * user's playlists, or all enabled playlists when no user is active, picks a selected id and hands
 * both to the UI thread. Any other mode clears the cloud identities of every stored user, clears
 * the stored sync session id, then posts CloudSyncStateRunnable mode 2 to finish sign-out on the
 * UI thread. The dialog listener runs mode 1 on the fragment's executor.
 */
package app.clicks;

import android.content.Context;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.entity.UserEntity;
import com.albevo.wave_iptv.ui.fragments.CloudSyncFragment;

import account.SessionManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public final class CloudSyncDataRunnable implements Runnable {
   public final int mode;
   public final WeakReference reference;

   public CloudSyncDataRunnable(WeakReference reference, int mode) {
      this.mode = mode;
      this.reference = reference;
   }

   @Override
   public final void run() {
      CloudSyncFragment fragment;
      switch (this.mode) {
      case 0: {
         fragment = (CloudSyncFragment) this.reference.get();
         // Only this mode checks isAdded. The sign-out path runs even after the fragment is
         // detached, so the session is still cleared.
         if (fragment != null && fragment.isAdded()) {
            Context context = fragment.getContext();
            if (context != null) {
               AppDatabase database = AppDatabase.getInstance(context.getApplicationContext());
               SessionManager store = fragment.sessionManager;
               // In this class, -1 marks no active user or no playlist.
               long fallbackId = -1L;
               long userId;
               if (store != null) {
                  userId = store.getActiveUserId();
               } else {
                  userId = -1L;
               }

               List playlists;
               if (userId != -1L) {
                  playlists = database.playlistDao().findByUser(userId);
               } else {
                  playlists = database.playlistDao().findAllEnabled();
               }

               SessionManager currentStore = fragment.sessionManager;
               long activePlaylistId;
               if (currentStore != null) {
                  activePlaylistId = currentStore.getActivePlaylistId();
               } else {
                  activePlaylistId = -1L;
               }

               // Prefer the stored playlist, then the first available one
               long selectedId = activePlaylistId != -1L ? activePlaylistId
                     : !playlists.isEmpty() ? ((PlaylistEntity) playlists.get(0)).playlistId : fallbackId;
               // Example: with no stored playlist and playlists with ids 12 and 40, the selected
               // id is 12; with an empty list it is -1. The list and id are applied on the UI
               // thread.
               fragment.runOnUi(new androidx.media3.common.video.TaskRunnable(fragment, playlists, selectedId, 7));
            }
         }
         break;
      }
      default: {
         fragment = (CloudSyncFragment) this.reference.get();
         if (fragment != null) {
            if (fragment.playlistSyncRepository != null) {
               Context context = fragment.getContext();
               if (context != null) {
                  try {
                     // Any exception while reading users or clearing identities is caught here, so
                     // the session id is still cleared and the UI callback still posted.
                     ArrayList users = AppDatabase.getInstance(context.getApplicationContext()).userDao().findAll();
                     // With no stored users, only the active user's identities are cleared, and
                     // only when one is active.
                     if (users.isEmpty()) {
                        SessionManager store = fragment.sessionManager;
                        long userId;
                        if (store != null) {
                           userId = store.getActiveUserId();
                        } else {
                           userId = -1L;
                        }

                        if (userId != -1L) {
                           fragment.playlistSyncRepository.clearCloudIdentities(userId);
                        }
                     } else {
                        // Null entries in the user list are skipped.
                        int size = users.size();
                        for (int index = 0; index < size; ++index) {
                           UserEntity user = (UserEntity) users.get(index);
                           if (user != null) {
                              fragment.playlistSyncRepository.clearCloudIdentities(user.userId);
                           }
                        }
                     }
                  } catch (Exception e) {
                  }
               }
            }

            // This runs even when playlistSyncRepository or the context is missing, so the stored session
            // id is always cleared.
            SessionManager store = fragment.sessionManager;
            if (store != null) {
               store.setSyncSessionId(null);
            }

            // Mode 2 of CloudSyncStateRunnable signs out and re-enables the sign-out button.
            fragment.runOnUi(new CloudSyncStateRunnable(fragment, 2));
         }
      }
      }
   }
}
