/*
 * Carries one of three jobs, chosen by the constructor that built it and run through one switch.
 * The first saves normalized tvgId overrides for channels and collects what changed into a
 * ChannelListener. The second removes an item from the viewing-history list of FilmsActivity and
 * rebuilds that list's counts and selection. The third writes a favorite flag to every stored copy
 * of a film or series across its groups. Each field has a job-specific meaning, so each run branch
 * reads the fields the way the matching constructor filled them.
 */
package app.content;

import android.database.sqlite.SQLiteDatabaseLockedException;
import android.text.TextUtils;
import android.view.View;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.SerieEntity;
import com.albevo.wave_iptv.entity.EpgManualChannelMapEntity;
import com.albevo.wavetvplayer.R;

import app.channels.ChannelListener;
import app.core.PlaylistUtils;
import app.core.StringUtils;
import app.core.SyncDaoImpl;
import app.epg3.FavoriteSerieTask;
import app.epg3.FilmsActionRunnable;
import app.epg3.FilmsBackgroundTask;
import app.epg3.InsertFilmTask;
import app.epg3.VodSerieCountCache;
import films.adapter.FilmAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

public final class FilmActionTask implements Runnable {
    /**
     * Set to 0, 1 or 2 by the constructor; any value other than 0 or 1 runs the favorite branch.
     */
    public final int kind;
    /**
     * target, callback and payload are stored untyped and cast back in run according to kind, so a
     * value of the wrong type throws ClassCastException there.
     */
    public final Object target;
    public final Object callback;
    /**
     * In the favorite branch this is the profile used for database lookups and groups, while
     * profileId is the selected profile handed to applyFilmFavorite, applySerieFavorite and the
     * listener.
     */
    public final long providerId;
    public final boolean enabled;
    public final long profileId;
    public final Object payload;

    /**
     * Builds the override job: payload lists the channel versions to process and callback collects
     * the changed channels and source ids.
     */
    public FilmActionTask(EpgChannelMatcher target, ArrayList<VersionInfo> payload, long providerId, long profileId, boolean enabled, ChannelListener callback) {
        this.kind = 0;
        this.target = target;
        this.payload = payload;
        this.providerId = providerId;
        this.profileId = profileId;
        this.enabled = enabled;
        this.callback = callback;
    }

    /**
     * Builds the history-removal job: payload supplies the name shown in the toast, callback is
     * the item to drop from the list, and a false enabled shows only an error toast.
     */
    public FilmActionTask(FilmsActivity target, boolean enabled, Object payload, Object callback, long providerId, long profileId) {
        this.kind = 1;
        this.target = target;
        this.enabled = enabled;
        this.payload = payload;
        this.callback = callback;
        this.providerId = providerId;
        this.profileId = profileId;
    }

    /**
     * Builds the favorite job: payload is the FilmEntity or SerieEntity to update and enabled is
     * the favorite value to write.
     */
    public FilmActionTask(FilmsActivity target, Object payload, long providerId, boolean enabled, long profileId, SyncDaoImpl callback) {
        this.kind = 2;
        this.target = target;
        this.payload = payload;
        this.providerId = providerId;
        this.enabled = enabled;
        this.profileId = profileId;
        this.callback = callback;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                EpgChannelMatcher target1 = (EpgChannelMatcher) this.target;
                ArrayList<VersionInfo> payload1 = (ArrayList<VersionInfo>) this.payload;
                long id1 = this.providerId;
                long id2 = this.profileId;
                boolean enabled1 = this.enabled;
                ChannelListener callback1 = (ChannelListener) this.callback;

                AppDatabase database = target1.database;
                long now = System.currentTimeMillis();
                // An entry is skipped unless it has a positive version, a label that normalizes to
                // a non-empty tvgId, and a stored channel for that version, provider and profile.
                for (VersionInfo version : payload1) {
                    if (version == null || version.version <= 0) {
                        continue;
                    }
                    String tvgId = StringUtils.normalizeName(version.label);
                    if (TextUtils.isEmpty(tvgId)) {
                        continue;
                    }
                    ChaineTVEntity channel = database.channelDao().findChannel(version.version, id1, id2);
                    if (channel == null) {
                        continue;
                    }
                    // Together with any removed manual mappings, the returned count decides
                    // whether the channel is reported as changed.
                    int updated = database.channelDao().countByName(tvgId, id1, version.version, id2);
                    // The override is saved whatever row count the tvgId update returned.
                    target1.saveTvgIdOverride(version.version, id1, id2, now, tvgId);
                    // Manual mappings are looked up only when enabled is set; otherwise the empty
                    // list skips the deletion and the count alone decides.
                    List<EpgManualChannelMapEntity> manualMaps = enabled1
                            ? target1.manualMapDao.getMappingsByType(version.version, id1, id2)
                            : Collections.EMPTY_LIST;
                    // Mappings are deleted first, and then their source channel ids are added to
                    // the callback.
                    if (!manualMaps.isEmpty()) {
                        target1.manualMapDao.deleteMappingById(version.version, id1, id2);
                        for (EpgManualChannelMapEntity mapping : manualMaps) {
                            callback1.addSourceChannelId(mapping.sourceChannelId);
                        }
                    }
                    // Example: a count of 0 with two deleted mappings still reports the channel,
                    // while a count of 0 and no mappings leaves the callback untouched for this
                    // entry.
                    if (updated > 0 || !manualMaps.isEmpty()) {
                        callback1.addChannel(channel);
                        callback1.addSourceChannelId(tvgId);
                        callback1.changed = true;
                    }
                }
                // Runs once after the loop, when the callback already holds every change gathered
                // above.
                target1.refreshOverrideSources(id1, id2, callback1);
                break;
            case 1:
                FilmsActivity filmsactivity1 = (FilmsActivity) this.target;
                boolean flag = this.enabled;
                Object entity = this.payload;
                Object item = this.callback;
                long id3 = this.providerId;
                long id4 = this.profileId;

                // When not logged in, the content is reset and nothing else happens, not even a
                // toast.
                if (!filmsactivity1.isLoggedIn()) {
                    filmsactivity1.resetContent();
                } else if (flag) {
                    // The toast names a film by title and a series by backdropUrl, taken from
                    // payload rather than from the item being removed.
                    PlaylistUtils.makeWaveToast(filmsactivity1, filmsactivity1.getString(R.string.text_supprime_de_lhistorique_format, new Object[]{
                                entity instanceof FilmEntity ? ((FilmEntity) entity).title : ((SerieEntity) entity).backdropUrl
                            }), 0).show();
                    String s1 = filmsactivity1.getString(R.string.text_historique_de_lecture);
                    // The visible list is edited only when the history section is open and its
                    // adapter exists; the flag and cache updates further down run either way.
                    if (filmsactivity1.currentTitle != null && filmsactivity1.currentTitle.equals(s1) && filmsactivity1.groupAdapter2 != null) {
                        FilmAdapter adapter2 = filmsactivity1.groupAdapter2;
                        if (item != null) {
                            // Finding the index and removing the item both happen under the
                            // adapter's dataLock, so the index stays valid for the removal as long
                            // as other writers take the same lock.
                            synchronized (adapter2.dataLock) {
                                if (!adapter2.items.isEmpty()) {
                                    int i = -1;
                                    for (int j = 0; j < adapter2.items.size(); ++j) {
                                        Object o1 = adapter2.items.get(j);
                                        boolean found;
                                        // Films match on type, startTime and endTime, and series
                                        // on providerId, serieId and episodeNumber; mixed or other
                                        // types fall back to equals.
                                        if (o1 instanceof FilmEntity && item instanceof FilmEntity) {
                                            found = FilmAdapter.matchesFilm(((FilmEntity) item).type, ((FilmEntity) item).startTime, ((FilmEntity) item).endTime, o1);
                                        } else if (o1 instanceof SerieEntity && item instanceof SerieEntity) {
                                            found = FilmAdapter.matchesSerie(((SerieEntity) item).providerId, ((SerieEntity) item).serieId, ((SerieEntity) item).episodeNumber, o1);
                                        } else {
                                            found = o1.equals(item);
                                        }
                                        if (found) {
                                            i = j;
                                            break;
                                        }
                                    }

                                    if (i != -1) {
                                        // The header check is made before the removal because it
                                        // needs the list to be non-empty.
                                        boolean header = adapter2.hasHeader && !adapter2.items.isEmpty();
                                        adapter2.items.remove(i);
                                        // If removing the last item leaves only a header, the
                                        // whole list is refreshed; otherwise the adapter position
                                        // is shifted by one for the header, so list index 2
                                        // becomes position 3.
                                        if (header && adapter2.items.isEmpty()) {
                                            adapter2.notifyDataSetChanged();
                                        } else {
                                            adapter2.notifyItemRemoved(header ? i + 1 : i);
                                        }
                                    }
                                }
                            }
                        }

                        // Also drops the matching entries from the activity's own collections; the
                        // last argument is false for films and true for series.
                        if (item instanceof FilmEntity) {
                            filmsactivity1.removeMatchingEntities(((FilmEntity) item).startTime, ((FilmEntity) item).type, ((FilmEntity) item).endTime, false);
                        } else if (item instanceof SerieEntity) {
                            filmsactivity1.removeMatchingEntities(((SerieEntity) item).serieId, ((SerieEntity) item).providerId, ((SerieEntity) item).episodeNumber, true);
                        }

                        // The counts are rebuilt from the adapter: totalCount prefers the size of
                        // allItems, loadedCount is capped by it, and hasMore follows. Example: 3
                        // items shown and 10 in allItems give loaded 3 and hasMore true.
                        int i1 = adapter2.countItems();
                        ArrayList<Object> arraylist2 = filmsactivity1.allItems;
                        filmsactivity1.totalCount = arraylist2 != null ? arraylist2.size() : i1;
                        filmsactivity1.loadedCount = Math.min(i1, filmsactivity1.totalCount);
                        filmsactivity1.hasMore = filmsactivity1.loadedCount < filmsactivity1.totalCount;
                        // An empty list either posts another load or, with nothing more to load,
                        // restores the section title and hides the list.
                        if (i1 <= 0) {
                            if (filmsactivity1.hasMore) {
                                filmsactivity1.contentRecycler.post(new FilmsActionRunnable(filmsactivity1, 28));
                            } else {
                                filmsactivity1.restoreTitle(s1);
                                filmsactivity1.contentRecycler.setVisibility(View.GONE);
                            }
                        } else {
                            // The saved browse position is clamped into range, so 7 with 5 items
                            // selects 4 and a negative value selects 0. More items are posted for
                            // loading when the list can no longer scroll down.
                            filmsactivity1.selectPosition(Math.max(0, Math.min(filmsactivity1.browsePosition, i1 - 1)));
                            if (filmsactivity1.hasMore && filmsactivity1.contentRecycler != null && !filmsactivity1.contentRecycler.canScrollVertically(1)) {
                                filmsactivity1.contentRecycler.post(new FilmsActionRunnable(filmsactivity1, 28));
                            }
                        }

                        filmsactivity1.refreshCountText();
                    }

                    // Clears the removed item's stored state, a film by its type and a series by
                    // its providerId, and then the shared count and activity caches are
                    // invalidated.
                    if (item instanceof FilmEntity) {
                        filmsactivity1.setFavoriteState(((FilmEntity) item).type, id3, id4, false, true);
                    } else if (item instanceof SerieEntity) {
                        filmsactivity1.setSeriesWatched(id3, ((SerieEntity) item).providerId, id4, false);
                    }

                    VodSerieCountCache.invalidateCounts();
                    FilmsActivity.invalidateCaches();
                    filmsactivity1.cancelled2 = false;
                } else {
                    kotlin.collections.unsigned.CommonHelpers.toastString(filmsactivity1, R.string.toast_erreur_lors_de_la_suppression_de_lhistorique, filmsactivity1, 0);
                }
                break;
            default:
                FilmsActivity context = (FilmsActivity) this.target;
                Object value = this.payload;
                long favoriteProfileId = this.providerId;
                boolean favorite = this.enabled;
                long selectedProfileId = this.profileId;
                SyncDaoImpl listener = (SyncDaoImpl) this.callback;

                // A failed check or a null database ends the job after updateOnUiThread, with
                // nothing written.
                if (!AppDatabase.verifyOrReopen(context.getApplicationContext())) {
                    context.updateOnUiThread();
                    return;
                }
                AppDatabase database2 = AppDatabase.getDatabase(context.getApplicationContext());
                if (database2 == null) {
                    context.updateOnUiThread();
                    return;
                }
                try {
                    // A value that is neither a film nor a series returns without calling
                    // updateOnUiThread.
                    if (!(value instanceof FilmEntity)) {
                        if (value instanceof SerieEntity) {
                            SerieEntity serieEntity = (SerieEntity) value;
                            // Each series copy found in the item's groups is reloaded by its
                            // playlist id, and copies missing from the database are skipped.
                            List<?> serieGroups = context.getGroupsForItem(serieEntity, favoriteProfileId, database2);
                            ArrayList<SerieEntity> arraylist1 = new ArrayList<>();
                            // Playlist ids go into a set so that each is passed to addItemsToGroup
                            // once, even when several copies share one.
                            HashSet<Long> arrayList1 = new HashSet<>();
                            for (Object next : serieGroups) {
                                if (next instanceof SerieEntity) {
                                    SerieEntity serie3 = (SerieEntity) next;
                                    long playlistId = context.getEntityPlaylistId(serie3);
                                    SerieEntity serie4 = database2.serieDao().findSerie(serie3.providerId, favoriteProfileId, playlistId);
                                    if (serie4 != null) {
                                        // The series task receives the favorite value directly,
                                        // whereas the film branch sets it on the entity before
                                        // inserting.
                                        FilmsActivity.runWithRetry(new FavoriteSerieTask(database2, favoriteProfileId, playlistId, serie4, favorite));
                                        arraylist1.add(serie4);
                                        arrayList1.add(playlistId);
                                    }
                                }
                            }
                            // Finding no stored copy means nothing was written, so the job ends
                            // after updateOnUiThread.
                            if (arraylist1.isEmpty()) {
                                context.updateOnUiThread();
                                return;
                            }
                            context.addItemsToGroup(favoriteProfileId, arrayList1);
                            // Only the first updated copy goes to applySerieFavorite and the
                            // listener; the UI task gets a copy of the whole list and the original
                            // entity, with 3 selecting its series path.
                            context.applySerieFavorite(favoriteProfileId, selectedProfileId, arraylist1.get(0), favorite);
                            listener.dispatchWithFlag(arraylist1.get(0), selectedProfileId, favorite);
                            ArrayList<SerieEntity> serieCopy = new ArrayList<>(arraylist1);
                            context.runOnUiThread(new FilmsBackgroundTask(context, serieCopy, favoriteProfileId, favorite, serieEntity, 3));
                        } else {
                            return;
                        }
                    } else {
                        FilmEntity filmEntity = (FilmEntity) value;
                        // Each film copy found in the item's groups is reloaded by type and
                        // playlist id, and missing copies are skipped.
                        List<?> filmGroups = context.getGroupsForItem(filmEntity, favoriteProfileId, database2);
                        ArrayList<FilmEntity> arraylist = new ArrayList<>();
                        HashSet<Long> hashset = new HashSet<>();
                        for (Object next : filmGroups) {
                            if (next instanceof FilmEntity) {
                                FilmEntity film1 = (FilmEntity) next;
                                long playlistId = context.getEntityPlaylistId(film1);
                                FilmEntity film2 = database2.filmDao().findFilm(film1.type, favoriteProfileId, playlistId);
                                if (film2 != null) {
                                    film2.favorite = favorite;
                                    FilmsActivity.runWithRetry(new InsertFilmTask(database2, film2, 1));
                                    arraylist.add(film2);
                                    hashset.add(playlistId);
                                }
                            }
                        }
                        if (arraylist.isEmpty()) {
                            context.updateOnUiThread();
                            return;
                        }
                        context.addItemsToGroup(favoriteProfileId, hashset);
                        // As in the series branch, only the first copy goes to the favorite
                        // handlers, and 2 selects the film path of the UI task.
                        context.applyFilmFavorite(favoriteProfileId, selectedProfileId, arraylist.get(0), favorite);
                        listener.dispatchWithFlag(arraylist.get(0), selectedProfileId, favorite);
                        ArrayList<FilmEntity> filmCopy = new ArrayList<>(arraylist);
                        context.runOnUiThread(new FilmsBackgroundTask(context, filmCopy, favoriteProfileId, favorite, filmEntity, 2));
                    }
                } catch (SQLiteDatabaseLockedException ex2) {
                    context.updateOnUiThread();
                } catch (Exception ex) {
                    context.updateOnUiThread();
                }
        }
    }
}
