/*
 * Routes results from background work into several screens, with kind choosing which body runs on
 * the value given to accept. Kinds 1, 2, 4, 5 and 6 read the current favorite state of a film,
 * series or channel, queue a delete or insert on the favorites worker, flip the matching row in
 * any attached adapter and show a toast. Kinds 7 and 8 merge fetched JSON into an entity and
 * persist it. Kinds 0 and 3 forward the value to the UI thread, and any other kind finishes a
 * series details screen from two futures. accept casts target, payload and extra to the types its
 * kind expects.
 */
package app.onboarding.callbacks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.view.animation.DecelerateInterpolator;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.albevo.wave_iptv.ActorDetailsActivity;
import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.GlobalSearchActivity;
import com.albevo.wave_iptv.SerieDetailsActivity;
import com.albevo.wave_iptv.SerieEntity;
import com.albevo.wave_iptv.onboarding.AppIntroActivity;
import com.albevo.wavetvplayer.R;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;
import java.util.regex.Pattern;

import app.content.IntKeyExtractor;
import app.database.dao.DispatchRunnable;
import app.epg3.DeleteRecordTask;
import app.epg3.FavoritesManager;
import app.epg3.GlobalSearchAdapter;
import app.epg3.MetadataUpdateTask;
import app.epg3.SearchResultAdapter;
import app.epg3.SeasonListAdapter;
import app.epg3.SerieDetailsScreenRunnable;
import app.epg3.UiTaskRunnable;
import app.groupmenu.Revision;
import app.tasks.DispatchTask;
import app.core.PlaylistUtils;

import org.json.JSONObject;

// One consumer for several screens; kind selects which callback body runs.
public final class ActivityAction implements Consumer {

    /**
     * Selects the branch in accept; values 0 to 8 have their own bodies and every other value runs
     * the series details branch.
     */
    public final int kind;
    /**
     * Receiver of the result: an activity for most kinds, a SearchResultAdapter for kinds 7 and 8.
     */
    public final Object target;
    /**
     * Holds a FavoritesManager for the favorite kinds, the cache key for kinds 7 and 8, a String
     * for kinds 0 and 3, and the favorite-state future for the default kind.
     */
    public final Object payload;
    /**
     * Holds the entity being toggled or fetched, the second String for kinds 0 and 3, or the
     * episodes future for the default kind.
     */
    public final Object extra;

    /**
     * Used for every activity-based kind; payload and extra are stored in the same order as the
     * arguments.
     */
    public ActivityAction(AppCompatActivity activity, Object payload, Object extra, int kind) {
        super();
        this.kind = kind;
        this.target = activity;
        this.payload = payload;
        this.extra = extra;
    }

    @Override
    public final void accept(Object value) {
        int kind = this.kind;
        Object extra = this.extra;
        Object payload = this.payload;
        Object target = this.target;
        switch(kind) {
            case 0: {
                Activity activity = (AppIntroActivity) target;
                String first = (String) payload;
                String second = (String) extra;
                String result = (String) value;
                Pattern pattern = AppIntroActivity.HTTP_ERROR_CODE_PATTERN;
                // Hands the string result plus the two strings captured at construction to
                // DispatchRunnable under code 7; runOnUiThread runs it at once when already on the
                // main thread and otherwise posts it, so this callback may be invoked from a
                // worker thread.
                activity.runOnUiThread(new DispatchRunnable(7, activity, result, first, second));
                return;
            }
            case 1: {
                ActorDetailsActivity activity = (ActorDetailsActivity) target;
                FavoritesManager favorites = (FavoritesManager) payload;
                FilmEntity film = (FilmEntity) extra;
                Boolean isFavorite = (Boolean) value;
                int sectionIndex = ActorDetailsActivity.defaultSectionIndex;
                // Without a user session nothing changes: no task is queued, no adapter is touched
                // and no toast appears.
                if(activity.hasUserSession()) {
                    // value holds the state before the tap: true means the film is already a
                    // favorite and gets removed, false means it gets added; a null value fails
                    // unboxing with NullPointerException.
                    if(isFavorite) {
                        int id = film.type;
                        // Removal asks for a revision with the -1 pair, while addition below
                        // passes the film's own start and end times.
                        Revision revision = favorites.getIdentity(-1L, -1L);
                        // execute hands the delete to the favorites worker with record category 0;
                        // the adapter update and toast below do not wait for it.
                        favorites.worker.execute(new DeleteRecordTask(favorites, revision, id, 0));
                        GlobalSearchAdapter sectionsAdapter = activity.sectionsListAdapter;
                        // The sections adapter can be null when the list has not been built; the
                        // film's type field is the key shared by the task and the adapter.
                        if(sectionsAdapter != null) {
                            sectionsAdapter.setSectionSelected(film.type, false);
                        }

                        PlaylistUtils.makeWaveToast(activity, activity.getString(R.string.item_removed_from_favorites, film.title), 0).show();
                    }
                    else {
                        int id = film.type;
                        Revision revision = favorites.getIdentity(film.startTime, film.endTime);
                        // Inserts go through DispatchTask with code 18 for films, 16 for series
                        // and 17 for channels.
                        favorites.worker.execute(new DispatchTask(favorites, revision, film, id, 18));
                        GlobalSearchAdapter sectionsAdapter = activity.sectionsListAdapter;
                        if(sectionsAdapter != null) {
                            sectionsAdapter.setSectionSelected(film.type, true);
                        }

                        PlaylistUtils.makeWaveToast(activity, activity.getString(R.string.item_added_to_favorites, film.title), 0).show();
                    }
                }
                return;
            }
            case 2: {
                ActorDetailsActivity activity = (ActorDetailsActivity) target;
                FavoritesManager favorites = (FavoritesManager) payload;
                SerieEntity serie = (SerieEntity) extra;
                Boolean isFavorite = (Boolean) value;
                int sectionIndex = ActorDetailsActivity.defaultSectionIndex;
                if(activity.hasUserSession()) {
                    // Same flow as kind 1 for a series, keyed by providerId and using record
                    // category 2 on delete.
                    if(isFavorite) {
                        int id = serie.providerId;
                        Revision revision = favorites.getIdentity(-1L, -1L);
                        favorites.worker.execute(new DeleteRecordTask(favorites, revision, id, 2));
                        GlobalSearchAdapter sectionsAdapter = activity.sectionsListAdapter;
                        if(sectionsAdapter != null) {
                            // Series rows are flipped with setSectionEnabled, where films use
                            // setSectionSelected.
                            sectionsAdapter.setSectionEnabled(serie.providerId, false);
                        }

                        PlaylistUtils.makeWaveToast(activity, activity.getString(R.string.item_removed_from_favorites, serie.backdropUrl), 0).show();
                    }
                    else {
                        int id = serie.providerId;
                        // Addition passes the series id and episode number as the revision pair.
                        Revision revision = favorites.getIdentity(serie.serieId, serie.episodeNumber);
                        favorites.worker.execute(new DispatchTask(favorites, revision, serie, id, 16));
                        GlobalSearchAdapter sectionsAdapter = activity.sectionsListAdapter;
                        if(sectionsAdapter != null) {
                            sectionsAdapter.setSectionEnabled(serie.providerId, true);
                        }

                        PlaylistUtils.makeWaveToast(activity, activity.getString(R.string.item_added_to_favorites, serie.backdropUrl), 0).show();
                    }
                }
                return;
            }
            case 3: {
                Activity activity = (FilmsActivity) target;
                String first = (String) payload;
                String second = (String) extra;
                Long result = (Long) value;
                DecelerateInterpolator interpolator = FilmsActivity.DECELERATE_INTERPOLATOR;
                // Same pattern as kind 0, with a Long result and code 26.
                activity.runOnUiThread(new DispatchRunnable(26, activity, result, first, second));
                return;
            }
            case 4: {
                GlobalSearchActivity activity = (GlobalSearchActivity) target;
                FavoritesManager favorites = (FavoritesManager) payload;
                ChaineTVEntity channel = (ChaineTVEntity) extra;
                Boolean isFavorite = (Boolean) value;
                int sectionIndex = GlobalSearchActivity.DEFAULT_FLAGS;
                // Checks the favorite state before the session, the reverse of kinds 1 and 2, with
                // the same outcome: without a valid session neither branch acts.
                if(isFavorite) {
                    if(activity.hasValidSession()) {
                        int id = channel.id;
                        Revision revision = favorites.getIdentity(-1L, -1L);
                        // Channels delete with record category 1, films with 0 and series with 2.
                        favorites.worker.execute(new DeleteRecordTask(favorites, revision, id, 1));
                        SearchResultAdapter resultAdapter = activity.resultsAdapter;
                        if(resultAdapter != null) {
                            // The search results row is flipped by channel id with -1 in the two
                            // outer arguments, and only when the results adapter exists.
                            resultAdapter.updateChannelFavorite(-1L, channel.id, -1L, false);
                        }

                        GlobalSearchAdapter sectionsAdapter = activity.actorsAdapter;
                        if(sectionsAdapter != null) {
                            // The actors adapter flips channel rows through setSectionFocusable.
                            sectionsAdapter.setSectionFocusable(channel.id, false);
                        }

                        PlaylistUtils.makeWaveToast(activity, activity.getString(R.string.item_removed_from_favorites, channel.getDisplayName()), 0).show();
                    }
                }
                else if(activity.hasValidSession()) {
                    int id = channel.id;
                    // Addition builds the revision from the channel's playlist and source ids.
                    Revision revision = favorites.getIdentity(channel.playlistId, channel.sourceId);
                    favorites.worker.execute(new DispatchTask(favorites, revision, channel, id, 17));
                    SearchResultAdapter resultAdapter = activity.resultsAdapter;
                    if(resultAdapter != null) {
                        resultAdapter.updateChannelFavorite(-1L, channel.id, -1L, true);
                    }

                    GlobalSearchAdapter sectionsAdapter = activity.actorsAdapter;
                    if(sectionsAdapter != null) {
                        sectionsAdapter.setSectionFocusable(channel.id, true);
                    }

                    PlaylistUtils.makeWaveToast(activity, activity.getString(R.string.item_added_to_favorites, channel.getDisplayName()), 0).show();
                }
                return;
            }
            case 5: {
                GlobalSearchActivity activity = (GlobalSearchActivity) target;
                FavoritesManager favorites = (FavoritesManager) payload;
                FilmEntity film = (FilmEntity) extra;
                Boolean isFavorite = (Boolean) value;
                int sectionIndex = GlobalSearchActivity.DEFAULT_FLAGS;
                // Film toggle from search: same record ids, category and code as kind 1, with the
                // search results row updated before the actors adapter.
                if(isFavorite) {
                    if(activity.hasValidSession()) {
                        int id = film.type;
                        Revision revision = favorites.getIdentity(-1L, -1L);
                        favorites.worker.execute(new DeleteRecordTask(favorites, revision, id, 0));
                        SearchResultAdapter resultAdapter = activity.resultsAdapter;
                        if(resultAdapter != null) {
                            resultAdapter.updateFilmFavorite(-1L, film.type, -1L, false);
                        }

                        GlobalSearchAdapter sectionsAdapter = activity.actorsAdapter;
                        if(sectionsAdapter != null) {
                            sectionsAdapter.setSectionSelected(film.type, false);
                        }

                        PlaylistUtils.makeWaveToast(activity, activity.getString(R.string.item_removed_from_favorites, film.title), 0).show();
                    }
                }
                else if(activity.hasValidSession()) {
                    int id = film.type;
                    Revision revision = favorites.getIdentity(film.startTime, film.endTime);
                    favorites.worker.execute(new DispatchTask(favorites, revision, film, id, 18));
                    SearchResultAdapter resultAdapter = activity.resultsAdapter;
                    if(resultAdapter != null) {
                        resultAdapter.updateFilmFavorite(-1L, film.type, -1L, true);
                    }

                    GlobalSearchAdapter sectionsAdapter = activity.actorsAdapter;
                    if(sectionsAdapter != null) {
                        sectionsAdapter.setSectionSelected(film.type, true);
                    }

                    PlaylistUtils.makeWaveToast(activity, activity.getString(R.string.item_added_to_favorites, film.title), 0).show();
                }
                return;
            }
            case 6: {
                GlobalSearchActivity activity = (GlobalSearchActivity) target;
                FavoritesManager favorites = (FavoritesManager) payload;
                SerieEntity serie = (SerieEntity) extra;
                Boolean isFavorite = (Boolean) value;
                int sectionIndex = GlobalSearchActivity.DEFAULT_FLAGS;
                // Series toggle from search, mirroring kind 2, with the search results row flipped
                // through updateSerieFavorite.
                if(isFavorite) {
                    if(activity.hasValidSession()) {
                        int id = serie.providerId;
                        Revision revision = favorites.getIdentity(-1L, -1L);
                        favorites.worker.execute(new DeleteRecordTask(favorites, revision, id, 2));
                        SearchResultAdapter resultAdapter = activity.resultsAdapter;
                        if(resultAdapter != null) {
                            resultAdapter.updateSerieFavorite(-1L, serie.providerId, -1L, false);
                        }

                        GlobalSearchAdapter sectionsAdapter = activity.actorsAdapter;
                        if(sectionsAdapter != null) {
                            sectionsAdapter.setSectionEnabled(serie.providerId, false);
                        }

                        PlaylistUtils.makeWaveToast(activity, activity.getString(R.string.item_removed_from_favorites, serie.backdropUrl), 0).show();
                    }
                }
                else if(activity.hasValidSession()) {
                    int id = serie.providerId;
                    Revision revision = favorites.getIdentity(serie.serieId, serie.episodeNumber);
                    favorites.worker.execute(new DispatchTask(favorites, revision, serie, id, 16));
                    SearchResultAdapter resultAdapter = activity.resultsAdapter;
                    if(resultAdapter != null) {
                        resultAdapter.updateSerieFavorite(-1L, serie.providerId, -1L, true);
                    }

                    GlobalSearchAdapter sectionsAdapter = activity.actorsAdapter;
                    if(sectionsAdapter != null) {
                        sectionsAdapter.setSectionEnabled(serie.providerId, true);
                    }

                    PlaylistUtils.makeWaveToast(activity, activity.getString(R.string.item_added_to_favorites, serie.backdropUrl), 0).show();
                }
                return;
            }
            case 7: {
                // Receives the JSON fetched for key; key sits in payload and the series in extra
                // because of the second constructor.
                SearchResultAdapter adapter = (SearchResultAdapter) target;
                SerieEntity serie = (SerieEntity) extra;
                String key = (String) payload;
                JSONObject info = (JSONObject) value;
                // The key is in fetchingKeys while its fetch runs; success also records it in
                // loadedKeys, while failure leaves loadedKeys alone and schedules a refresh.
                HashSet fetchingKeys = adapter.fetchingKeys;
                try {
                    SearchResultAdapter.applySerieDetails(serie, info);
                    // The save runs on the calling thread, and the main-thread post follows only
                    // when the apply, save and cache put all succeed.
                    adapter.database.serieDao().save(serie);
                    adapter.detailCache.put(key, serie);
                    adapter.loadedKeys.add(key);
                    fetchingKeys.remove(key);
                    // A Handler on the main looper makes UiTaskRunnable run on the main thread
                    // whatever thread delivered the JSON; it carries the key and code 1.
                    new Handler(Looper.getMainLooper()).post(new UiTaskRunnable(adapter, key, 1));
                }
                catch(Exception unused) {
                    // If applySerieDetails, the database update or the cache put throws, the fetch
                    // counts as failed even when part of it already ran.
                    fetchingKeys.remove(key);
                    adapter.scheduleRefresh();
                }
                return;
            }
            case 8: {
                SearchResultAdapter adapter = (SearchResultAdapter) target;
                FilmEntity film = (FilmEntity) extra;
                String key = (String) payload;
                JSONObject info = (JSONObject) value;
                try {
                    String title = film.title;
                    // On success this branch neither caches the film nor touches fetchingKeys
                    // itself; key and film go to MetadataUpdateTask on the main thread after
                    // updateFilm writes the merged details.
                    adapter.applyFilmDetails(film, info);
                    adapter.database.filmDao().updateFilm(film);
                    new Handler(Looper.getMainLooper()).post(new MetadataUpdateTask(adapter, key, film));
                }
                catch(Exception unused) {
                    String title = film.title;
                    // Failure clears the pending key and schedules a refresh, as kind 7 does.
                    adapter.fetchingKeys.remove(key);
                    adapter.scheduleRefresh();
                }
                return;
            }
            default: {
                // Reached for any kind outside 0 to 8; the Void value carries nothing, and the
                // results come from the two futures in payload and extra.
                SerieDetailsActivity activity = (SerieDetailsActivity) target;
                CompletableFuture favoriteFuture = (CompletableFuture) payload;
                CompletableFuture episodesFuture = (CompletableFuture) extra;
                Void unused = (Void) value;
                Pattern pattern = SerieDetailsActivity.TMDB_DECIMAL_NUMBER_PATTERN;
                // Skips all work once the activity is finishing or destroyed, so the views of a
                // closing screen are not touched.
                if(!activity.isFinishing() && !activity.isDestroyed()) {
                    try {
                        // get() returns at once only on a completed future and otherwise blocks
                        // this thread; a future that failed or was cancelled throws, which lands
                        // in the catch below.
                        activity.isFavorite = (Boolean) favoriteFuture.get();
                        Map episodes = (Map) episodesFuture.get();
                        // A null episode map is stored as is; the start button check further down
                        // treats it like an empty map.
                        activity.episodesBySeason = episodes;
                        if(episodes != null) {
                            episodes.values().stream().mapToInt(new IntKeyExtractor(22)).sum();
                        }

                        activity.progressByEpisodeId.size();
                        activity.updateFavoriteButton(activity.isFavorite, false);
                        // If the recycler already shows seasonAdapter, only a copy of the progress
                        // map is pushed, so the adapter holds its own snapshot; with no adapter,
                        // no recycler or a different adapter attached, bindSeasons rebuilds the
                        // list.
                        if(activity.seasonAdapter != null) {
                            RecyclerView seasonsView = activity.seasonEpisodesRecycler;
                            if(seasonsView != null) {
                                RecyclerView.Adapter adapter = seasonsView.getAdapter();
                                SeasonListAdapter seasonAdapter = activity.seasonAdapter;
                                if(adapter == seasonAdapter) {
                                    seasonAdapter.updateProgressMap(new HashMap<>(activity.progressByEpisodeId));
                                }
                                else {
                                    activity.bindSeasons();
                                }
                            }
                            else {
                                activity.bindSeasons();
                            }
                        }
                        else {
                            activity.bindSeasons();
                        }

                        Map seasons = activity.episodesBySeason;
                        // With at least one season the start button is recomputed; with null or
                        // empty seasons it is bound with null and false, if the button exists.
                        if(seasons != null && !seasons.isEmpty()) {
                            activity.updateStartButton();
                        }
                        else {
                            MaterialButton startButton = activity.getPlayButton();
                            if(startButton != null) {
                                activity.bindStartButton(startButton, null, false);
                            }
                        }

                        // The content becomes visible only after the data is applied, and the
                        // action buttons and TMDB data are refreshed after that.
                        activity.contentContainer.setVisibility(View.VISIBLE);
                        activity.refreshActionButtons();
                        activity.ensureTmdbDataLoaded();
                    }
                    catch(Exception ex) {
                        // Any failure while applying the results is handed to the UI thread
                        // through SerieDetailsScreenRunnable with code 8.
                        activity.runOnUiThread(new SerieDetailsScreenRunnable(activity, 8));
                    }
                }
                return;
            }
        }
    }

    /**
     * Used for kinds 7 and 8: the key goes to payload and the entity to extra, the reverse of the
     * argument order.
     */
    public ActivityAction(SearchResultAdapter adapter, Parcelable entity, String key, int kind) {
        super();
        this.kind = kind;
        this.target = adapter;
        this.extra = entity;
        this.payload = key;
    }
}
