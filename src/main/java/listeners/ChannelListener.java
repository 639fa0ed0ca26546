package listeners;

import com.albevo.wave_iptv.SerieEntity;

/**
 * Told of watched-state changes made on a series' details screen; when none is set, the
 * details holder is told instead.
 */
public interface ChannelListener {
    void onWatchedChanged(long itemId, SerieEntity serie, Integer seasonNumber, Integer episodeNumber, boolean watched);

    void onEpisodeWatchedChanged(long itemId, SerieEntity serie, Integer episodeNumber, Integer seasonNumber, boolean watched);

    void onEpisodeUpdated(long serieId, SerieEntity serie, Integer seasonNumber, Integer episodeNumber);
}
