package app.epg3;

import com.albevo.wave_iptv.entity.FilmProgressEntity;

/**
 * A film's progress record together with a string.
 */
public final class FilmProgressPair {

    public final FilmProgressEntity film;
    /**
     * Carried beside the record as given; null is not rejected.
     */
    public final String title;

    public FilmProgressPair(FilmProgressEntity film, String title) {
        this.film = film;
        this.title = title;
    }
}
