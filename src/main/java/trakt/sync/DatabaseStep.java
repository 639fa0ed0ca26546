/*
 * Unit of database work that returns an untyped result, which may be null.
 */
package trakt.sync;

public interface DatabaseStep {
   Object run();
}
