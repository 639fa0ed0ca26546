/*
 * Immutable pairing of a film entity with an integer rank.
 */
package app.content;

import com.albevo.wave_iptv.FilmEntity;

public final class RankedFilm {
    public final FilmEntity film;
    public final int rank;
    public RankedFilm(FilmEntity film, int rank) {
        this.film = film;
        this.rank = rank;
    }
}
