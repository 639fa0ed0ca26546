/*
 * Immutable menu: a title resource id and its sections, kept in the order passed.
 */
package app.settings;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class PrefsMenu {
    public final int titleRes;
    public final List<PrefsSection> sections;

    public PrefsMenu(int titleRes, PrefsSection... sections) {
        this.titleRes = titleRes;
        this.sections = Collections.unmodifiableList(Arrays.asList(sections));
    }
}
