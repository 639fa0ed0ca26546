/*
 * Asks a cloud function to link or unlink a playlist's remote copy, then mirrors the confirmed
 * state into local storage. setLinked finds the sync mapping and requires both the mapping and the
 * playlist to belong to the user. It records PlaylistSyncRepository.sequence before the blocking
 * call. After a matching response, it re-checks the sequence and mapping under
 * PlaylistSyncRepository.lock before it saves or deletes the mapping. It bumps the sequence so
 * other in-flight callers see the change.
 */
package app.sync3;

import android.content.Context;

import com.google.android.gms.tasks.Tasks;
import com.google.firebase.functions.FirebaseFunctions;
import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.entity.PlaylistSyncMappingEntity;

import app.content.PlaylistSyncRepository;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

import app.core.SyncDaoImpl;

public final class CloudPlaylistLinker {
   public static final ExecutorService executor = Executors.newSingleThreadExecutor();
   public final Context context;

   public CloudPlaylistLinker(Context context) {
      // Keeps the application context rather than the caller's, so an activity passed in is not
      // retained.
      this.context = context.getApplicationContext();
   }

   /**
    * Tasks.await blocks the calling thread, so this must run off the main thread; a failed cloud
    * call surfaces as ExecutionException.
    */
   public final void setLinked(long userId, long playlistId, boolean linked) throws IOException, InterruptedException, ExecutionException {
      AppDatabase database = AppDatabase.getInstance(this.context);
      PlaylistSyncRepository repository = new PlaylistSyncRepository(this.context);
      SyncDaoImpl syncDao = new SyncDaoImpl(this.context);
      PlaylistSyncMappingEntity mapping = repository.playlistSyncDao.findMappingById(playlistId);
      if (mapping == null) {
         // The repository's DAO is consulted first; SyncDaoImpl is only a fallback when it has no
         // row for the playlist.
         mapping = syncDao.loadPlaylistSyncMapping(playlistId, userId);
      }

      PlaylistEntity playlist = database.playlistDao().findByKey(playlistId);
      if (mapping != null && playlist != null && playlist.userOwnerId == userId && mapping.userId == userId) {
         String remoteUuid = mapping.remotePlaylistUuid;
         AtomicLong sequence = PlaylistSyncRepository.sequence;
         // Snapshot taken before the network round trip; if a local link change increments the
         // sequence meanwhile, the comparisons under the lock reject this result.
         long expectedSequence = sequence.get();
         HashMap params = new HashMap();
         params.put("playlistId", remoteUuid);
         params.put("linked", linked);
         PlaylistSyncUtils.addSyncParams(this.context, params, userId, remoteUuid);
         Object data = Tasks.await(FirebaseFunctions.getInstance("europe-west1").getHttpsCallable("deviceSetCloudPlaylistLink").call(params)).getData();
         if (!(data instanceof Map)) {
            com.google.protobuf.ThrowHelper.throwIllegalStateMessage("Invalid cloud response");
            return;
         }

         Map response = (Map)data;
         // The response must echo the same remote uuid and the requested state;
         // Boolean.valueOf(linked).equals(...) treats a missing or non-Boolean "linked" value as a
         // mismatch.
         if (remoteUuid.equals(response.get("remotePlaylistUuid")) && Boolean.valueOf(linked).equals(response.get("linked"))) {
            if (linked) {
               // The cloud session id is persisted before the local re-check, so it is kept even
               // if the local link turns out to have changed.
               PlaylistSyncUtils.persistCloudSession(userId, this.context, remoteUuid, (String)response.get("sessionId"));
               // the local link must not have changed while the cloud call was running
               synchronized(PlaylistSyncRepository.lock) {
                  if (sequence.get() != expectedSequence) {
                     com.google.protobuf.ThrowHelper.throwIllegalStateMessage("Local link changed");
                     return;
                  }

                  // The mapping is re-read inside the lock, this time falling back to
                  // identityStore, so the decision uses state no other holder of the lock can
                  // change underneath.
                  PlaylistSyncMappingEntity current = repository.playlistSyncDao.findMappingById(playlistId);
                  if (current == null) {
                     current = repository.identityStore.loadPlaylistSyncMapping(playlistId, userId);
                  }

                  if (current == null || current.userId != userId || !remoteUuid.equals(current.remotePlaylistUuid)) {
                     com.google.protobuf.ThrowHelper.throwIllegalStateMessage("Local link changed");
                     return;
                  }

                  // The sequence is bumped before saving, so a concurrent caller still holding the
                  // old snapshot fails its own check.
                  sequence.incrementAndGet();
                  repository.saveMapping(playlistId, userId, remoteUuid);
               }

               // Requests the sync task for this playlist from PlaylistSyncManager2, outside the
               // lock.
               PlaylistSyncManager2.getInstance(this.context).getSyncTask(userId, playlistId);
            } else {
               synchronized(PlaylistSyncRepository.lock) {
                  if (sequence.get() != expectedSequence) {
                     com.google.protobuf.ThrowHelper.throwIllegalStateMessage("Local link changed");
                     return;
                  } else {
                     PlaylistSyncMappingEntity current = repository.playlistSyncDao.findMappingById(playlistId);
                     if (current == null) {
                        current = repository.identityStore.loadPlaylistSyncMapping(playlistId, userId);
                     }

                     if (current == null || current.userId != userId || !remoteUuid.equals(current.remotePlaylistUuid)) {
                        com.google.protobuf.ThrowHelper.throwIllegalStateMessage("Local link changed");
                        return;
                     }

                     // Unlinking removes both the identity-store record and the DAO rows for the
                     // playlist, with the sequence bumped in between, all while the lock is held.
                     repository.identityStore.removeMapping(current);
                     sequence.incrementAndGet();
                     repository.playlistSyncDao.deleteByPlaylist(playlistId);
                  }
               }
            }

         } else {
            com.google.protobuf.ThrowHelper.throwIllegalStateMessage("Cloud link changed");
         }
      } else {
         // Reached when there is no mapping, the playlist is missing, or either one belongs to a
         // different user.
         com.google.protobuf.ThrowHelper.throwIllegalStateMessage("Cloud origin is unavailable");
      }
   }
}
