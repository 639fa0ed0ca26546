/*
 * Immutable link from a content id to a film and a series entity; the constructor stores each as
 * given, so either may be null.
 */
package app.watchnext;

import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.SerieEntity;

public final class WatchNextRef {
    public final long contentId;
    public final FilmEntity film;
    public final SerieEntity series;

    public WatchNextRef(long contentId, FilmEntity film, SerieEntity series) {
        this.contentId = contentId;
        this.film = film;
        this.series = series;
    }
}
