// The default-profile branches of HomeContentSupplier.get(), which cannot compile here: they test
// app.profile.ProfileContracts.isDefaultProfile (a "default profile" the tree has under no name; not the restricted
// profile of util.ProfileSettings) and the default profile reads unscoped DAO queries that exist nowhere
// (playlistsById, moviesByTmdbIds, seriesByTmdbIds, latestMovies, latestSeries). Set apart as they are (only the
// lines that moved, and their imports), out of the build; HomeContentSupplier keeps the other profiles' branch.
package app.content;

import app.core.AppUtils;
import app.profile.ProfileContracts;
import app.ui.ItemHost;

import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.SerieEntity;

import java.util.List;

abstract class HomeContentSupplierUnbuiltKinds {

    // In get(), the custom-groups block: the save flag handed to MyWaveUtils.applyConfigChanges.
    void allowLoadMore(long userId) {
                boolean allowLoadMore = !ProfileContracts.isDefaultProfile(userId);
    }

    // In get(), before the TMDB lookups: whether the playlist is available.
    void playlistAvailable(MyWaveLookup repository, long playlistId, long userId) {
            boolean playlistAvailable = ProfileContracts.isDefaultProfile(userId)
                    ? repository.database.playlistDao().playlistsById(playlistId).stream()
                            .anyMatch(AppUtils::isPlaylistAvailable)
                    : repository.isPlaylistActive(userId);
    }

    // In get(), the movie TMDB lookup.
    void movieTmdbLookup(MyWaveLookup repository, long playlistId, long userId, List<String> tmdbIdsList) {
                    List<FilmEntity> dbMovies = ProfileContracts.isDefaultProfile(userId)
                            ? repository.database.filmDao().moviesByTmdbIds(playlistId, tmdbIdsList)
                            : repository.database.filmDao().findByIdsAndPlaylist(tmdbIdsList, playlistId, userId);
    }

    // In get(), the series TMDB lookup.
    void serieTmdbLookup(MyWaveLookup repository, long playlistId, long userId, List<String> tmdbIdsList) {
                    List<SerieEntity> dbSeries = ProfileContracts.isDefaultProfile(userId)
                            ? repository.database.serieDao().seriesByTmdbIds(playlistId, tmdbIdsList)
                            : repository.database.serieDao().findByIds(tmdbIdsList, playlistId, userId);
    }

    // In get(), the last-added movies.
    void latestMovies(MyWaveLookup repository, long playlistId, long userId, ItemHost effectiveConfig) {
                    List<FilmEntity> latestMovies = ProfileContracts.isDefaultProfile(userId)
                            ? repository.database.filmDao().latestMovies(effectiveConfig.lastAddedLimit, playlistId)
                            : repository.database.filmDao().findTop(effectiveConfig.lastAddedLimit, playlistId, userId);
    }

    // In get(), the last-added series.
    void latestSeries(MyWaveLookup repository, long playlistId, long userId, ItemHost effectiveConfig) {
                    List<SerieEntity> latestSeries = ProfileContracts.isDefaultProfile(userId)
                            ? repository.database.serieDao().latestSeries(effectiveConfig.lastAddedLimit, playlistId)
                            : repository.database.serieDao().findByProviderRange(effectiveConfig.lastAddedLimit, playlistId, userId);
    }

    // In get(), the recent-releases page scan.
    void recentPage(MyWaveLookup repository, long playlistId, long userId, int targetCount, int offset) {
                        List<SerieEntity> batch = ProfileContracts.isDefaultProfile(userId)
                                ? repository.database.serieDao().findRecentPage(targetCount, offset, userId)
                                : repository.database.serieDao().seriesPageForUser(targetCount, offset, playlistId, userId);
    }
}
