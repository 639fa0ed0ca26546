/*
 * A bundle of four maps set once through final fields: two keyed by key and two by id. The
 * LinkedHashMap pair keeps insertion order. The constructor takes the HashMaps first, then the
 * LinkedHashMaps.
 */
package app.content;

import java.util.HashMap;
import java.util.LinkedHashMap;

public final class UrlIndex {

    public final LinkedHashMap entriesByKey;
    public final HashMap entitiesByKey;
    public final HashMap entitiesById;
    public final LinkedHashMap entriesById;

    public UrlIndex(
            HashMap entitiesByKey,
            HashMap entitiesById,
            LinkedHashMap entriesByKey,
            LinkedHashMap entriesById
    ) {
        this.entitiesById = entitiesById;
        this.entitiesByKey = entitiesByKey;
        this.entriesById = entriesById;
        this.entriesByKey = entriesByKey;
    }
}
