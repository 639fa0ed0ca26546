/*
 * Decides whether a film or series entity passes by looking its key up in a shared map of
 * Booleans. The first entity with a given key has its answer computed by a ResultMapper over the
 * source, and later entities with that key reuse the stored answer. Null entities always pass.
 */
package app.content;

import app.jalmevan.ResultMapper;

import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.SerieEntity;

import java.util.HashMap;
import java.util.function.Predicate;

public final class DuplicateFilter implements Predicate {
    public final HashMap<Long, Boolean> seen;
    public final MyWaveLookup source;
    public final int mode;

    public DuplicateFilter(MyWaveLookup source, HashMap<Long, Boolean> seen, int mode) {
        this.mode = mode;
        this.source = source;
        this.seen = seen;
    }

    @Override
    public final boolean test(Object arg) {
        // Mode 0 keys films by endTime and any other mode keys series by episodeNumber, so the
        // argument type must match the mode or the cast fails.
        switch (mode) {
            case 0:
                FilmEntity filmentity = (FilmEntity) arg;
                return filmentity == null || seen.computeIfAbsent(
                        Long.valueOf(filmentity.endTime),
                        new ResultMapper(this.source, 2))
                        .booleanValue();
            default:
                SerieEntity serieentity = (SerieEntity) arg;
                return serieentity == null || seen.computeIfAbsent(
                        Long.valueOf(serieentity.episodeNumber),
                        new ResultMapper(this.source, 2))
                        .booleanValue();
        }
    }
}
