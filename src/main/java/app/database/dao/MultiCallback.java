package app.database.dao;

import android.content.Context;
import android.widget.TextView;

import com.albevo.wavetvplayer.R;

import app.core.StringUtils;
import app.playback.PlayerAdvancedOptions;
import android.net.Uri;
import android.view.View;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.PreferencesFragment;
import com.albevo.wave_iptv.privavia.persistence.PrivaViaOutboxEntity;
import com.albevo.wave_iptv.simkl.persistence.SimklDao;
import com.albevo.wave_iptv.viewmodels.CloudSyncViewModel;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.functions.HttpsCallableResult;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;

import app.content.AccessCodeVerifier;
import app.content.SyncOptions;
import app.content.ValidationCallback;
import app.dao.ApiException2;
import app.dao.MediaRef;
import app.dao.ProgressAction;
import app.dao.SyncJob;
import app.dao.SyncManager;
import app.dao.SyncStep;
import app.epg3.MyWaveCallbacks;
import app.history.WatchHistorySync;
import app.onboarding.callbacks.LatencyCache;
import app.playback.PanelVisibilityCallback;
import app.privavia.sync.PrivaViaRepository;
import app.privavia.sync.ThrowingTask;
import app.settings.SettingsBackup;
import app.sports.WatchSyncHelper;
import app.sync.SyncImporter;
import app.privavia.sync.ReportBatcher;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.entity.FilmProgressEntity;
import com.albevo.wave_iptv.entity.EpisodeProgressEntity;
import app.sync3.UserSyncTaskContinuation;
import app.ui.MyWaveSectionAdapter;
import app.ui.SectionId;
import app.ui.SelectionListener;
import app.ui.StreamKey;
import app.ui2.SelectionCallback;

/**
 * One callback class for several small jobs; kind picks the job and first, second and third are
 * its arguments in the order the constructor got them. Kinds that nothing here handles do nothing
 * (and return null).
 */
public final class MultiCallback implements SelectionListener, SelectionCallback, OnSuccessListener, Continuation,
        ProgressAction, SyncJob, ThrowingTask, PanelVisibilityCallback {
    public final Object first;
    public final Object second;
    public final Object third;
    public final int kind;

    public MultiCallback(Object first, Object second, Object third, int kind) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.kind = kind;
    }

    /** Kind 3: a card of a My Wave row was selected; the row remembers the card's position. */
    @Override
    public void onSelected(SectionId sectionId, int groupPosition, int itemPosition) {
        if (this.kind == 3) {
            MyWaveSectionAdapter adapter = (MyWaveSectionAdapter) this.second;
            adapter.positionMemory.put(sectionId, Integer.valueOf(itemPosition));
            ((MyWaveCallbacks) this.third).onSelected(sectionId, groupPosition, itemPosition);
        }
    }

    /**
     * Kind 16: the sections chosen for a restore start the restore of that backup. Kind 17: the
     * sections chosen in the backup dialog go to the fragment's callback while it still shows the
     * same view.
     */
    @Override
    public void onSelectionChanged(Set<String> keys) {
        switch (this.kind) {
            case 16: {
                PreferencesFragment fragment = (PreferencesFragment) this.first;
                fragment.runWhenReady(new app.epg3.DispatchTask(4, fragment, (Uri) this.second, (SettingsBackup) this.third, keys));
                return;
            }
            case 17: {
                PreferencesFragment fragment = (PreferencesFragment) this.first;
                if (fragment.isAdded() && fragment.getView() == (View) this.second) {
                    ((SelectionCallback) this.third).onSelectionChanged(keys);
                }
                return;
            }
            default:
                return;
        }
    }

    /**
     * Kind 13: the server's answer to an access code check goes to the validation callback, with
     * the normalized code. Kind 26: once the access code's owner is looked up, the pairing code is
     * requested.
     */
    @Override
    public void onSuccess(Object result) {
        switch (this.kind) {
            case 13:
                ((ValidationCallback) this.third).onHolderReady(AccessCodeVerifier.buildEntitlement((HttpsCallableResult) result, (String) this.second));
                return;
            case 26:
                ((CloudSyncViewModel) this.first).createPairingCode((WatchHistorySync) this.second, (SyncOptions) this.third);
                return;
            default:
                return;
        }
    }

    /** Kind 25: the group sync update of the signed-in user, with a playlist refresh. */
    @Override
    public Object then(Task task) throws Exception {
        if (this.kind == 25) {
            return new UserSyncTaskContinuation((WatchSyncHelper) this.first, true, (Long) this.second, (String) this.third).then(task);
        }
        return null;
    }

    /**
     * Kind 20: the local episodes of the series a binding points at. Kind 23: the records of one
     * stored collection (SyncImporter.getEntries).
     */
    @Override
    public Object apply(SimklDao dao) {
        if (this.kind == 23) {
            StreamKey key = (StreamKey) this.second;
            return dao.listActionsByType(key.ownerId, key.position, key.source, (String) this.third);
        }
        if (this.kind == 20) {
            StreamKey key = (StreamKey) this.second;
            MediaRef ref = (MediaRef) this.third;
            Context context = ((SyncManager) ((WatchHistorySync) this.first).owner).context;
            return AppDatabase.getInstance(context).episodeDao().getEpisodesForSeries(key.ownerId, ref.playlistId, String.valueOf(ref.contentId));
        }
        return null;
    }

    /**
     * Kind 22: runs the sync step for the session. Kind 27: true while any action the import
     * enqueued is still in the outbox under the same binding. Kind 28: the import's batcher of
     * local watched items.
     */
    @Override
    public Object run() throws InterruptedException, InvalidKeyException, NoSuchAlgorithmException, ExecutionException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException, ApiException2 {
        switch (this.kind) {
            case 22:
                return ((SyncStep) this.third).perform((StreamKey) this.second);
            case 27: {
                PrivaViaRepository repository = (PrivaViaRepository) ((SyncImporter) this.first).delegate;
                LatencyCache session = (LatencyCache) this.second;
                repository.checkSession(session);
                for (Map.Entry entry : ((Map<?, ?>) this.third).entrySet()) {
                    PrivaViaOutboxEntity current = repository.getDao().findOutboxEntry(session.maxSize, session.currentSize, (String) session.store, (String) entry.getKey());
                    if (current != null && current.bindingId == ((Long) entry.getValue()).longValue()) {
                        return Boolean.TRUE;
                    }
                }
                return Boolean.FALSE;
            }
            case 28: {
                // The local watched items of every playlist of the session's user, for the
                // PrivaVia import: a film or episode with progress but not watched is partial.
                SyncImporter importer = (SyncImporter) this.first;
                PrivaViaRepository repository = (PrivaViaRepository) importer.delegate;
                LatencyCache session = (LatencyCache) this.second;
                repository.checkSession(session);
                ReportBatcher batcher = new ReportBatcher(importer, session, (String) this.third);
                AppDatabase database = AppDatabase.getInstance(repository.context);
                for (PlaylistEntity playlist : database.playlistDao().findByUser(session.maxSize)) {
                    long playlistId = playlist.getPlaylistId();
                    for (Object row : database.filmProgressDao().getFilmProgressForUser(session.maxSize, playlistId)) {
                        FilmProgressEntity film = (FilmProgressEntity) row;
                        if (film != null && !film.isDeleted && (film.isWatched || film.progress > 0)) {
                            importer.addFilmProgress(batcher, playlistId, film, !film.isWatched);
                        }
                    }
                    for (Object row : database.episodeProgressDao().getAllProgress(session.maxSize, playlistId)) {
                        EpisodeProgressEntity episode = (EpisodeProgressEntity) row;
                        if (episode != null && !episode.isDeleted && (episode.isWatched || episode.progress > 0)) {
                            importer.addEpisodeProgress(batcher, playlistId, episode, !episode.isWatched);
                        }
                    }
                }
                return batcher;
            }
            default:
                return null;
        }
    }

    @Override
    public void onVisibilityChanged(boolean shown) {
        if (this.kind == 24) {
            PlayerAdvancedOptions options = (PlayerAdvancedOptions) this.first;
            Context context = (Context) this.second;
            TextView state = (TextView) this.third;
            StringUtils.getPrefs(context).edit().putString("stream_delivery_format", shown ? "hls" : "ts").apply();
            if (state != null) {
                state.setText(shown ? R.string.advanced_option_state_hls : R.string.advanced_option_state_ts);
            }
            options.host.onSearchSubmit("stream-format-toggle");
        }
    }
}
