package app.dao;

import account.EpisodeActionDaoImpl;
import account.SessionManager;
import android.content.Context;
import android.text.TextUtils;
import callbacks.Callback;
import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.EPGEntity;
import com.albevo.wave_iptv.EpisodeEntity;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.SerieEntity;
import com.albevo.wave_iptv.dao.MovieFavoriteDao;
import com.albevo.wave_iptv.dao.RecordingDao;
import com.albevo.wave_iptv.dao.SerieFavoriteDao;
import com.albevo.wave_iptv.dao.SerieProgressDao;
import com.albevo.wave_iptv.dao.StalkerConfigDao;
import com.albevo.wave_iptv.dao.TraktLocalBindingDao;
import com.albevo.wave_iptv.entity.EpisodeProgressEntity;
import com.albevo.wave_iptv.entity.FilmProgressEntity;
import com.albevo.wave_iptv.entity.MovieFavoriteEntity;
import com.albevo.wave_iptv.entity.SerieFavoriteEntity;
import com.albevo.wave_iptv.entity.WatchHistoryEntity;
import com.albevo.wavetvplayer.R;
import app.groups.ParentalFilter;
import java.util.Date;
import java.util.List;
import app.playback.HomeLaunchTarget;
import app.playback.TimedValue;
import stalker.CatalogRegistry;
import stalker.EntityComparator;
import stalker.PlaylistStore;
import stalker.StalkerUtils;
import app.watchnext.ProgramItem;
import app.watchnext.ProgressBundle;
import app.watchnext.ResumeRequest;
import app.watchnext.TvHomeSync;
import app.watchnext.WatchNextRef;

/**
 * Implements several DAO interfaces and Callback. Its dependencies are held as Object and cast to
 * their types when buildRows uses them.
 */
public final class AppDaoImpl implements MovieFavoriteDao, RecordingDao, SerieFavoriteDao, SerieProgressDao, StalkerConfigDao,
        TraktLocalBindingDao, Callback {

    public final int mode;
    public Object appContext;
    public Object appDatabase;
    public Object session;
    public Object episodeActionDao;

    /**
     * Builds the home-screen rows for the active user and playlist, in this order: last watched
     * channels, live favourites, and, unless liveOnly, resume playback and VOD favourites. The
     * result carries the user and playlist ids, the locked flag and the rows.
     */
    public TimedValue buildRows(boolean liveOnly) {
        AppDatabase appDatabase = (AppDatabase) this.appDatabase;
        Context appContext = (Context) this.appContext;
        SessionManager session = (SessionManager) this.session;
        long userId = session.getActiveUserId();
        long playlistId = session.getActivePlaylistId();
        // A value of -1 from the session means there is no active user or playlist.
        boolean profileReady = userId != -1L && playlistId != -1L;
        // The short-circuit keeps isProfileLocked from being called when the user or playlist id
        // is -1.
        boolean profileLocked = profileReady && ((EpisodeActionDaoImpl) episodeActionDao).isProfileLocked(userId);
        if (!profileReady) {
            // Not-ready and locked both return no rows, but only the locked case sets the flag, so
            // callers can tell the two apart.
            return new TimedValue(userId, playlistId, false, java.util.Collections.<ResumeRequest>emptyList());
        }
        if (profileLocked) {
            return new TimedValue(userId, playlistId, true, java.util.Collections.<ResumeRequest>emptyList());
        }
        if (!TvHomeSync.isAccountReady(appContext)) {
            return new TimedValue(userId, playlistId, false, java.util.Collections.<ResumeRequest>emptyList());
        }

        // One filter is built for the whole call and applied to every row.
        ParentalFilter parentalFilter = ParentalFilter.create(appDatabase, userId, null, false, false);
        // A capacity of 4 matches the most rows this method can add.
        List<ResumeRequest> requests = new java.util.ArrayList<>(4);

        // ── Last watched channels ──
        {
            String title = appContext.getString(R.string.tv_home_row_live_resume_title);
            String description = appContext.getString(R.string.tv_home_row_live_resume_description);
            HomeLaunchTarget target;
            List<ProgramItem> items;

            // Stalker playlists resolve all candidate ids in one catalog call and filter
            // visibility afterwards. Other playlists look each channel up in the database and keep
            // only visible ones, so the 12 cap there counts visible channels only.
            if (StalkerUtils.hasStreamRef(appContext, playlistId)) {
                // Insertion order sets the row order: the last live channel first, then history
                // entries in the order findRecent returns them. Duplicates are dropped.
                java.util.LinkedHashSet<Integer> channelIdSet = new java.util.LinkedHashSet<>();
                int lastChannelId = session.getLastLiveChannel(playlistId);
                if (lastChannelId > 0) {
                    channelIdSet.add(lastChannelId);
                }
                java.util.ArrayList<WatchHistoryEntity> recentHistory = appDatabase.watchHistoryDao().findRecent(12, userId, playlistId);
                for (WatchHistoryEntity historyEntry : recentHistory) {
                    if (channelIdSet.size() >= 12) {
                        break;
                    }
                    if (historyEntry != null && !TextUtils.isEmpty(historyEntry.getContentId())) {
                        try {
                            channelIdSet.add(Integer.parseInt(historyEntry.getContentId()));
                        } catch (NumberFormatException ignored) {
                        }
                    }
                }

                List<ChaineTVEntity> channels = java.util.Collections.<ChaineTVEntity>emptyList();
                java.util.Map<Integer, EPGEntity> epgMap = java.util.Collections.emptyMap();
                // A failure in the catalog lookup leaves channels empty. A failure in buildEpgMap
                // alone keeps the channels already found and leaves epgMap empty, so the row is
                // still built without guide data.
                try {
                    java.util.ArrayList<Integer> channelIds = new java.util.ArrayList<>(channelIdSet);
                    if (!channelIds.isEmpty()) {
                        android.content.Context ctx = appContext;
                        android.content.Context catalogCtx = ctx.getApplicationContext();
                        if (catalogCtx == null) catalogCtx = ctx;
                        channels = CatalogRegistry.getOrCreate(catalogCtx, playlistId).findChannelsByIds(channelIds);
                    }
                    epgMap = buildEpgMap(channels);
                } catch (Exception ignored) {
                }

                java.util.ArrayList<ProgramItem> liveItems = new java.util.ArrayList<>();
                // Every channel in this row carries the last viewed live group, not a group of its
                // own.
                long previousGroupId = session.getLastLiveGroup(playlistId);
                // Rank counts down from 12, so the first item gets 12, the second 11, and so on.
                // With at most 12 items it stays at 1 or above.
                int rank = 12;
                for (ChaineTVEntity channel : channels) {
                    if (liveItems.size() >= 12) {
                        break;
                    }
                    if (!isChannelVisible(channel, parentalFilter)) {
                        continue;
                    }
                    String channelKey = androidx.media3.exoplayer.hls.c_2.s(userId, "live_resume:", ":").append(playlistId).toString();
                    ProgramItem item = createLiveChannelItem(channelKey, userId, playlistId, channel,
                            epgMap.get(channel.id), rank, false, previousGroupId);
                    liveItems.add(item);
                    rank--;
                }
                items = liveItems;
                target = items.isEmpty()
                        ? new HomeLaunchTarget("open_live", userId, playlistId, null, -1L, false, 0L, false)
                        : items.get(0).target;
                // The last-watched live row is always added, even with no items, under the fixed
                // key "waveo_default". The favourite and VOD rows below are added only when they
                // hold items, and are keyed by user and playlist.
                requests.add(new ResumeRequest("waveo_default", title, description, target, items));
            } else {
                java.util.ArrayList<ProgramItem> liveItems = new java.util.ArrayList<>();
                java.util.LinkedHashSet<Integer> channelIdSet = new java.util.LinkedHashSet<>();
                java.util.LinkedHashMap<ChaineTVEntity, Long> channelSourceGroup = new java.util.LinkedHashMap<>();
                long previousGroupId = session.getLastLiveGroup(playlistId);
                int lastChannelId = session.getLastLiveChannel(playlistId);
                if (lastChannelId > 0) {
                    // findChannel can miss. lastChannel.id is read only after isChannelVisible has
                    // accepted the channel.
                    ChaineTVEntity lastChannel = appDatabase.channelDao().findChannel(lastChannelId, userId, playlistId);
                    if (isChannelVisible(lastChannel, parentalFilter)) {
                        channelSourceGroup.put(lastChannel, previousGroupId);
                        channelIdSet.add(lastChannel.id);
                    }
                }
                java.util.ArrayList<WatchHistoryEntity> recentHistory = appDatabase.watchHistoryDao().findRecent(12, userId, playlistId);
                for (WatchHistoryEntity historyEntry : recentHistory) {
                    if (channelSourceGroup.size() >= 12) {
                        break;
                    }
                    if (historyEntry == null || TextUtils.isEmpty(historyEntry.getContentId())) {
                        continue;
                    }
                    int historyChannelId;
                    try {
                        historyChannelId = Integer.parseInt(historyEntry.getContentId());
                    } catch (NumberFormatException ignored) {
                        continue;
                    }
                    // add() returns false for an id already seen, so each channel is looked up
                    // once. A hidden last channel was never added to the set, so its id from
                    // history is looked up again and rejected again.
                    if (channelIdSet.add(historyChannelId)) {
                        ChaineTVEntity channel = appDatabase.channelDao().findChannel(historyChannelId, userId, playlistId);
                        if (isChannelVisible(channel, parentalFilter)) {
                            channelSourceGroup.put(channel, previousGroupId);
                        }
                    }
                }
                java.util.Map<Integer, EPGEntity> epgMap = buildEpgMap(new java.util.ArrayList<>(channelSourceGroup.keySet()));
                int rank = 12;
                for (java.util.Map.Entry<ChaineTVEntity, Long> entry : channelSourceGroup.entrySet()) {
                    ChaineTVEntity channel = entry.getKey();
                    String channelKey = androidx.media3.exoplayer.hls.c_2.s(userId, "live_resume:", ":").append(playlistId).toString();
                    ProgramItem item = createLiveChannelItem(channelKey, userId, playlistId, channel,
                            epgMap.get(channel.id), rank, false, entry.getValue());
                    liveItems.add(item);
                    rank--;
                }
                items = liveItems;
                target = items.isEmpty()
                        ? new HomeLaunchTarget("open_live", userId, playlistId, null, -1L, false, 0L, false)
                        : items.get(0).target;
                requests.add(new ResumeRequest("waveo_default", title, description, target, items));
            }
        }

        // ── Live favourites ──
        {
            List<ChaineTVEntity> channels;
            if (StalkerUtils.hasStreamRef(appContext, playlistId)) {
                try {
                    // Stalker playlists take this row from loadArchiveStreams with a limit of 12.
                    // Any failure gives an empty row, which is then not added.
                    channels = StalkerUtils.loadArchiveStreams(12, userId, playlistId, appContext);
                } catch (Exception e) {
                    channels = java.util.Collections.emptyList();
                }
            } else {
                channels = appDatabase.favoriteChannelDao().findFavorites(12, userId, playlistId);
            }
            java.util.ArrayList<ProgramItem> liveItems = new java.util.ArrayList<>();
            // This loop has no count cap of its own. The row length follows what the loaders
            // return for the limit 12.
            if (channels != null) {
                java.util.Map<Integer, EPGEntity> epgMap = buildEpgMap(channels);
                int rank = 12;
                for (ChaineTVEntity channel : channels) {
                    if (!isChannelVisible(channel, parentalFilter)) {
                        continue;
                    }
                    String channelKey = androidx.media3.exoplayer.hls.c_2.s(userId, "live_favorites:", ":").append(playlistId).toString();
                    ProgramItem item = createLiveChannelItem(channelKey, userId, playlistId, channel,
                            epgMap.get(channel.id), rank, true, -1L);
                    liveItems.add(item);
                    rank--;
                }
            }
            HomeLaunchTarget target = liveItems.isEmpty()
                    ? new HomeLaunchTarget("open_live", userId, playlistId, null, -1L, false, 0L, false)
                    : liveItems.get(0).target;
            String rowKey = androidx.media3.exoplayer.hls.c_2.s(userId, "live_favorites:", ":").append(playlistId).toString();
            String title = appContext.getString(R.string.tv_home_row_live_favorites_title);
            String description = appContext.getString(R.string.tv_home_row_live_favorites_description);
            ResumeRequest liveFavoritesRequest = new ResumeRequest(rowKey, title, description, target, liveItems);
            if (!liveItems.isEmpty()) {
                requests.add(liveFavoritesRequest);
            }
        }

        // liveOnly skips both VOD rows, leaving only the two live rows.
        if (!liveOnly) {
            // ── Resume playback of movies and series ──
            {
                List<ProgressBundle> unsortedItems = new java.util.ArrayList<>();
                boolean isStalker = StalkerUtils.hasStreamRef(appContext, playlistId);

                // Recently watched movies
                java.util.ArrayList<FilmProgressEntity> recentFilmProgress = appDatabase.filmProgressDao().findRecentFilmProgress(userId, playlistId);
                java.util.Map<Integer, FilmEntity> filmMap = new java.util.HashMap<>();
                // Stalker progress entries are resolved in one catalog call. The map is keyed by
                // film.type and read back with getFilmId(). If that call throws, the map stays
                // empty and no Stalker movie reaches the row.
                if (isStalker && !recentFilmProgress.isEmpty()) {
                    java.util.ArrayList<Integer> filmIds = new java.util.ArrayList<>();
                    for (FilmProgressEntity entry : recentFilmProgress) {
                        if (entry != null) {
                            filmIds.add(entry.getFilmId());
                        }
                    }
                    try {
                        java.util.ArrayList<FilmEntity> films = CatalogRegistry.getOrCreate(appContext, playlistId).findFilmsByIds(filmIds);
                        for (FilmEntity film : films) {
                            filmMap.put(film.type, film);
                        }
                    } catch (Exception ignored) {
                    }
                }
                for (FilmProgressEntity entry : recentFilmProgress) {
                    if (entry == null) {
                        continue;
                    }
                    FilmEntity film;
                    if (isStalker) {
                        film = filmMap.get(entry.getFilmId());
                    } else {
                        film = appDatabase.filmDao().findFilm(entry.getFilmId(), userId, playlistId);
                    }
                    // film is null when the lookup misses. Its title is read on the next check,
                    // after this filter.
                    if (!parentalFilter.isEntityAllowed(film)) {
                        continue;
                    }
                    // A movie needs both title and originalTitle to be listed here. The favourites
                    // row below only needs title.
                    if (TextUtils.isEmpty(film.title) || TextUtils.isEmpty(film.originalTitle)) {
                        continue;
                    }
                    Date lastWatchedDate = entry.getLastWatchedDate();
                    long watchedTime = lastWatchedDate != null ? lastWatchedDate.getTime() : 0L;
                    unsortedItems.add(new ProgressBundle(watchedTime, entry, film, null, null, null));
                }

                // Recently watched episodes
                java.util.ArrayList<EpisodeProgressEntity> recentEpisodeProgress = appDatabase.episodeProgressDao().findRecentEpisodeProgress(userId, playlistId);
                java.util.Map<String, EpisodeEntity> episodeMap = new java.util.HashMap<>();
                java.util.LinkedHashSet<Integer> serieIdSet = new java.util.LinkedHashSet<>();
                // The first pass loads each episode once. For Stalker it also collects each
                // numeric series id, so all series come from one catalog call. The second pass
                // reuses episodeMap instead of querying again.
                for (EpisodeProgressEntity entry : recentEpisodeProgress) {
                    if (entry == null || TextUtils.isEmpty(entry.getEpisodeId())) {
                        continue;
                    }
                    EpisodeEntity episode = appDatabase.episodeDao().findEpisode(userId, playlistId, entry.getEpisodeId());
                    if (episode != null) {
                        episodeMap.put(entry.getEpisodeId(), episode);
                        if (isStalker && !TextUtils.isEmpty(episode.serieId)) {
                            try {
                                serieIdSet.add(Integer.parseInt(episode.serieId));
                            } catch (NumberFormatException ignored) {
                            }
                        }
                    }
                }
                java.util.Map<Integer, SerieEntity> seriesMap = new java.util.HashMap<>();
                if (isStalker && !serieIdSet.isEmpty()) {
                    try {
                        java.util.ArrayList<SerieEntity> series = CatalogRegistry.getOrCreate(appContext, playlistId).findSeriesByIds(serieIdSet);
                        for (SerieEntity serie : series) {
                            // Keyed by providerId, which the second pass matches against the
                            // parsed episode.serieId.
                            seriesMap.put(serie.providerId, serie);
                        }
                    } catch (Exception ignored) {
                    }
                }
                for (EpisodeProgressEntity entry : recentEpisodeProgress) {
                    if (entry == null || TextUtils.isEmpty(entry.getEpisodeId())) {
                        continue;
                    }
                    EpisodeEntity episode = episodeMap.get(entry.getEpisodeId());
                    if (episode == null || TextUtils.isEmpty(episode.title)) {
                        continue;
                    }
                    SerieEntity series = null;
                    String rawSerieId = episode.serieId;
                    if (!isStalker) {
                        if (!TextUtils.isEmpty(rawSerieId)) {
                            try {
                                int serieId = Integer.parseInt(rawSerieId);
                                // Catching Exception covers both a non-numeric id and a failed
                                // query. Either way the episode is treated as having no series.
                                series = appDatabase.serieDao().findSerie(serieId, userId, playlistId);
                            } catch (Exception ignored) {
                            }
                        }
                    } else if (!TextUtils.isEmpty(rawSerieId)) {
                        try {
                            int serieId = Integer.parseInt(rawSerieId);
                            series = seriesMap.get(serieId);
                        } catch (NumberFormatException ignored) {
                        }
                    }
                    // An episode whose series cannot be found is kept only while the parental
                    // filter blocks no groups, since its group cannot be checked.
                    if (series == null) {
                        if (parentalFilter.hasBlockedGroups()) {
                            continue;
                        }
                    } else if (!parentalFilter.isEntityAllowed(series)) {
                        continue;
                    }
                    Date lastWatchedDate = entry.getLastWatchedDate();
                    long watchedTime = lastWatchedDate != null ? lastWatchedDate.getTime() : 0L;
                    unsortedItems.add(new ProgressBundle(watchedTime, null, null, entry, episode, series));
                }

                // Movies and episodes are sorted together before the 12 cap, so the kept items are
                // the first 12 under this comparator whatever their kind.
                unsortedItems.sort(new EntityComparator(8));
                List<ProgramItem> resumeItems = new java.util.ArrayList<>();
                int rank = 12;
                for (ProgressBundle item : unsortedItems) {
                    if (resumeItems.size() >= 12) {
                        break;
                    }
                    SerieEntity series = item.series;
                    EpisodeProgressEntity episodeProgress = item.episodeProgress;
                    FilmProgressEntity filmProgress = item.filmProgress;
                    EpisodeEntity episode2 = item.episode;
                    FilmEntity film1 = item.film;
                    ProgramItem resumeItem = null;
                    if (film1 != null && filmProgress != null) {
                        String vodResumeKey = vodResumeKey(userId, playlistId);
                        String movieKey = String.valueOf(film1.type);
                        String itemKey = joinKey(vodResumeKey, "MOVIE", movieKey);
                        String itemTitle = film1.title;
                        // The subtitle is read from film.imageUrl and the art from
                        // film.releaseDate. An empty subtitle falls back to the title, and empty
                        // art falls back to the movie placeholder.
                        String itemSubtitle = film1.imageUrl;
                        if (TextUtils.isEmpty(itemSubtitle)) {
                            itemSubtitle = film1.title != null ? film1.title : "";
                        }
                        String itemImage = firstNonEmpty(film1.releaseDate,
                                resourceUri(R.drawable.ic_movie_placeholder, appContext));
                        String movieContentId = String.valueOf(film1.type);
                        HomeLaunchTarget target = new HomeLaunchTarget("movie_resume", userId, playlistId,
                                movieContentId, -1L, false, java.lang.Math.max(0L, filmProgress.getProgress()), true);
                        // Movies use kind 0, episodes kind 3, and series favourites kind 1.
                        resumeItem = new ProgramItem(itemKey, 0, itemTitle, itemSubtitle,
                                itemImage, rank, target, filmProgress.getDuration());
                    } else if (episode2 != null && episodeProgress != null) {
                        // The title format depends on which parts exist. With series "Show" and
                        // episode title "Pilot", all three go into the full format. Without the
                        // episode title, the series and label are used. Without a series title,
                        // the label and episode title are used. With neither, the bare label is
                        // used.
                        String serieTitle = series != null && !TextUtils.isEmpty(series.title) ? series.title : "";
                        String episodeLabel = appContext.getString(R.string.episode_number_format,
                                episode2.seasonNumber, episode2.episodeNumber);
                        String displayTitle = episodeLabel;
                        if (!TextUtils.isEmpty(serieTitle) && !TextUtils.isEmpty(episode2.title)) {
                            displayTitle = appContext.getString(R.string.episode_player_title_full_format,
                                    serieTitle, episodeLabel, episode2.title);
                        } else if (!TextUtils.isEmpty(serieTitle)) {
                            displayTitle = appContext.getString(R.string.episode_player_title_short_format,
                                    serieTitle, episodeLabel);
                        } else if (!TextUtils.isEmpty(episode2.title)) {
                            displayTitle = appContext.getString(R.string.episode_title_with_number_format,
                                    episodeLabel, episode2.title);
                        }
                        String vodResumeKey = vodResumeKey(userId, playlistId);
                        String episodeKey = episode2.id;
                        String itemKey = joinKey(vodResumeKey, "EPISODE", episodeKey);
                        String episodeSubtitle = episode2.subtitle;
                        if (TextUtils.isEmpty(episodeSubtitle)) {
                            episodeSubtitle = episode2.title;
                        }
                        // Art falls back from the episode thumbnail to the series poster, then to
                        // the series placeholder.
                        String artUri = !TextUtils.isEmpty(episode2.thumbnailUrl)
                                ? episode2.thumbnailUrl
                                : (series != null ? series.posterUrl : null);
                        String episodeImage = firstNonEmpty(artUri,
                                resourceUri(R.drawable.ic_series_placeholder, appContext));
                        String episodeContentId = episode2.id;
                        HomeLaunchTarget target = new HomeLaunchTarget("episode_resume", userId, playlistId,
                                episodeContentId, -1L, false, java.lang.Math.max(0L, episodeProgress.getProgress()), true);
                        resumeItem = new ProgramItem(itemKey, 3, displayTitle, episodeSubtitle,
                                episodeImage, rank, target, episodeProgress.getDuration());
                    }
                    if (resumeItem != null) {
                        resumeItems.add(resumeItem);
                    }
                    rank--;
                }
                HomeLaunchTarget target = resumeItems.isEmpty()
                        ? new HomeLaunchTarget("open_my_wave", userId, playlistId, null, -1L, false, 0L, false)
                        : resumeItems.get(0).target;
                String rowKey = vodResumeKey(userId, playlistId);
                String title = appContext.getString(R.string.tv_home_row_resume_playback_title);
                String description = appContext.getString(R.string.tv_home_row_resume_playback_description);
                ResumeRequest resumeRequest = new ResumeRequest(rowKey, title, description, target, resumeItems);
                if (!resumeItems.isEmpty()) {
                    requests.add(resumeRequest);
                }
            }

            // ── VOD favourites ──
            {
                java.util.ArrayList<WatchNextRef> favoriteItems = new java.util.ArrayList<>();
                boolean isStalker = StalkerUtils.hasStreamRef(appContext, playlistId);
                java.util.Map<Integer, FilmEntity> filmLookup = new java.util.HashMap<>();
                java.util.Map<Integer, SerieEntity> serieLookup = new java.util.HashMap<>();
                if (isStalker) {
                    try {
                        android.content.Context ctx = appContext;
                        android.content.Context dbCtx = ctx.getApplicationContext();
                        if (dbCtx == null) dbCtx = ctx;
                        // Favourite ids are read through AppDatabase.getInstance on the
                        // application context, falling back to the given context when it returns
                        // null.
                        java.util.ArrayList filmFavs = AppDatabase.getInstance(dbCtx).movieFavoriteDao().findFavoriteMovieIds(userId, playlistId);
                        List<FilmEntity> films2 = java.util.Collections.emptyList();
                        if (!filmFavs.isEmpty()) {
                            // CatalogRegistry.find is used here rather than getOrCreate. When no
                            // catalog exists for the playlist, the favourite films and series stay
                            // empty and every Stalker favourite is skipped below.
                            PlaylistStore registry = CatalogRegistry.find(playlistId);
                            if (registry != null) films2 = registry.findFilmsByIds(filmFavs);
                        }
                        for (FilmEntity film : films2)
                            filmLookup.put(film.type, film);

                        android.content.Context serieDbCtx = ctx.getApplicationContext();
                        if (serieDbCtx == null) serieDbCtx = ctx;
                        java.util.ArrayList serieFavs = AppDatabase.getInstance(serieDbCtx).serieFavoriteDao().findFavoriteSerieIds(userId, playlistId);
                        List<SerieEntity> series2 = java.util.Collections.emptyList();
                        if (!serieFavs.isEmpty()) {
                            PlaylistStore registry = CatalogRegistry.find(playlistId);
                            if (registry != null) series2 = registry.findSeriesByIds(serieFavs);
                        }
                        for (SerieEntity serie : series2)
                            serieLookup.put(serie.providerId, serie);
                    } catch (Exception ignored) {
                    }
                }

                // Favourites
                java.util.ArrayList<MovieFavoriteEntity> favMovies = appDatabase.movieFavoriteDao().findFavoriteIds(userId, playlistId);
                for (MovieFavoriteEntity fav : favMovies) {
                    // Favourites marked deleted are skipped.
                    if (fav == null || fav.isDeleted) continue;
                    FilmEntity film;
                    if (isStalker)
                        film = filmLookup.get(fav.getMovieId());
                    else
                        film = appDatabase.filmDao().findFilm(fav.getMovieId(), userId, playlistId);
                    if (!parentalFilter.isEntityAllowed(film)) continue;
                    if (TextUtils.isEmpty(film.title)) continue;
                    Date addedDate = fav.getAddedDate();
                    long addedTime = addedDate != null ? addedDate.getTime() : 0L;
                    favoriteItems.add(new WatchNextRef(addedTime, film, null));
                }
                java.util.ArrayList<SerieFavoriteEntity> favSeries = appDatabase.serieFavoriteDao().findFavoriteIds(userId, playlistId);
                for (SerieFavoriteEntity fav : favSeries) {
                    if (fav == null || fav.isDeleted) continue;
                    SerieEntity serie;
                    if (isStalker)
                        serie = serieLookup.get(fav.getSerieId());
                    else
                        serie = appDatabase.serieDao().findSerie(fav.getSerieId(), userId, playlistId);
                    if (!parentalFilter.isEntityAllowed(serie)) continue;
                    if (TextUtils.isEmpty(serie.title)) continue;
                    Date addedDate = fav.getAddedDate();
                    long addedTime = addedDate != null ? addedDate.getTime() : 0L;
                    favoriteItems.add(new WatchNextRef(addedTime, null, serie));
                }
                favoriteItems.sort(new EntityComparator(7));
                java.util.ArrayList<ProgramItem> vodItems = new java.util.ArrayList<>();
                int rank = 12;
                for (WatchNextRef entry : favoriteItems) {
                    if (vodItems.size() >= 12) {
                        break;
                    }
                    SerieEntity series = entry.series;
                    FilmEntity film = entry.film;
                    ProgramItem item = null;
                    if (film != null) {
                        String vodFavoriteKey = vodFavoriteKey(userId, playlistId);
                        String movieKey = String.valueOf(film.type);
                        String itemKey = joinKey(vodFavoriteKey, "MOVIE", movieKey);
                        String itemTitle = film.title;
                        String itemSubtitle = film.imageUrl;
                        if (TextUtils.isEmpty(itemSubtitle)) {
                            itemSubtitle = film.title != null ? film.title : "";
                        }
                        String itemImage = firstNonEmpty(film.releaseDate,
                                resourceUri(R.drawable.ic_movie_placeholder, appContext));
                        String movieContentId = String.valueOf(film.type);
                        // Favourites open the detail screen, with no start position, resume set to
                        // false and duration 0.
                        HomeLaunchTarget target = new HomeLaunchTarget("movie_detail", userId, playlistId,
                                movieContentId, -1L, false, 0L, false);
                        item = new ProgramItem(itemKey, 0, itemTitle, itemSubtitle,
                                itemImage, rank, target, 0L);
                    } else if (series != null) {
                        String vodFavoriteKey = vodFavoriteKey(userId, playlistId);
                        String serieKey = String.valueOf(series.providerId);
                        String itemKey = joinKey(vodFavoriteKey, "SERIE", serieKey);
                        String itemTitle = series.title;
                        String itemSubtitle = series.genre;
                        if (TextUtils.isEmpty(itemSubtitle)) {
                            itemSubtitle = series.title != null ? series.title : "";
                        }
                        String itemImage = firstNonEmpty(series.posterUrl,
                                resourceUri(R.drawable.ic_series_placeholder, appContext));
                        String serieContentId = String.valueOf(series.providerId);
                        HomeLaunchTarget target = new HomeLaunchTarget("serie_detail", userId, playlistId,
                                serieContentId, -1L, false, 0L, false);
                        item = new ProgramItem(itemKey, 1, itemTitle, itemSubtitle,
                                itemImage, rank, target, 0L);
                    }
                    if (item != null) {
                        vodItems.add(item);
                    }
                    rank--;
                }
                HomeLaunchTarget target = vodItems.isEmpty()
                        ? new HomeLaunchTarget("open_my_wave", userId, playlistId, null, -1L, false, 0L, false)
                        : vodItems.get(0).target;
                String rowKey = vodFavoriteKey(userId, playlistId);
                String title = appContext.getString(R.string.tv_home_row_vod_favorites_title);
                String description = appContext.getString(R.string.tv_home_row_vod_favorites_description);
                ResumeRequest vodFavoriteRequest = new ResumeRequest(rowKey, title, description, target, vodItems);
                if (!vodItems.isEmpty()) {
                    requests.add(vodFavoriteRequest);
                }
            }
        }

        // The account state is checked again after every query has run. If it stopped being ready
        // meanwhile, all built rows are dropped and an empty, unlocked result is returned.
        if (!TvHomeSync.isAccountReady(appContext)) {
            return new TimedValue(userId, playlistId, false, java.util.Collections.<ResumeRequest>emptyList());
        }
        return new TimedValue(userId, playlistId, false, requests);
    }
}
