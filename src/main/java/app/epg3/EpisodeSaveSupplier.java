/*
 * Supplier that saves an episode unless one already exists for the same profile, season and direct
 * source. When a match is found, the given entity takes over that match's key and added time and
 * is returned without being saved. Otherwise it is passed to the DAO's save and returned.
 */
package app.epg3;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.EpisodeDao;
import com.albevo.wave_iptv.EpisodeEntity;

import java.util.function.Supplier;

public final class EpisodeSaveSupplier implements Supplier<Object> {
    public final AppDatabase db;
    public final long profileId;
    public final long seasonId;
    public final EpisodeEntity episode;
    public EpisodeSaveSupplier(AppDatabase appDatabase, long j, long j2, EpisodeEntity episodeEntity) {
        this.db = appDatabase;
        this.profileId = j;
        this.seasonId = j2;
        this.episode = episodeEntity;
    }

    @Override
    public final Object get() {
        AppDatabase db = this.db;
        long profileId = this.profileId;
        long seasonId = this.seasonId;
        EpisodeDao episodeDao = db.episodeDao();
        EpisodeEntity episode = this.episode;
        String remoteId = episode.directSource;
        EpisodeEntity existing = episodeDao.findEpisode(profileId, seasonId, remoteId);

        if (existing != null) {
            // Copying the key and addedAt gives the returned object the stored row's identity and
            // its original added time.
            episode.episodeKey = existing.episodeKey;
            episode.addedAt = existing.addedAt;
            return episode;
        }

        EpisodeDao dao2 = db.episodeDao();
        dao2.save(episode);
        return episode;
    }
}
