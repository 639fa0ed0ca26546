package app.data;

import android.content.Context;

import app.content.EpgChannelMatcher;
import app.content.PlaylistServerUrls;

import com.albevo.wave_iptv.AppDatabase;

/**
 * The stores the playlist sync upload (ActionExecutor) reads one playlist's state from: the
 * playlist and sync-mapping DAOs, the playlist's server URLs and EPG sources, and the user's
 * favourites, watch history and progress DAOs, all over one database.
 */
public final class SpaceRefresher {
    public final Object playlistDao;
    public final Object mappingDao;
    /** The PlaylistServerUrls of the database. */
    public final Object epgSource;
    /** The EpgChannelMatcher that reads a playlist's EPG sources. */
    public final Object seriesFilterDao;
    public final Object favoriteDao;
    public final Object serieFavoriteDao;
    public final Object channelDao;
    public final Object watchRepository;
    public final Object movieProgressDao;
    public final Object seriesProgressDao;

    public SpaceRefresher(Context context, AppDatabase database) {
        Context appContext = context.getApplicationContext();
        playlistDao = database.playlistDao();
        mappingDao = database.playlistSyncMappingDao();
        epgSource = new PlaylistServerUrls(database);
        seriesFilterDao = new EpgChannelMatcher(appContext);
        favoriteDao = database.movieFavoriteDao();
        serieFavoriteDao = database.serieFavoriteDao();
        channelDao = database.chaineFavoriteDao();
        watchRepository = database.watchHistoryDao();
        movieProgressDao = database.filmProgressDao();
        seriesProgressDao = database.episodeProgressDao();
    }
}
