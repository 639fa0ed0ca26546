/*
 * Declares a single-method predicate that accepts or rejects an item.
 */
package app.filter;

public interface ItemFilter {
    boolean test(Object item);
}
