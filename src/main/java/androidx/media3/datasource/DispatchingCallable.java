package androidx.media3.datasource;

import android.content.Context;

import java.util.concurrent.Callable;

import app.content.PlaylistSyncRepository;
import app.dao.ProgressAction;
import app.film.FilmDaoImpl;
import app.onboarding.callbacks.IntroPlaylistImportTask;
import app.recording.EncryptedPrefsFactory;
import app.sync3.PlaylistSyncManager2;
import app.sync3.SyncRequest;
import app.ui.adapter.PreviewAdapter;
import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.entity.PlaylistEntity;

/**
 * Callable holding two values; the kind picks the work call() does.
 * Kind 7 inserts a playlist (IntroPlaylistImportTask, inside callInTransaction) and returns its id.
 * Kind 8 opens the encrypted SMB recording preferences (SmbPreferenceStore.open's pending open).
 * Kind 13 loads a channel's group (PreviewAdapter; the channel's lastSeen holds its group id).
 * Kind 14 runs a ProgressAction on the database's SimklDao (SyncImporter.runInDatabase, inside
 * runInTransaction).
 * Kind 15 loads the sync mapping of a SyncRequest's playlist (PlaylistSyncManager2.dispatchPending).
 * Kind 16 loads the sync mapping that carries a remote playlist uuid (FilmDaoImpl's sync side).
 * Any other kind returns null.
 */
public final class DispatchingCallable implements Callable {
    // selects which call call() makes
    public final int a;
    public final Object b;
    public final Object c;

    public DispatchingCallable(Object first, Object second, int kind) {
        this.a = kind;
        this.b = first;
        this.c = second;
    }

    @Override // java.util.concurrent.Callable
    public final Object call() {
        switch (this.a) {
            case 7:
                return Long.valueOf(((IntroPlaylistImportTask) this.b).playlistDao.insertPlaylist((PlaylistEntity) this.c));
            case 8:
                // The secure file is the one hasSmbPreferences names next to the plain one.
                return new EncryptedPrefsFactory().invoke((Context) this.c, "recording_smb_preferences_secure_v2");
            case 13: {
                ChaineTVEntity channel = (ChaineTVEntity) this.c;
                Long groupId = channel.lastSeen;
                return AppDatabase.getInstance(((PreviewAdapter) this.b).getContext()).groupDao()
                        .getGroupById(groupId != null ? groupId.longValue() : -1L);
            }
            case 14:
                return ((ProgressAction) this.b).apply(((AppDatabase) this.c).simklDao());
            case 15: {
                SyncRequest request = (SyncRequest) this.c;
                return ((PlaylistSyncManager2) this.b).mappingStore.playlistSyncDao.findMappingById(request.playlistId);
            }
            case 16:
                return ((PlaylistSyncRepository) ((FilmDaoImpl) this.b).syncRepository).playlistSyncDao
                        .findByRemoteKey((String) this.c);
            default:
                return null;
        }
    }
}
