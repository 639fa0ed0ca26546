/*
 * Runnable that hands a loaded series entity to FilmsActivity only while isRequestCurrent(key)
 * still reports the request as current. Kind 0 only binds the details; any other kind binds them
 * and then calls loadSerieSeasons with the same entity.
 */
package app.epg3;

import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.SerieEntity;

/**
 * Applies loaded series details if the request is still the current one.
 */
public final class FilmSeriesAction implements Runnable {
    public final int kind;
    public final FilmsActivity activity;
    public final String key;
    public final SerieEntity entity;

    public FilmSeriesAction(FilmsActivity activity, String key, SerieEntity entity, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.key = key;
        this.entity = entity;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                // When the key is no longer current the entity is discarded and the activity is
                // not touched.
                if (activity.isRequestCurrent(key)) {
                    activity.bindSerieDetails(entity);
                }
                return;
            default:
                if (activity.isRequestCurrent(key)) {
                    activity.bindSerieDetails(entity);
                    activity.loadSerieSeasons(entity);
                }
                return;
        }
    }
}
