/*
 * A single-method check on an untyped item, returning whether it matches.
 */
package app.epg3;

public interface ItemPredicate {
    boolean test(Object item);
}
