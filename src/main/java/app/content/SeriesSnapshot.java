/*
 * Captures an episode's number, display name and series id together with user and playlist ids;
 * displayName falls back to the title when the entity's backdropUrl is null or empty.
 */
package app.content;

import android.text.TextUtils;

import com.albevo.wave_iptv.SerieEntity;

public final class SeriesSnapshot {
    public final long userId;
    public final long playlistId;
    public final int number;
    public final String displayName;
    public final String seriesId;

    public SeriesSnapshot(long userId, long playlistId, SerieEntity episode) {
        this.userId = userId;
        this.playlistId = playlistId;
        this.number = episode.providerId;
        this.displayName = TextUtils.isEmpty(episode.backdropUrl) ? episode.title : episode.backdropUrl;
        this.seriesId = episode.tagline;
    }
}
