/*
 * A BiFunction over strings whose behaviour is fixed by the constructor: one mode drops a URL
 * matching the reference, the other swaps in the reference when a second argument is present.
 */
package app.content;

import java.util.function.BiFunction;

import app.core.PlaylistUtils;

public final class StringPairFunction implements BiFunction {
    public final int mode;
    public final String reference;

    /**
     * kind is never read; this constructor always selects mode 1.
     */
    public StringPairFunction(int kind, String reference) {
        mode = 1;
        this.reference = reference;
    }

    public StringPairFunction(String reference) {
        mode = 0;
        this.reference = reference;
    }

    @Override
    public Object apply(Object first, Object second) {
        switch (mode) {
            case 0: {
                // The first argument is ignored here; a URL that PlaylistUtils.isSameUrl matches
                // with the reference becomes null, and any other is returned unchanged.
                String url = (String) second;
                return PlaylistUtils.isSameUrl(url, reference) ? null : url;
            }
            default: {
                // Remplace la valeur par la référence dès qu'une erreur est présente
                String base = (String) first;
                return second != null ? reference : base;
            }
        }
    }
}
