/*
 * Immutable record of one setting: namespace, key, numeric kind code, persistence flag and
 * accepted values, empty when unrestricted.
 */
package app.settings;

import java.util.Collections;
import java.util.Set;

public final class PrefItem {
    public final String namespace;
    public final String key;
    public final int kind;
    public final boolean persistent;
    public final Set<String> allowedValues;

    public PrefItem(String namespace, String key, int kind, boolean persistent, Set<String> allowedValues) {
        this.namespace = namespace;
        this.key = key;
        this.kind = kind;
        this.persistent = persistent;
        this.allowedValues = Collections.unmodifiableSet(allowedValues);
    }

    /**
     * Example: namespace "IPTVPrefs" and key "ui_text_size" give "IPTVPrefs/ui_text_size".
     */
    public final String path() { return namespace + "/" + key; }
}
