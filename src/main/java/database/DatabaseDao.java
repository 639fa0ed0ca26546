package database;

import com.albevo.wave_iptv.entity.MovieFavoriteEntity;
import com.albevo.wave_iptv.entity.RecordingEntity;
import com.albevo.wave_iptv.entity.TraktLocalBindingEntity;

import java.util.ArrayList;

/**
 * The members of app.dao.AppDaoImpl that none of its other DAO interfaces declares.
 */
public interface DatabaseDao {
    RecordingEntity findNextRecording();

    ArrayList getFavoriteSerieTmdbIds(long userId);

    void saveFavorite(MovieFavoriteEntity favorite);

    MovieFavoriteEntity findMovieFavorite(int movieId, long userId, long playlistId);

    ArrayList findActiveByType(long userId, String contentType);

    TraktLocalBindingEntity findActiveBinding(long userId, String contentType, String itemKey);
}
