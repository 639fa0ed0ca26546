/*
 * Immutable pair of a film entity and an int position, set once in the constructor.
 */
package app.content;

import com.albevo.wave_iptv.FilmEntity;

public final class FilmItem {
    public final FilmEntity film;
    public final int position;

    public FilmItem(FilmEntity film, int position) {
        this.film = film;
        this.position = position;
    }
}
