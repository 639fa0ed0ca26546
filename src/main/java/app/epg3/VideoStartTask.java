/*
 * Builds the film to play by one of two routes: stalker playlists build it through the player, and
 * other playlists query the film DAO. It then derives a stream URL and posts a ContentTask to
 * start playback. Failures post a PlayerActionRunnable code: 3 for no film, 2 for no URL, 4 for
 * any exception. After playback is posted, details are enriched, stalker films get a background
 * dispatch or a UI film load, and intent credentials trigger a VOD info request and description
 * loading.
 */
package app.epg3;

import android.text.TextUtils;
import android.content.Context;

import app.ratings.XtreamApiClient;
import app.cache2.ResultMapper;
import app.core.AppUtils;
import app.core.PlaylistUtils;
import app.onboarding.callbacks.DispatchTask;
import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.VideoPlayerActivity;
import stalker.StalkerUtils;

import java.util.Objects;

/**
 * Loads the film to play off the main thread, resolves its stream URL and hands playback,
 * metadata loading and error states back to the {@link VideoPlayerActivity}.
 */
public final class VideoStartTask implements Runnable {

    public final VideoPlayerActivity activity;
    public final long filmId;
    public final int kind;
    public final long playlistId;
    public final boolean resumed;
    public final long position;
    public final long seekPosition;

    public VideoStartTask(
            final VideoPlayerActivity activity,
            final long filmId,
            final int kind,
            final long playlistId,
            final boolean startPlayback,
            final long position,
            final long seekPosition) {
        this.activity = activity;
        this.filmId = filmId;
        this.kind = kind;
        this.playlistId = playlistId;
        this.resumed = startPlayback;
        this.position = position;
        this.seekPosition = seekPosition;
    }

    @Override
    public void run() {
        final VideoPlayerActivity player = activity;
        final boolean startPlayback = resumed;

        try {
            final AppDatabase database = AppDatabase.getInstance(player.getApplicationContext());
            // The playlist is looked up by filmId only when that id is not -1; otherwise null is
            // passed to the stalker check.
            final boolean isStalkerPlaylist = AppUtils.isStalkerPlaylist(
                    filmId != -1L ? database.playlistDao().findByKey(filmId) : null);

            FilmEntity resolved;
            if (isStalkerPlaylist) {
                resolved = player.buildFilmEntity(kind, playlistId, filmId);
            } else if (playlistId == -1L || filmId == -1L) {
                resolved = null;
            } else {
                resolved = database.filmDao().findFilm(kind, playlistId, filmId);
            }

            if (resolved == null) {
                player.postToUi(new PlayerActionRunnable(player, 3));
                return;
            }

            // player.film is set here, before the URL is resolved; enrichDescription later
            // compares against this value.
            player.film = resolved;

            // originalTitle is used as the stream URL; when it is empty, the intent's "videoUrl"
            // extra is used instead.
            String url = resolved.originalTitle;
            if (TextUtils.isEmpty(url)) {
                url = player.getIntent().getStringExtra("videoUrl");
            }
            // Stalker playlists keep the URL as it is. Otherwise a stalker URL in originalTitle
            // wins over the intent extra; an empty URL falls back to originalTitle; and any
            // non-stalker URL is rebuilt by PlaylistUtils.movieUrl from the player's playlistId,
            // the type and the studio.
            if (!isStalkerPlaylist) {
                final String declaredUrl = resolved.originalTitle;
                if (StalkerUtils.isStalkerUrl(declaredUrl)) {
                    url = declaredUrl;
                } else {
                    if (TextUtils.isEmpty(url)) {
                        url = declaredUrl;
                    }
                    if (!StalkerUtils.isStalkerUrl(url)) {
                        url = PlaylistUtils.movieUrl(
                                player.getApplicationContext(), player.playlistId, url, resolved.type, resolved.studio);
                    }
                }
            }

            // A URL still empty after every fallback ends the task with code 2.
            if (TextUtils.isEmpty(url)) {
                player.postToUi(new PlayerActionRunnable(player, 2));
                return;
            }

            player
                    .getSharedPreferences("PlayerPreferences", Context.MODE_PRIVATE)
                    .getLong("position_" + player.tagIndex(kind), 0L);
            // The ContentTask carries the start flag, position, URL and seek position to the UI
            // thread.
            player.postToUi(new ContentTask(player, startPlayback, position, url, seekPosition));

            player.enrichFilmDetails(resolved.type, resolved, resolved.trailerUrl);
            if (isStalkerPlaylist) {
                final long userId = player.userId, playlistId = player.playlistId;
                final Long fileSize = resolved.fileSize;
                // A background DispatchTask needs both a file size and a playlist id other than
                // -1; otherwise the film is loaded on the UI thread with kind 0.
                if (fileSize != null && playlistId != -1L) {
                    player.runOnWorker(new DispatchTask(player, playlistId, fileSize, resolved, userId));
                } else {
                    player.postToUi(new FilmLoadRunnable(player, resolved, userId, playlistId, 0));
                }
            }

            final String serverUrl = player.getIntent().getStringExtra("serverUrl");
            final String username = player.getIntent().getStringExtra("username");
            final String password = player.getIntent().getStringExtra("password");
            // The VOD request runs only for non-stalker playlists with non-blank username and
            // password; serverUrl is passed on unchecked.
            if (!isStalkerPlaylist
                    && username != null && !username.trim().isEmpty()
                    && password != null && !password.trim().isEmpty()) {
                final XtreamApiClient apiClient = new XtreamApiClient(serverUrl, username, password);
                final int type = resolved.type;
                apiClient
                        .getVodInfo(type)
                        .thenAccept(new FilmInfoConsumer(player, type, resolved, kind))
                        .exceptionally(new ResultMapper(17));
                enrichDescription(player, resolved);
            }
        } catch (Exception e) {
            player.postToUi(new PlayerActionRunnable(player, 4));
        }
    }

    /**
     * When the film shown by the player is still the resolved one, loads its description:
     * an empty description goes straight to the UI, any other one through a background task.
     */
    private static void enrichDescription(
            final VideoPlayerActivity player, final FilmEntity resolved) {
        final String description = resolved.imageUrl;
        final FilmEntity currentFilm = player.film;
        final long userId = player.userId;
        final long playlistId = player.playlistId;
        // Returns when player.film is null or its imageUrl no longer equals the resolved film's,
        // meaning a different film has been set since run assigned it.
        if (currentFilm == null || !Objects.equals(description, currentFilm.imageUrl)) {
            return;
        }
        // An empty description posts a UI load with kind 1; any other description goes to a worker
        // DispatchTask with kind 13.
        if (TextUtils.isEmpty(description)) {
            player.postToUi(new FilmLoadRunnable(player, currentFilm, userId, playlistId, 1));
            return;
        }
        player.runOnWorker(
                new DispatchTask(player, userId, playlistId, description, currentFilm, 13));
    }
}
