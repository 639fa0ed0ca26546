package database;

import com.albevo.wave_iptv.entity.MovieFavoriteEntity;
import com.albevo.wave_iptv.entity.RecordingEntity;

/**
 * The members of app.dao.AppDaoImpl that none of its other DAO interfaces declares.
 */
public interface DatabaseDao {
    RecordingEntity findNextRecording();

    void saveFavorite(MovieFavoriteEntity favorite);

    MovieFavoriteEntity findMovieFavorite(int movieId, long userId, long playlistId);
}
