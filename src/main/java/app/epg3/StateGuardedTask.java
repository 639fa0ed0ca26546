/*
 * Runnable whose kind is set by the constructor used and picks one of three jobs. Kind 0 loads and
 * sorts FilmsActivity favourites on a background executor, kind 1 starts playback in
 * MyWaveFragment, and kind 2 refreshes stream headers in VideoPlayerActivity. The constructors
 * pack their arguments into the same generic fields, so each field's meaning depends on kind.
 * Kinds 1 and 2 first compare captured values with the target's current state and do nothing when
 * any differ. Kind 0 posts every outcome through postOnUiThread and shuts its executor down on
 * every exit path.
 */
package app.epg3;

import android.widget.Toast;

import app.core.PlaylistUtils;
import app.ui.MediaItem2;
import account.SessionManager;
import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.EpisodeEntity;
import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.MyWaveFragment;
import com.albevo.wave_iptv.VideoPlayerActivity;
import com.albevo.wavetvplayer.R;
import integration.IntegrationStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;

// ─────────────────────────────────────────────────────────────────────────────
// Runnable multi-usage selon "kind" :
//   0 : chargement des favoris de FilmsActivity en arrière-plan
//   1 : lancement de la lecture depuis MyWaveFragment
//   2 : mise à jour des en-têtes du flux dans VideoPlayerActivity
// ─────────────────────────────────────────────────────────────────────────────
public final class StateGuardedTask implements Runnable {
    /**
     * Holds the group id for kind 0, the view generation for kind 1 and the user id for kind 2.
     * run() reads it as currentRevision.
     */
    public final long ownerId;
    /**
     * Holds the request token for kind 0 and the playlist id for kinds 1 and 2. run() reads it as
     * generation.
     */
    public final long playlistId;
    /**
     * Holds timeNeeded for kind 0, the revision for kind 1 and currentTime for kind 2. run() reads
     * it as playlist.
     */
    public final long sessionId;
    /**
     * Holds the group name for kind 0, the MediaItem2 for kind 1 and the EpisodeEntity for kind 2.
     */
    public final Object payload;
    /**
     * Holds the ExecutorService for kind 0, the Throwable for kind 1 and the season map for kind
     * 2.
     */
    public final Object extra;
    public final Object target;
    public final int kind;

    public StateGuardedTask(FilmsActivity activity, long groupId, long requestToken, String groupName, long timeNeeded, ExecutorService executorService) {
        this.kind = 0;
        this.target = activity;
        this.ownerId = groupId;
        this.playlistId = requestToken;
        this.payload = groupName;
        this.sessionId = timeNeeded;
        this.extra = executorService;
    }

    public StateGuardedTask(MyWaveFragment fragment, long generation, long playlistId, long currentRevision, MediaItem2 entry, Throwable e) {
        this.kind = 1;
        this.target = fragment;
        this.ownerId = generation;
        this.playlistId = playlistId;
        this.sessionId = currentRevision;
        this.payload = entry;
        this.extra = e;
    }

    public StateGuardedTask(VideoPlayerActivity activity, EpisodeEntity taskId, long userId, long playlistId, long currentTime, HashMap remainingSegments) {
        this.kind = 2;
        this.target = activity;
        this.payload = taskId;
        this.ownerId = userId;
        this.playlistId = playlistId;
        this.sessionId = currentTime;
        this.extra = remainingSegments;
    }

    @Override
    public final void run() {
        // Each local takes the same field for every kind. The field comments give what it holds in
        // each case.
        long playlist = this.sessionId;
        long generation = this.playlistId;
        long currentRevision = this.ownerId;
        Object activity = this.extra;
        Object value = this.payload;
        Object requestGeneration = this.target;

        switch (kind) {
            case 0:
                FilmsActivity activity2 = (FilmsActivity) requestGeneration;
                String groupName = (String) value;
                ExecutorService executorService = (ExecutorService) activity;

                long userId2 = SessionManager.getInstance(activity2).getActiveUserId();
                long playlistId2 = SessionManager.getInstance(activity2).getActivePlaylistId();
                // Without an active user or playlist, nothing is loaded: FilmsIdActionTask is
                // posted with the captured value, and the executor is stopped.
                if (userId2 == -1 || playlistId2 == -1) {
                    // État de session invalide : passage explicite par postOnUiThread
                    activity2.postOnUiThread(
                            currentRevision,
                            generation,
                            groupName,
                            new FilmsIdActionTask(activity2, playlist, 12)
                    );
                    executorService.shutdown();
                    return;
                }
                // When not logged in, FilmsActionRunnable kind 11 is posted instead of loading.
                if (!activity2.isLoggedIn()) {
                    activity2.postOnUiThread(
                            currentRevision,
                            generation,
                            groupName,
                            new FilmsActionRunnable(activity2, 11)
                    );
                    executorService.shutdown();
                } else {
                    // Charger et trier les items en arrière-plan ; toute erreur
                    // (chargement, tri ou envoi) bascule sur FilmsLoadEndTask
                    try {
                        // The outer finally stops the executor even if posting from the inner
                        // catch throws.
                        try {
                            AppDatabase db = AppDatabase.getDatabase(activity2.getApplicationContext());
                            ArrayList items = new ArrayList<>();
                            HashMap favorites = new HashMap<>();
                            activity2.loadFavoritesForPlaylists(db, userId2, activity2.getPlaylists(db, userId2), activity2.activeFilter, items, favorites);
                            Runnable refreshRunnable;
                            // Login is checked again after the load, so a logout during it posts
                            // kind 12 with emptied lists instead of the loaded data.
                            if (!activity2.isLoggedIn()) {
                                items.clear();
                                favorites.clear();
                                refreshRunnable = new FilmsActionRunnable(activity2, 12);
                            } else {
                                activity2.sortItems(items, favorites);
                                // This is true when scrollPosition holds a saved value other than
                                // -1.
                                boolean scroll2TopSupplier = activity2.scrollPosition != -1;
                                // The favourites are copied so the UI-thread task gets its own
                                // map, not the one filled here.
                                HashMap finalFavorites = new HashMap<>(favorites);
                                refreshRunnable = new FilmsRefreshTask(activity2, playlist, finalFavorites, items, scroll2TopSupplier, currentRevision, generation, groupName);
                            }
                            activity2.postOnUiThread(currentRevision, generation, groupName, refreshRunnable);
                        } catch (Exception ioe) {
                            activity2.postOnUiThread(currentRevision, generation, groupName, new FilmsLoadEndTask(activity2, currentRevision, playlist, 1));
                        }
                    } finally {
                        executorService.shutdown();
                    }
                }
                return;
            case 1:
                MediaItem2 entry = (MediaItem2) value;
                Throwable throwable = (Throwable) activity;
                // Garde de génération : un entry d'une session précédente (avant changement de
                // playlist ou reset du fragment) ne doit pas lancer la lecture.

                MyWaveFragment waveFragment = (MyWaveFragment) requestGeneration;
                // All five checks must pass: the fragment is added, has a view, and its
                // viewGeneration, active playlist and integration revision still equal the
                // captured values. Otherwise the result is silently dropped.
                if (!waveFragment.isAdded() || waveFragment.getView() == null ||
                        currentRevision != waveFragment.viewGeneration ||
                        generation != waveFragment.settings.getActivePlaylistId() ||
                        playlist != IntegrationStore.getRevision(waveFragment.requireContext(), generation)) {
                    return;
                }
                // A null entry or any throwable shows the unresolved-content toast instead of
                // playing.
                if (entry != null && throwable == null) {
                    waveFragment.startPlayback(entry, false);
                } else {
                    PlaylistUtils.makeWaveToast(
                            waveFragment.requireContext(),
                            waveFragment.getString(R.string.privavia_content_unresolved),
                            Toast.LENGTH_SHORT
                    ).show();
                }
                return;
            default:
                VideoPlayerActivity videoPlayerActivity = (VideoPlayerActivity) requestGeneration;
                EpisodeEntity episodeEntity = (EpisodeEntity) value;
                HashMap episodesBySeason1 = (HashMap) activity;

                // The headers are updated only while the player's episode and three numeric fields
                // still match the captured values. The episode is compared by reference.
                if (videoPlayerActivity.currentEpisode != episodeEntity || videoPlayerActivity.lastPositionMs != currentRevision || videoPlayerActivity.userId != generation || videoPlayerActivity.playlistId != playlist) {
                    return;
                }

                // episodesBySeason is copied, or passed as null when absent, before going to
                // updateStreamHeaders.
                HashMap episodeBySeason = videoPlayerActivity.episodesBySeason != null
                        ? new HashMap<>(videoPlayerActivity.episodesBySeason)
                        : null;

                videoPlayerActivity.updateStreamHeaders(episodeBySeason, videoPlayerActivity.currentLanguage2, episodesBySeason1);
        }
    }
}
