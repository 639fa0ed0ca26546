package app.sports;

import kotlin.text.Regex;

/** Builds the combining-mark pattern when the class is loaded. */
public final class DiacriticsPatterns {
    static {
        // \p{M}+ matches runs of one or more Unicode combining marks.
        new Regex("\\p{M}+");
    }
}
