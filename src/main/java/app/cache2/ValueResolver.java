/*
 * Single-method interface that returns an Object for a given Object value.
 */
package app.cache2;

public interface ValueResolver {
    Object get(Object value);
}
