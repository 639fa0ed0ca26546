package app.database.dao;

import android.content.Context;
import android.widget.TextView;

import com.albevo.wavetvplayer.R;

import app.core.StringUtils;
import app.playback.PlayerAdvancedOptions;
import android.net.Uri;
import android.view.View;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.EpisodeEntity;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.SerieEntity;
import com.albevo.wave_iptv.PreferencesFragment;
import com.albevo.wave_iptv.privavia.persistence.PrivaViaOutboxEntity;
import com.albevo.wave_iptv.simkl.persistence.SimklAction;
import com.albevo.wave_iptv.simkl.persistence.SimklDao;
import com.albevo.wave_iptv.viewmodels.CloudSyncViewModel;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.functions.HttpsCallableResult;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;
import org.json.JSONObject;

import app.content.AccessCodeVerifier;
import app.content.SyncOptions;
import app.content.ValidationCallback;
import app.common.media.MediaUtils;
import app.dao.SyncApiException;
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
import app.ui3.PrivaViaSyncClient;
import app.util.ArrayUtils;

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
     * requested. Kind 18: the splash's poll for an activation pending for the saved MAC.
     */
    @Override
    public void onSuccess(Object result) {
        switch (this.kind) {
            case 13:
                ((ValidationCallback) this.third).onHolderReady(AccessCodeVerifier.buildEntitlement((HttpsCallableResult) result, (String) this.second));
                return;
            case 18: {
                // The splash's poll for an activation pending for the saved MAC second (DispatchTask):
                // none goes on as a failed poll does (SplashFailureListener kind 0); a pending playlist
                // opens as the remote activation with the MAC as its token, as DeferredSessionAction's
                // poll does. There is no session on this path, so no profile id.
                com.albevo.wave_iptv.SplashActivity activity = (com.albevo.wave_iptv.SplashActivity) this.first;
                activation.PlaylistReference link = result != null ? ((app.sync3.ServiceHolder) result).store : null;
                if (link == null) {
                    activity.runOrFallback("fast_check_missing_session", null, "_remote_none");
                    return;
                }
                activity.runOrFallback("fast_check_missing_session", () -> activity.launchIntent(
                        app.sync3.PlaylistSyncUtils.buildLinkIntent(activity, link, (String) this.second, true, -1L,
                                activity.isNetworkConnected()), false), "_remote_link");
                return;
            }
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
     * Kind 19: the Simkl import's local watched films and episodes of every playlist of the
     * session's user, the newest watch per full key; one with a bad date or without an id is
     * counted in the skipped counter. Kind 20: the local episodes of the series a binding points
     * at. Kind 23: the records of one stored collection (SyncImporter.getEntries).
     */
    @Override
    public Object apply(SimklDao dao) {
        if (this.kind == 23) {
            StreamKey key = (StreamKey) this.second;
            return dao.listActionsByType(key.ownerId, key.position, key.source, (String) this.third);
        }
        if (this.kind == 19) {
            StreamKey key = (StreamKey) this.second;
            int[] skipped = (int[]) this.third;
            AppDatabase database = AppDatabase.getInstance(((SyncManager) ((PrivaViaSyncClient) this.first).delegate).context);
            LinkedHashMap watched = new LinkedHashMap();
            for (PlaylistEntity playlist : database.playlistDao().findByUser(key.ownerId)) {
                long playlistId = playlist.getPlaylistId();
                for (Object row : database.filmProgressDao().getFilmProgressForUser(key.ownerId, playlistId)) {
                    FilmProgressEntity film = (FilmProgressEntity) row;
                    if (film != null && film.isWatched && !film.isDeleted) {
                        FilmEntity entity = database.filmDao().findFilm(film.filmId, key.ownerId, playlistId);
                        putWatched(watched, skipped, film.lastWatchedDate == null ? film.updatedAt : film.lastWatchedDate.getTime(),
                                "movie", entity == null ? null : entity.trailerUrl, null, null, playlistId, film.filmId);
                    }
                }
                for (Object row : database.episodeProgressDao().getAllProgress(key.ownerId, playlistId)) {
                    EpisodeProgressEntity progress = (EpisodeProgressEntity) row;
                    if (progress != null && progress.isWatched && !progress.isDeleted) {
                        EpisodeEntity episode = database.episodeDao().getEpisode(key.ownerId, playlistId, progress.episodeId);
                        SerieEntity serie = null;
                        try {
                            serie = episode == null ? null : database.serieDao().findSerie(Integer.parseInt(episode.serieId), key.ownerId, playlistId);
                        } catch (NumberFormatException e) {
                        }
                        putWatched(watched, skipped, progress.lastWatchedDate == null ? progress.updatedAt : progress.lastWatchedDate.getTime(),
                                "show", serie == null ? null : serie.externalId, episode == null ? null : episode.seasonNumber,
                                episode == null ? null : episode.episodeNumber, playlistId, serie == null ? -1 : serie.providerId);
                    }
                }
            }
            return watched;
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
     * Kind 21: the title of a pending Simkl action's row: the media's title in the synced library,
     * with season and episode for an episode, else the media's key. Kind 22: runs the sync step
     * for the session. Kind 27: true while any action the import
     * enqueued is still in the outbox under the same binding. Kind 28: the import's batcher of
     * local watched items.
     */
    @Override
    public Object run() throws InterruptedException, InvalidKeyException, NoSuchAlgorithmException, ExecutionException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException, SyncApiException {
        switch (this.kind) {
            case 21: {
                SimklAction action = (SimklAction) this.third;
                MediaRef ref = ArrayUtils.parseMediaRef(new JSONObject(action.payloadJson));
                JSONObject entry = ArrayUtils.findEntry((SyncManager) this.first, (StreamKey) this.second, ref);
                String title = entry == null ? "" : MediaUtils.getTitle(entry);
                if (title.isEmpty()) {
                    return ref == null ? action.entityId : ref.fullKey();
                }
                return ref.episode == null ? title : title + " - S" + ref.season + "E" + ref.episode;
            }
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

    /** Kind 19's entry of one watched item: a bad date, else a missing id, counts it as skipped. */
    private static void putWatched(LinkedHashMap watched, int[] skipped, long watchedAt, String type, String tmdbId,
            Integer season, Integer episode, long playlistId, long contentId) {
        if (watchedAt <= 0 || watchedAt > System.currentTimeMillis() + 300000L) {
            skipped[0]++;
            return;
        }
        try {
            PrivaViaSyncClient.putIfNotExpired(watched, new MediaRef(type, "", tmdbId, "", "", season, episode, playlistId, contentId, false), watchedAt);
        } catch (IllegalArgumentException e) {
            skipped[0]++;
        }
    }
}
