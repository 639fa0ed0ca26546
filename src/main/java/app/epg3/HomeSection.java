/*
 * Sections of the home screen, each pairing a string resource for its label with a lowercase path
 * key.
 */
package app.epg3;

import com.albevo.wavetvplayer.R;

public enum HomeSection {

    MOVIES(R.string.btn_films, "movies"),
    SERIES(R.string.btn_series, "series"),
    CHANNELS(R.string.btn_chaines_tv, "channels"),
    PROGRAMS(R.string.btn_programmes_tv, "programs");

    public final int labelRes;
    public final String path;

    HomeSection(int labelRes, String path) {
        this.path = path;
        this.labelRes = labelRes;
    }
}
