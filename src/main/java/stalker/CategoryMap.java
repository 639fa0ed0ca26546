/*
 * Pairs a key with a read-only view of the given map; later edits to that HashMap still show
 * through.
 */
package stalker;

import java.util.HashMap;
import java.util.Map;

public final class CategoryMap {
    public final String key;
    public final Map entries;

    public CategoryMap(String key, HashMap entries) {
        this.key = key;
        this.entries = java.util.Collections.unmodifiableMap(entries);
    }
}
