/*
 * Applies a Boolean result to a SearchResultViewHolder, but only after checking that the holder
 * still answers matchesKey for the id and key captured at construction. Otherwise the value is
 * discarded.
 */
package app.epg3;

import java.util.function.Consumer;

/**
 * Consumer qui applique un flag booléen sur un SearchResultViewHolder
 * si celui-ci correspond encore à la clé et à l'identifiant attendus.
 */
public final class FlagConsumer implements Consumer {
    public final int kind;
    public final SearchResultViewHolder target;
    public final String key;
    public final long id;

    public FlagConsumer(SearchResultViewHolder target, String key, long id, int kind) {
        this.kind = kind;
        this.target = target;
        this.key = key;
        this.id = id;
    }

    @Override
    public final void accept(Object value) {
        // The value must be a Boolean. Every kind, including 0 and 1, runs the same matchesKey
        // check followed by setFavorite.
        Boolean flag = (Boolean) value;
        switch (kind) {
            case 0: {
                if (target.matchesKey(id, key)) {
                    target.setFavorite(flag);
                }
                break;
            }
            case 1: {
                if (target.matchesKey(id, key)) {
                    target.setFavorite(flag);
                }
                break;
            }
            default: {
                if (target.matchesKey(id, key)) {
                    target.setFavorite(flag);
                }
                break;
            }
        }
    }
}
