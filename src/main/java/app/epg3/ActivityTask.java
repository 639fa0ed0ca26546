package app.epg3;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.EpgSourcesAdvancedActivity;
import com.albevo.wave_iptv.FilmDetailsActivity;
import com.albevo.wave_iptv.GlobalSearchActivity;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.entity.FilmProgressEntity;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

import account.SessionManager;
import app.ratings.FilmMetadata;
import com.albevo.wavetvplayer.R;
import com.bumptech.glide.Glide;

/**
 * A deferred action posted to a handler or an executor: kind selects the action, owner is the
 * object it acts on and argument its value. Kinds whose action is not known do nothing when run.
 */
public final class ActivityTask implements Runnable {
    public final int kind;
    public final Object owner;
    public final Object argument;
    public final long id;
    public final Object second;
    public final Object third;

    public ActivityTask(Object owner, int kind) {
        this(owner, null, kind);
    }

    public ActivityTask(Object owner, Object argument, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.argument = argument;
        this.id = 0L;
        this.second = null;
        this.third = null;
    }

    public ActivityTask(Object owner, long id, Object argument, Object second, Object third, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.argument = argument;
        this.id = id;
        this.second = second;
        this.third = third;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 3: {
                // runIfAlive: the activity was checked before posting; the result runs on the UI
                // thread.
                if (this.owner instanceof EpgSourcesAdvancedActivity) {
                    ((Runnable) this.argument).run();
                    return;
                }
                // No other owner builds kind 3: nothing to do.
                return;
            }
            case 6: {
                // A favourite-movie task on the favourites worker, run once the movie ids of the
                // active user and playlist are loaded.
                FavoritesManager manager = (FavoritesManager) this.owner;
                long[] session = currentSession(manager);
                if (!manager.moviesLoaded) {
                    ArrayList ids = AppDatabase.getInstance(manager.context).movieFavoriteDao()
                            .findFavoriteItems(session[0], session[1]);
                    fill(manager.favoriteMovieIds, ids);
                    manager.moviesLoaded = true;
                }
                ((Runnable) this.argument).run();
                return;
            }
            case 7: {
                FavoritesManager manager = (FavoritesManager) this.owner;
                long[] session = currentSession(manager);
                if (!manager.seriesLoaded) {
                    ArrayList ids = AppDatabase.getInstance(manager.context).serieFavoriteDao()
                            .findFavoriteIds2(session[0], session[1]);
                    fill(manager.favoriteSerieIds, ids);
                    manager.seriesLoaded = true;
                }
                ((Runnable) this.argument).run();
                return;
            }
            case 8: {
                FavoritesManager manager = (FavoritesManager) this.owner;
                long[] session = currentSession(manager);
                if (!manager.channelsLoaded) {
                    // ChaineFavoriteDaoImpl binds the first argument as the user id.
                    ArrayList ids = AppDatabase.getInstance(manager.context).chaineFavoriteDao()
                            .getFavoriteIds(session[0], session[1]);
                    fill(manager.favoriteChannelIds, ids);
                    manager.channelsLoaded = true;
                }
                ((Runnable) this.argument).run();
                return;
            }
            case 11: {
                // The playlist's server credentials, loaded off the main thread
                // (loadServerCredentials): the provider's metadata client is built from them and the
                // metadata fetch that found no client runs (fetchMetadata runs once per screen).
                FilmDetailsActivity activity = (FilmDetailsActivity) this.owner;
                TextTriple config = (TextTriple) this.argument;
                if (activity.metadataClient == null) {
                    activity.metadataClient = FilmDetailsActivity.createMetadataClient(config.first, config.second, config.third);
                }
                if (activity.metadataClient != null) {
                    activity.requestMissingInfo();
                }
                return;
            }
            case 12: {
                // The film's TMDB details (FilmDetailsCallback kind 2) fill what the film lacks; the
                // title logo loads (DetailsImageCallback shows it in place of the title), the TMDB
                // backdrop is set, and the film is bound again as FilmDetailsRunnable kind 19 binds
                // it, which loads the changed backdrop.
                FilmDetailsActivity activity = (FilmDetailsActivity) this.owner;
                FilmMetadata metadata = (FilmMetadata) this.argument;
                FilmEntity film = activity.film;
                if (metadata == null || film == null || activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }
                if (FilmDetailsActivity.isBlank(film.imageUrl)) activity.summaryOverride = metadata.overview;
                if (FilmDetailsActivity.isBlank(film.posterUrl) && metadata.voteAverage != null) {
                    activity.ratingOverride = String.valueOf(metadata.voteAverage);
                }
                if (FilmDetailsActivity.isBlank(film.writer)) activity.releaseDateOverride = metadata.releaseDate;
                if (FilmDetailsActivity.isBlank(film.director)) activity.genresOverride = metadata.genres;
                if (FilmDetailsActivity.isBlank(film.streamUrl)) activity.directorOverride = metadata.director;
                if (FilmDetailsActivity.isBlank(film.tmdbId)) activity.castOverride = metadata.cast;
                if (FilmDetailsActivity.isBlank(film.cast) && metadata.runtime != null) {
                    activity.durationOverride = activity.getResources().getQuantityString(R.plurals.minutes, metadata.runtime, metadata.runtime);
                }
                if (!TextUtils.isEmpty(metadata.logoUrl) && activity.titleLogo != null) {
                    activity.titleLogoUrl = metadata.logoUrl;
                    Glide.with(activity).load(metadata.logoUrl)
                            .listener(new DetailsImageCallback(activity, metadata.logoUrl)).into(activity.titleLogo);
                }
                if (!TextUtils.isEmpty(metadata.backdropUrl)) {
                    activity.tmdbBackdropUrl = metadata.backdropUrl;
                }
                new FilmDetailsRunnable(activity, 19).run();
                return;
            }
            case 13: {
                // Saves the film whose details were just filled in (on the activity's executor).
                FilmDetailsActivity activity = (FilmDetailsActivity) this.owner;
                activity.database.filmDao().updateFilm((FilmEntity) this.argument);
                return;
            }
            case 14: {
                // After the watched-state writes: the play button shows the saved progress.
                FilmDetailsActivity activity = (FilmDetailsActivity) this.owner;
                activity.updateProgressButton((FilmProgressEntity) this.argument);
                return;
            }
            case 16: {
                // The sort dialog is showing: focus goes to the row of the saved sort order.
                ((View) this.argument).requestFocus();
                return;
            }
            case 23: {
                ((Activity) this.owner).startActivity((Intent) this.argument);
                return;
            }
            case 28: {
                // The search screen's views are laid out: the input is shown and a voice search
                // asked for by the intent starts.
                GlobalSearchActivity activity = (GlobalSearchActivity) this.owner;
                activity.showSearchInput();
                activity.stopVoiceOnResume();
                return;
            }
            case 29: {
                // The search-mode dialog is showing: its list scrolls to the selected mode's row,
                // which takes focus, as kind 16 does for the sort dialog.
                GlobalSearchActivity activity = (GlobalSearchActivity) this.owner;
                RecyclerView list = (RecyclerView) this.argument;
                int index = activity.getSelectedSearchModeIndex();
                list.scrollToPosition(index);
                RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(index);
                if (holder != null) {
                    holder.itemView.requestFocus();
                }
                return;
            }
            default:
                // Kinds 9, 10, 22 and 24 are built, but their work can't be told: they do nothing.
                return;
        }
    }

    /**
     * The active user and playlist; the cached id sets are dropped when they were loaded for
     * another pair.
     */
    private static long[] currentSession(FavoritesManager manager) {
        SessionManager sessionManager = SessionManager.getInstance(manager.context);
        long userId = sessionManager.getActiveUserId();
        long playlistId = sessionManager.getActivePlaylistId();
        if (manager.cachedFirstKey != userId || manager.cachedSecondKey != playlistId) {
            manager.reset();
            manager.cachedFirstKey = userId;
            manager.cachedSecondKey = playlistId;
        }
        return new long[]{userId, playlistId};
    }

    private static void fill(CopyOnWriteArraySet target, ArrayList ids) {
        target.clear();
        if (ids != null) {
            target.addAll(ids);
        }
    }
}
