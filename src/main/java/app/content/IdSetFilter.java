/*
 * Predicate that accepts a film when its fileSize is in allowedIds, or a series when its updatedAt
 * is in allowedIds. Kind 0 selects films, and every other kind selects series. A null set accepts
 * every object.
 */
package app.content;

import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.SerieEntity;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.function.Predicate;

/** Пропускает фильмы (kind 0) или сериалы, чей ключ есть в наборе; при null-наборе пропускает всё. */
public final class IdSetFilter implements Predicate {
    public final int kind;
    public final Set allowedIds;

    public IdSetFilter(LinkedHashSet linkedHashSet, int kind) {
        this.kind = kind;
        this.allowedIds = linkedHashSet;
    }

    @Override
    public final boolean test(Object object) {
        // The cast follows kind, so passing a film to a series filter, or the reverse, throws
        // ClassCastException.
        switch (this.kind) {
            case 0:
                FilmEntity filmEntity = (FilmEntity) object;
                Set set = this.allowedIds;
                if (set == null || set.contains(filmEntity.fileSize)) {
                    return true;
                }
                return false;
            default:
                SerieEntity serieEntity = (SerieEntity) object;
                Set set2 = this.allowedIds;
                if (set2 == null || set2.contains(serieEntity.updatedAt)) {
                    return true;
                }
                return false;
        }
    }
}
