/*
 * Posted tasks that each perform one step on a series details screen. The steps range from loading
 * server credentials and remote metadata to focus handling, read-more visibility, backdrop binding
 * and opening the more-info screen. Several cases return early when the activity is finishing or
 * destroyed, because a posted task can run after the screen has started to close. Case 6 fetches
 * remote info and, whatever goes wrong, falls back to posting case 5 through mainHandler so that
 * loading can still complete. Cases 11, 13 and 16 all end by calling ensureTmdbDataLoaded.
 */
package app.epg3;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.google.android.material.button.MaterialButton;
import com.albevo.wave_iptv.ContentMoreInfoActivity;
import com.albevo.wave_iptv.SerieDetailsActivity;
import com.albevo.wave_iptv.SerieEntity;
import com.albevo.wave_iptv.ui.details.SeriesDetailsScrollView;
import com.albevo.wavetvplayer.R;

import app.callbacks2.FocusButtonTask;
import app.core.PlaylistUtils;
import app.ratings.XtreamApiClient;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Pattern;

/**
 * Runs one action on a SerieDetailsActivity, chosen by the action code. Codes 0 to 18 each have
 * their own case, and any other code (19, the spotlight fade-out's end) goes to the last branch.
 */
public final class SerieDetailsScreenRunnable implements Runnable {
    /**
     * Selects the case in run; the String constructor always sets it to 11.
     */
    public final int action;
    public final SerieDetailsActivity activity;

    public SerieDetailsScreenRunnable(SerieDetailsActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    public SerieDetailsScreenRunnable(SerieDetailsActivity activity, String label) {
        this.action = 11;
        this.activity = activity;
    }

    @Override
    public final void run() {
        int i = this.action;
        SerieDetailsActivity activity = this.activity;
        switch (i) {
            case 0:
                Pattern pattern = SerieDetailsActivity.TMDB_DECIMAL_NUMBER_PATTERN;
                activity.setSerieWatched(false, true);
                return;
            case 1:
                AtomicBoolean atomicBoolean = activity.credentialsLoading;
                try {
                    activity.loadServerConfig();
                    return;
                } finally {
                    // Runs even when loadServerConfig throws, so credentialsLoading is always
                    // cleared and a later load can start.
                    atomicBoolean.set(false);
                }
            case 2:
                Pattern pattern2 = SerieDetailsActivity.TMDB_DECIMAL_NUMBER_PATTERN;
                MaterialButton materialButton = activity.getPlayButton();
                if (materialButton != null) {
                    // Focus is requested from a task posted to the button rather than immediately,
                    // so it runs on a later pass of that view's message queue.
                    materialButton.post(new FocusButtonTask(materialButton, 1));
                    return;
                }
                return;
            case 3:
                activity.exitApp();
                return;
            case 4:
                // Skips the call when the enter transition has already started, so posting this
                // task more than once has no further effect.
                if (activity.enterTransitionStarted) {
                    return;
                }
                activity.startTransitionOnce();
                return;
            case 5:
                Pattern pattern3 = SerieDetailsActivity.TMDB_DECIMAL_NUMBER_PATTERN;
                activity.finishLoadIfReady();
                return;
            case 6:
                Handler handler = activity.mainHandler;
                try {
                    TextTriple config = activity.loadServerConfig();
                    // Three outcomes lead to the same fallback: no config, an incomplete config,
                    // or an exception. Each one posts action 5 only while awaitingRemoteMetadata
                    // is set; otherwise nothing more happens.
                    if (config == null) {
                        if (activity.awaitingRemoteMetadata) {
                            handler.post(new SerieDetailsScreenRunnable(activity, 5));
                            return;
                        }
                        return;
                    }
                    String serverUrl = config.first;
                    String username = config.second;
                    String password = config.third;
                    // A client is built only when the server URL, username and password are all
                    // non-empty.
                    XtreamApiClient xtreamApiClient = (TextUtils.isEmpty(serverUrl) || TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) ? null : new XtreamApiClient(serverUrl, username, password);
                    if (xtreamApiClient != null) {
                        activity.fetchMovieInfoAsync(xtreamApiClient);
                        return;
                    } else {
                        if (activity.awaitingRemoteMetadata) {
                            handler.post(new SerieDetailsScreenRunnable(activity, 5));
                            return;
                        }
                        return;
                    }
                } catch (Exception e) {
                    if (activity.awaitingRemoteMetadata) {
                        handler.post(new SerieDetailsScreenRunnable(activity, 5));
                        return;
                    }
                    return;
                }
            case 7:
                Pattern pattern4 = SerieDetailsActivity.TMDB_DECIMAL_NUMBER_PATTERN;
                activity.refreshActionButtons();
                return;
            case 8:
                Pattern pattern5 = SerieDetailsActivity.TMDB_DECIMAL_NUMBER_PATTERN;
                activity.hideSpotlight();
                // Hides the spotlight before showing the error toast; case 10 does the same with a
                // different message.
                PlaylistUtils.makeWaveToast(activity, activity.getString(R.string.toast_erreur_chargement_episodes_favoris), 0).show();
                return;
            case 10:
                Pattern pattern6 = SerieDetailsActivity.TMDB_DECIMAL_NUMBER_PATTERN;
                activity.hideSpotlight();
                PlaylistUtils.makeWaveToast(activity, activity.getString(R.string.toast_erreur_chargement_asynchrone), 0).show();
                return;
            case 11:
                Pattern pattern7 = SerieDetailsActivity.TMDB_DECIMAL_NUMBER_PATTERN;
                // Lifecycle guard, because the task may run after the activity has begun
                // finishing.
                if (activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }
                activity.updateReadMoreVisibility();
                activity.ensureTmdbDataLoaded();
                return;
            case 12:
                Pattern pattern8 = SerieDetailsActivity.TMDB_DECIMAL_NUMBER_PATTERN;
                activity.scheduleActionFocus(204L);
                return;
            case 13:
                Pattern pattern9 = SerieDetailsActivity.TMDB_DECIMAL_NUMBER_PATTERN;
                if (activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }
                activity.ensureTmdbDataLoaded();
                return;
            case 14:
                // Clears the navigation and focus-restore flags, then resets the details scroll to
                // the top.
                activity.navigatingToPlayer = false;
                activity.focusRestoreNeeded = false;
                SeriesDetailsScrollView seriesDetailsScrollView = activity.nestedScrollView;
                if (seriesDetailsScrollView != null) {
                    seriesDetailsScrollView.scrollTo(0, 0);
                    return;
                }
                return;
            case 15:
                Pattern pattern10 = SerieDetailsActivity.TMDB_DECIMAL_NUMBER_PATTERN;
                // The computed state is stored on the activity and drives the read-more view. That
                // view is visible, focusable and clickable only when the description is cut off,
                // and gone otherwise.
                boolean ellipsized = activity.isDescriptionEllipsized();
                activity.descriptionEllipsized = ellipsized;
                View readMoreView = activity.spotlightReadMore;
                if (readMoreView != null) {
                    readMoreView.setVisibility(ellipsized ? View.VISIBLE : View.GONE);
                    activity.spotlightReadMore.setFocusable(ellipsized);
                    activity.spotlightReadMore.setClickable(ellipsized);
                }
                View container = activity.spotlightScroll;
                if (container != null) {
                    // The scroll container stays focusable in both states; only whether it is
                    // clickable follows the ellipsized state.
                    container.setFocusable(true);
                    container.setFocusableInTouchMode(true);
                    container.setClickable(ellipsized);
                    return;
                }
                return;
            case 16:
                Pattern pattern11 = SerieDetailsActivity.TMDB_DECIMAL_NUMBER_PATTERN;
                // A serie is also required; without one, neither the metadata nor the backdrop is
                // bound.
                if (activity.isFinishing() || activity.isDestroyed() || activity.serie == null) {
                    return;
                }
                activity.bindMetadata();
                // The backdrop is considered only while metadata is not awaited remotely, or when
                // there is no TMDB id to fetch it with.
                if (activity.serie != null && activity.backdropView != null && !activity.isFinishing() && !activity.isDestroyed() && (!activity.awaitingRemoteMetadata || !activity.hasTmdbId())) {
                    // Each URL uses the activity's own value first and then the serie's field, via
                    // firstUsableValue.
                    String coverUrl = SerieDetailsActivity.firstUsableValue(activity.posterUrl, activity.serie.posterUrl);
                    String backdropUrl = SerieDetailsActivity.firstUsableValue(activity.backdropUrl, activity.serie.director);
                    // A heroMode of 3 also skips the load.
                    if (SerieDetailsActivity.hasDistinctUrl(backdropUrl, coverUrl) && activity.heroMode != 3) {
                        // The chosen URL is stored before loading, and only when it is distinct
                        // from the cover URL.
                        activity.backdropUrl = backdropUrl;
                        activity.loadBackdrop(backdropUrl);
                    }
                }
                // Called whether or not a backdrop load was started.
                activity.ensureTmdbDataLoaded();
                return;
            case 17:
                Pattern pattern12 = SerieDetailsActivity.TMDB_DECIMAL_NUMBER_PATTERN;
                // resolveTmdbId runs first; if there is still no id afterwards, nothing is opened.
                activity.resolveTmdbId();
                if (activity.hasTmdbId()) {
                    // Each text prefers the activity's value, then falls back to a serie field,
                    // and is otherwise null. For example, an empty ratingText with a serie present
                    // uses serie.language.
                    String rating = !TextUtils.isEmpty(activity.ratingText) ? activity.ratingText : activity.serie != null ? activity.serie.language : null;
                    String releaseDate = !TextUtils.isEmpty(activity.releaseDateText) ? activity.releaseDateText : activity.serie != null ? activity.serie.tagline : null;
                    String genres = !TextUtils.isEmpty(activity.genresText) ? activity.genresText : activity.serie != null ? activity.serie.plot : null;
                    SerieEntity serieEntity = activity.serie;
                    // The title is serie.title, or serie.backdropUrl when the title is empty, and
                    // null when there is no serie.
                    String title = serieEntity != null ? !TextUtils.isEmpty(serieEntity.title) ? activity.serie.title : activity.serie.backdropUrl : null;
                    Intent intent = new Intent(activity, (Class<?>) ContentMoreInfoActivity.class);
                    intent.putExtra("extra_content_type", "TV");
                    intent.putExtra("extra_tmdb_id", activity.tmdbId);
                    intent.putExtra("extra_title", title);
                    SerieEntity serieEntity2 = activity.serie;
                    // Poster order: serie.posterUrl, then posterUrl, else null.
                    intent.putExtra("extra_poster_url", serieEntity2 != null && !TextUtils.isEmpty(serieEntity2.posterUrl) ? activity.serie.posterUrl : !TextUtils.isEmpty(activity.posterUrl) ? activity.posterUrl : null);
                    // Backdrop order: backdropUrl, then serie.director, then serie.posterUrl,
                    // else null.
                    intent.putExtra("extra_backdrop_url", !TextUtils.isEmpty(activity.backdropUrl) ? activity.backdropUrl : activity.serie != null && !TextUtils.isEmpty(activity.serie.director) ? activity.serie.director : activity.serie != null && !TextUtils.isEmpty(activity.serie.posterUrl) ? activity.serie.posterUrl : null);
                    intent.putExtra("extra_rating", rating);
                    intent.putExtra("extra_release_date", releaseDate);
                    intent.putExtra("extra_genres", genres);
                    intent.putExtra("extra_user_id", activity.userId);
                    intent.putExtra("extra_playlist_id", activity.playlistId);
                    // The source content id is sent only when positive, so 0 or a negative id
                    // leaves the extra out.
                    int sourceContentId = activity.serieId;
                    if (sourceContentId > 0) {
                        intent.putExtra("extra_source_content_id", sourceContentId);
                    }
                    activity.startActivity(intent);
                    // Cross-fades between the screens instead of using the default activity
                    // animation.
                    activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    return;
                }
                return;
            case 18:
                MaterialButton materialButton2 = activity.moreInfoButton;
                if (materialButton2 != null) {
                    // The same deferred focus as case 2, applied to the more-info button.
                    materialButton2.post(new FocusButtonTask(materialButton2, 1));
                    return;
                }
                return;
            default:
                // The end of the spotlight fade-out: 4 is View.INVISIBLE, which hides the panel but
                // keeps its layout space, unless the spotlight was shown again meanwhile.
                if (!activity.inSpotlight) {
                    activity.spotlightPanel.setVisibility(View.INVISIBLE);
                    return;
                }
                return;
        }
    }
}
