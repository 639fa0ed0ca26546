/*
 * Holds a filter's display name, its locale-independent lowercase form, and the target and key
 * collections it was built with; all fields are fixed at construction.
 */
package app.core;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Locale;

public final class NamedFilter {
    public final String name;
    public final String lowerName;
    public final ArrayList targets;
    public final LinkedHashSet keys;

    public NamedFilter(String name, ArrayList targets, LinkedHashSet keys) {
        this.name = name;
        // Locale.ROOT keeps lowercasing the same on every device locale, so comparisons against
        // lowerName behave the same everywhere; a null name throws here.
        this.lowerName = name.toLowerCase(Locale.ROOT);
        this.targets = targets;
        this.keys = keys;
    }
}
