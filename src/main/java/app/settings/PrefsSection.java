/*
 * Immutable section: name, title resource id and a private copy of its items, so later changes to
 * the passed list have no effect.
 */
package app.settings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class PrefsSection {
    public final String name;
    public final int titleRes;
    public final List<PrefItem> items;

    public PrefsSection(int titleRes, String name, ArrayList<PrefItem> items) {
        this.name = name;
        this.titleRes = titleRes;
        this.items = Collections.unmodifiableList(new ArrayList<>(items));
    }
}
