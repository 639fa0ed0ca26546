package app.content;

import com.albevo.wave_iptv.entity.ChaineFavoriteEntity;
import com.albevo.wave_iptv.entity.EpisodeProgressEntity;
import com.albevo.wave_iptv.entity.FilmProgressEntity;
import com.albevo.wave_iptv.entity.MovieFavoriteEntity;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.entity.SerieFavoriteEntity;
import com.albevo.wave_iptv.entity.WatchHistoryEntity;

import java.util.List;

/**
 * Mutable holder for one playlist's sync payload, read by ActionExecutor before it builds the
 * upload's PlaylistDraft. The dirty flags and versions are those of the playlist's
 * PlaylistSyncMappingEntity; the lists are the playlist's rows as the DAOs return them.
 */
public final class PlaylistSyncSnapshot {

    public PlaylistEntity playlist;
    public String remoteUuid;
    public boolean serverUrlsDirty;
    public long serverUrlsVersion;
    public boolean xtreamCredentialsDirty;
    public long xtreamCredentialsVersion;
    public boolean epgSourcesDirty;
    public long epgSourcesVersion;

    public List<String> serverUrls;
    public List<SearchFilter> epgSources;
    public List<MovieFavoriteEntity> movieFavorites;
    public List<SerieFavoriteEntity> serieFavorites;
    public List<ChaineFavoriteEntity> channelFavorites;
    public List<WatchHistoryEntity> watchHistory;
    public List<FilmProgressEntity> filmProgress;
    public List<EpisodeProgressEntity> episodeProgress;
}
