/*
 * Handles async results for FilmDetailsActivity, with kind choosing the branch and the expected
 * type of obj. Kinds 0 and 1 store a favorite flag, and 2 forwards FilmMetadata to the main
 * thread. Kind 3 merges a JSON details response into the activity's FilmEntity, may persist it on
 * the executor, then posts a refresh. Kind 5 applies a progress/favorite pair to the buttons. Kind
 * 4 and every other kind build the same VideoPlayerActivity intent: kind 4 starts it in-app, and
 * the default passes it to an external player. Edits to the intent extras must therefore be made
 * in both places.
 */
package app.epg3;

import android.content.Intent;
import android.util.Pair;
import android.view.View;

import com.albevo.wave_iptv.FilmDetailsActivity;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.VideoPlayerActivity;
import com.albevo.wave_iptv.entity.FilmProgressEntity;

import java.util.function.Consumer;

import org.json.JSONException;
import org.json.JSONObject;

import app.core.PlaylistUtils;
import app.ratings.FilmMetadata;
import stalker.StalkerUtils;

/**
 * Callbacks de resultados async de FilmDetailsActivity; {@code kind} elige cuál se ejecuta.
 */
public final class FilmDetailsCallback implements Consumer {
    /**
     * Values 0 to 5 have their own branch; any other value falls to default and expects a
     * FilmProgressPair.
     */
    public final int kind;
    public final FilmDetailsActivity activity;

    public FilmDetailsCallback(FilmDetailsActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void accept(Object obj) {
        int kind = this.kind;
        final FilmDetailsActivity activity = this.activity;
        switch (kind) {
            case 0: {
                // A non-Boolean obj throws ClassCastException here.
                Boolean from = (Boolean) obj;
                int defaultState = FilmDetailsActivity.DEFAULT_STATE;
                activity.favorite = from;
                activity.updateFavoriteButton(false);
            } return;
            case 1: {
                Boolean from = (Boolean) obj;
                int defaultState = FilmDetailsActivity.DEFAULT_STATE;
                activity.favorite = from;
                activity.updateFavoriteButton(false);
            } return;
            case 2: {
                FilmMetadata from = (FilmMetadata) obj;
                // ActivityTask with code 12 runs the metadata handling on the main handler's
                // thread.
                activity.mainHandler.post(new ActivityTask(activity, from, 12));
            } return;
            case 3: {
                JSONObject response = (JSONObject) obj;
                if (response == null) { int defaultState = FilmDetailsActivity.DEFAULT_STATE; return; }
                // Each non-empty info value is written into the FilmEntity field assigned below
                // it, and absent or empty keys keep the existing value. Because the fields are
                // taken from the keys as written, the field names do not always match the JSON
                // keys.
                FilmEntity film = activity.film;
                try {
                    // Detalles de peliculas desde JSON
                    if (response.has("info")) {
                        JSONObject info = response.getJSONObject("info");

                        String movieImage = info.optString("movie_image", "");
                        if (!movieImage.isEmpty()) {
                            film.releaseDate = movieImage;
                        }

                        String coverBig = info.optString("cover_big", "");
                        if (!coverBig.isEmpty()) {
                            film.subtitleUrl = coverBig;
                        }

                        String youtubeTrailer = info.optString("youtube_trailer", "");
                        if (!youtubeTrailer.isEmpty()) {
                            film.firstAired = youtubeTrailer;
                        }

                        String director = info.optString("director", "");
                        if (!director.isEmpty()) {
                            film.streamUrl = director;
                        }

                        String cast = info.optString("cast", "");
                        if (!cast.isEmpty()) {
                            // Splits on comma plus space and keeps at most three names. "A, B, C,
                            // D" becomes "A, B, C"; "A,B" has no space and stays one entry.
                            String castArray[] = cast.split(", ");
                            StringBuilder stringBuilder = new StringBuilder();
                            for (int i = 0; i < Math.min(3, castArray.length); i++) {
                                if (i > 0) stringBuilder.append(", ");
                                stringBuilder.append(castArray[i]);
                            }
                            film.tmdbId = stringBuilder.toString();
                        }

                        String genre = info.optString("genre", "");
                        if (!genre.isEmpty()) {
                            film.director = genre;
                        }

                        String duration = info.optString("duration", "");
                        if (!duration.isEmpty()) {
                            film.cast = duration;
                        }

                        String releaseDate = info.optString("releasedate", "");
                        if (!releaseDate.isEmpty()) {
                            film.writer = releaseDate;
                        }

                         String plot = info.optString("plot", "");
                         if (!plot.isEmpty()) {
                             film.imageUrl = plot;
                         }

                        String rating = info.optString("rating", "");
                        if (!rating.isEmpty()) {
                            film.posterUrl = rating;
                        }

                        // Tries the keys tmdb_id, tmdb and tmdbid in that order, and the first
                        // non-empty one wins. It is trimmed before being stored on the activity
                        // and passed to setTrailerUrl.
                        String tmdb = info.optString("tmdb_id", "");
                        if (tmdb.isEmpty()) {
                            tmdb = info.optString("tmdb", "");
                        }
                        if (tmdb.isEmpty()) {
                            tmdb = info.optString("tmdbid", "");
                        }
                        if (!tmdb.isEmpty()) {
                            activity.tmdbId = tmdb.trim();
                            film.setTrailerUrl(activity.tmdbId);
                        }
                    }

                    if (response.has("movie_data")) {
                        JSONObject movieData = response.getJSONObject("movie_data");

                        String addedDate = movieData.optString("added", "");
                        if (!addedDate.isEmpty()) {
                            try {
                                // A non-numeric value leaves episodeCount unchanged.
                                film.episodeCount = Integer.parseInt(addedDate);
                            } catch (NumberFormatException e) {
                                // Ignorar si no es un número válido
                            }
                        }

                        // The fallback argument keeps the current studio when container_extension
                        // is absent.
                        film.studio = movieData.optString("container_extension", film.studio);
                    }
                } catch (JSONException e) {
                }

                FilmEntity finalFilm = activity.film;
                // Persists on the executor, through task code 13, only when a database is set and
                // originalTitle is not a Stalker URL.
                if (activity.database != null && !StalkerUtils.isStalkerUrl(finalFilm.originalTitle)) {
                    activity.executor.execute(new ActivityTask(activity, finalFilm, 13));
                }

                // Posted even if parsing failed partway, so the screen refreshes with whatever was
                // merged.
                activity.mainHandler.post(new FilmDetailsRunnable(activity, 19));
            } return;
            case 4: {
                FilmProgressEntity progress = (FilmProgressEntity) obj;
                int defaultState = FilmDetailsActivity.DEFAULT_STATE;
                Intent intent = new Intent(activity, VideoPlayerActivity.class);
                intent.putExtra("filmId", activity.film.type);
                intent.putExtra("filmName", activity.title);
                intent.putExtra("videoUrl", activity.sourceId);
                intent.putExtra("userId", activity.userId);
                intent.putExtra("playlistId", activity.playlistId);
                // Put film context for playback
                StalkerUtils.putFilmContext(intent, activity.film, activity.detailsResolved);
                // Put server config
                TextTriple serverConfig = activity.getServerCredentials();
                // Credential extras are added only when getServerCredentials returns non-null.
                if (serverConfig != null) {
                    intent.putExtra("serverUrl", serverConfig.first);
                    intent.putExtra("username", serverConfig.second);
                    intent.putExtra("password", serverConfig.third);
                }

                // The key has the form userId:playlistId:type, for example "7:3:42"; when it
                // equals restoredFilmKey the resume from privavia is skipped.
                boolean hasEarlyMdbPref = (activity.userId + ":" + activity.playlistId + ":" + activity.film.type).equals(activity.restoredFilmKey);
                if (hasEarlyMdbPref) {
                    intent.putExtra("skip_privavia_resume", true);
                }
                // Resume needs positive progress and duration and an unwatched record. For
                // example, progress 90000 with duration 5400000 and watched false puts
                // start_position 90000 and should_resume.
                if (progress != null && progress.getProgress() > 0 && progress.getDuration() > 0 && !progress.isWatched()) {
                    intent.putExtra("start_position", progress.getProgress());
                    intent.putExtra("should_resume", true);
                } else if (progress != null ? progress.isWatched() : activity.film.favorite) {
                    intent.putExtra("skip_privavia_resume", true);
                }

                // The player's result returns to the activity tagged with request code 1001.
                activity.startActivityForResult(intent, 1001);
            } return;
            case 5: {
                Pair result = (Pair) obj;
                int defaultState = FilmDetailsActivity.DEFAULT_STATE;
                // Results arriving after the activity is finishing or destroyed are dropped before
                // any view is touched.
                if (activity.isFinishing() || activity.isDestroyed()) return;
                long startTime = System.currentTimeMillis();
                // Pair.first carries the progress entity and Pair.second the favorite flag.
                FilmProgressEntity from = (FilmProgressEntity) result.first;
                activity.favorite = (Boolean) result.second;
                activity.updateFavoriteButton(false);
                activity.updateProgressButton(from);
                // The trailer button becomes visible only once this result arrives.
                activity.trailerButton.setVisibility(View.VISIBLE);
                activity.refreshActions();
                long endTime = System.currentTimeMillis();
            } return;
            default: {
                FilmProgressPair result = (FilmProgressPair) obj;
                int defaultState = FilmDetailsActivity.DEFAULT_STATE;
                // Verify activity is still valid
                if (activity.isFinishing() || activity.isDestroyed()) return;

                FilmProgressEntity info = result.film;
                // Without a film no intent is built, and nothing is opened.
                Intent intent = activity.film == null ? null : new Intent(activity, VideoPlayerActivity.class);
                if (intent != null) {
                    intent.putExtra("filmId", activity.film.type);
                    intent.putExtra("filmName", activity.title);
                    intent.putExtra("videoUrl", activity.sourceId);
                    intent.putExtra("userId", activity.userId);
                    intent.putExtra("playlistId", activity.playlistId);
                    // Put film context for playback
                    StalkerUtils.putFilmContext(intent, activity.film, activity.detailsResolved);
                    // Put server config
                    TextTriple serverConfig = activity.getServerCredentials();
                    if (serverConfig != null) {
                        intent.putExtra("serverUrl", serverConfig.first);
                        intent.putExtra("username", serverConfig.second);
                        intent.putExtra("password", serverConfig.third);
                    }

                    boolean hasEarlyMdbPref = (activity.userId + ":" + activity.playlistId + ":" + activity.film.type).equals(activity.restoredFilmKey);
                    if (hasEarlyMdbPref) {
                        intent.putExtra("skip_privavia_resume", true);
                    }
                    if (info != null && info.getProgress() > 0 && info.getDuration() > 0 && !info.isWatched()) {
                        intent.putExtra("start_position", info.getProgress());
                        intent.putExtra("should_resume", true);
                    } else if (info != null ? info.isWatched() : activity.film.favorite) {
                        intent.putExtra("skip_privavia_resume", true);
                    }
                }

                if (intent != null) {
                    // result.title goes to the external player along with the intent.
                    PlaylistUtils.openExternalPlayer(activity, intent, result.title);
                }
            } break;
        }
    }
}
