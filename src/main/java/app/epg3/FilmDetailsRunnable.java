/*
 * Dispatches on an integer action code to one of many small FilmDetailsActivity operations, so one
 * Runnable type serves executor jobs, handler posts and view posts. The code is fixed at
 * construction, and run acts on this.activity alone. Some cases queue follow-ups that form chains:
 * 2 posts 11 to mainHandler, and 11 posts 16 to the summary view. Codes that match no case run the
 * default branch, which clears the progress button and sets the film result.
 */
package app.epg3;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import app.callbacks2.FocusButtonTask;
import app.core.DateParser;
import app.core.SyncDaoImpl;
import app.ratings.FeatureFlags;
import app.ratings.XtreamApiClient;
import trakt.sync.MediaIds;
import trakt.sync.TraktSyncUtils;
import com.google.android.material.button.MaterialButton;
import com.albevo.wave_iptv.ContentMoreInfoActivity;
import com.albevo.wave_iptv.FilmDetailsActivity;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wavetvplayer.R;

import java.util.concurrent.atomic.AtomicBoolean;
import app.core.PlaylistUtils;

public final class FilmDetailsRunnable implements Runnable {
    /**
     * Selects the branch in run. Values outside 0 to 20 fall to the default branch.
     */
    public final int action;
    public final FilmDetailsActivity activity;

    public FilmDetailsRunnable(final FilmDetailsActivity activity, final int index) {
        this.action = index;
        this.activity = activity;
    }

    // Used when updating favorites failed; shows the error toast
    public FilmDetailsRunnable(final FilmDetailsActivity activity, final Exception error) {
        this.action = 15;
        this.activity = activity;
    }

    @Override
    public final void run() {
        int action = this.action;
        FilmDetailsActivity activity = this.activity;
        switch (action) {
            case 0 -> {
                // Builds a metadata client from the stored server credentials and fetches
                // metadata. A null credential triple or client skips the fetch, and any exception
                // is swallowed so the screen stays as it was.
                try {
                    final TextTriple source = activity.loadServerCredentials();
                    if (source != null) {
                        final XtreamApiClient client = FilmDetailsActivity.createMetadataClient(
                                source.first, source.second, source.third);
                        if (client != null) {
                            activity.fetchMetadata(client);
                        }
                    }
                } catch (Exception ignored) {
                }
            }
            case 1 -> {
                // The date is formatted here and handed to a FilmDetailsTask posted to the main
                // handler.
                final String formattedDate = DateParser.formatDate(activity.releaseDate);
                activity.mainHandler.post(new FilmDetailsTask(activity, formattedDate, 0));
            }
            case 2 -> activity.mainHandler.post(
                    new FilmDetailsRunnable(activity, 11));
            case 3 -> activity.summaryView.stopScrolling();
            case 4 -> activity.refreshActions();
            case 5 -> {
                // syncScheduled is cleared in finally, so even a failed credential load lets
                // another sync be scheduled.
                final AtomicBoolean loading = activity.syncScheduled;
                try {
                    activity.loadServerCredentials();
                } finally {
                    loading.set(false);
                }
            }
            case 6 -> {
                // The transitionStarted check keeps the enter transition from being finished
                // twice.
                if (!activity.transitionStarted) activity.finishEnterTransitionOnce();
            }
            case 7 -> {
                // The more-info screen opens only when the content-info flag is enabled and a
                // tmdbId exists; otherwise nothing happens.
                if (!FeatureFlags.isContentInfoEnabled() ||
                        !activity.hasTmdbId()) break;
                Intent intent = new Intent(activity, ContentMoreInfoActivity.class);
                intent.putExtra("extra_content_type", "MOVIE");
                intent.putExtra("extra_tmdb_id", activity.tmdbId);
                intent.putExtra("extra_title", activity.title);
                FilmEntity film = activity.film;
                String posterExtra;
                // Poster extra: the film's picked image, else posterImageUrl, else
                // intentLogoUrl. The assignment inside the condition runs only when film is
                // non-null.
                if (film == null || FilmDetailsActivity.isBlank(posterExtra = activity.pickImageUrl(film))) {
                    if (!FilmDetailsActivity.isBlank(activity.posterImageUrl)) {
                        posterExtra = activity.posterImageUrl;
                    } else {
                        posterExtra = activity.intentLogoUrl;
                    }
                }
                intent.putExtra("extra_poster_url", posterExtra);
                FilmEntity backdropFilm = activity.film;
                String backdropExtra;
                // Backdrop extra: the film's backdrop, else backdropUrl, else intentBackdropUrl,
                // else the same chain as the poster extra.
                if (backdropFilm == null
                        || FilmDetailsActivity.isBlank(backdropExtra = activity.pickBackdropUrl(backdropFilm))) {
                    if (!FilmDetailsActivity.isBlank(activity.backdropUrl)) {
                        backdropExtra = activity.backdropUrl;
                    } else if (!FilmDetailsActivity.isBlank(activity.intentBackdropUrl)) {
                        backdropExtra = activity.intentBackdropUrl;
                    } else {
                        FilmEntity imageFilm = activity.film;
                        if (imageFilm == null
                                || FilmDetailsActivity.isBlank(backdropExtra = activity.pickImageUrl(imageFilm))) {
                            if (!FilmDetailsActivity.isBlank(activity.posterImageUrl)) {
                                backdropExtra = activity.posterImageUrl;
                            } else {
                                backdropExtra = activity.intentLogoUrl;
                            }
                        }
                    }
                }
                intent.putExtra("extra_backdrop_url", backdropExtra);
                // These values are copied from the activity as they are, including empty or
                // default ones.
                intent.putExtra("extra_rating", activity.rating);
                intent.putExtra("extra_release_date", activity.releaseDate);
                intent.putExtra("extra_genres", activity.genres);
                intent.putExtra("extra_duration", activity.duration);
                intent.putExtra("extra_user_id", activity.userId);
                intent.putExtra("extra_playlist_id", activity.playlistId);
                FilmEntity sourceFilm = activity.film;
                // The source content id is sent only when the film's type is positive.
                if (sourceFilm != null && sourceFilm.type > 0)
                    intent.putExtra("extra_source_content_id", sourceFilm.type);
                activity.startActivity(intent);
                activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
            case 8 -> {
                final MaterialButton button = activity.moreInfoButton;
                // Focus is posted to the button's own queue so it runs after the current message
                // instead of inside it.
                if (button != null) button.post(new FocusButtonTask(button, 1));
            }
            case 9 -> {
                final View actions = activity.actionsList;
                if (actions != null) {
                    // Resetting translationY means the list starts from its resting place the next
                    // time it is shown.
                    actions.setVisibility(View.GONE);
                    activity.actionsList.setTranslationY(0.0F);
                }
            }
            case 10 -> activity.focusActionItem(204L);
            case 11 -> {
                // Shows the summary, then posts action 16, which checks the line count once the
                // text has been laid out.
                activity.summaryView.setText(activity.summaryText);
                if (activity.summaryView != null) activity.summaryView.setVisibility(View.VISIBLE);
                activity.summaryView.post(new FilmDetailsRunnable(activity, 16));
            }
            case 12 -> {
                final MaterialButton button = activity.playButton;
                if (button != null) button.post(new FocusButtonTask(button, 1));
            }
            case 13 -> {
                // Resets watch progress; it needs both a film and a session. restoredFilmKey takes
                // the form user:playlist:type, for example 3:7:1201.
                if (!(activity.hasFilmAndSession())) break;
                activity.pendingProgress = null;
                activity.requestSequence += 1L;
                activity.restoredFilmKey =
                        activity.userId + ":" + activity.playlistId + ":" + activity.film.type;
                FilmEntity film = activity.film;
                final int contentId = film.type;
                final long userId = activity.userId;
                final long playlistId = activity.playlistId;
                final MediaIds mediaIds = (film != null) ? TraktSyncUtils.idsFromFilm(film) : null;
                final boolean canSync = activity.canSyncWatchlist();
                final SyncDaoImpl syncDao = com.bumptech.glide.e_2.d(userId, activity, false);
                final FilmEntity resetFilm = activity.film;
                // The film's favorite flag and addedTime are cleared before FilmProgressSaveTask
                // receives it, and the action with id 204 switches back to its mark-watched label
                // and icon.
                resetFilm.favorite = false;
                resetFilm.addedTime = 0L;
                activity.scheduleActionsRefresh(
                        activity.updateActionState(204L, false, R.string.trakt_action_mark_watched,
                                R.string.trakt_action_mark_unwatched,
                                R.drawable.ic_check_circle_outline,
                                R.drawable.ic_trakt_watched_badge));
                activity.executor.execute(new FilmProgressSaveTask(
                        activity, userId, playlistId, contentId, syncDao, resetFilm, canSync, mediaIds));

                // The toast names the film through the string's format argument.
                Object[] formatArgs = new Object[]{activity.getDisplayTitle()};
                PlaylistUtils.makeWaveToast(activity,
                        activity.getString(R.string.toast_progress_reset, formatArgs),
                        Toast.LENGTH_SHORT).show();
            }
            case 14 -> {
                // Success path after a favorite change: the button shows favorite, listeners are
                // notified, and the result is set for the caller.
                activity.updateFavoriteButton(true);
                activity.notifyDataChanged();
                activity.setFilmResult();
            }
            case 15 -> PlaylistUtils.makeWaveToast(activity,
                    activity.getString(R.string.toast_error_updating_favorites),
                    Toast.LENGTH_SHORT).show();
            case 16 -> {
                // The summary is redrawn only when its text runs past the maximum line count.
                if (activity.summaryView.getLineCount() > activity.summaryView.getMaxLines()) {
                    activity.summaryView.invalidate();
                }
            }
            case 17 -> activity.exitApp();
            case 18 -> activity.markWatched(false, true);
            case 19 -> {
                // Skips rebinding once the activity is finishing or destroyed.
                if (activity.isFinishing() || activity.isDestroyed()) {
                    break;
                }
                // bindFilm answers (poster changed, backdrop changed).
                BooleanPair result = activity.bindFilm(activity.film);
                activity.bindFilmDetails();
                // The backdrop reloads only when its URL changed and one exists. applyBackdrop
                // (the poster load) runs in every case and loads only when the poster changed.
                if (result.second && !TextUtils.isEmpty(activity.backdropUrl)) {
                    activity.loadBackdrop(activity.backdropUrl);
                }
                activity.applyBackdrop(result.first, null);
                // Data still missing after binding is requested at the end, once the current views
                // are filled.
                activity.requestMissingData();
            }
            case 20 -> {
                try {
                    final PlaylistEntity playlist =
                            activity.database.playlistDao().findByKey(activity.playlistId);
                    // Metadata is fetched only for playlists whose type equals "id", ignoring
                    // case. A missing playlist or client skips the fetch, and exceptions are
                    // swallowed.
                    if (playlist != null && "id".equalsIgnoreCase(playlist.getType())) {
                        final XtreamApiClient client = FilmDetailsActivity.createMetadataClient(
                                playlist.getServerUrl(), playlist.getUsername(), playlist.getPassword());
                        if (client != null) {
                            activity.fetchMetadata(client);
                        }
                    }
                } catch (Exception ignored) {
                }
            }
            default -> {
                // Clears the progress button and sets the film result.
                activity.updateProgressButton(null);
                activity.setFilmResult();
            }
        }
    }
}
