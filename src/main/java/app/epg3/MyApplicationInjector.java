/*
 * Declares an empty public interface, so implementers need to provide no methods.
 */
package app.epg3;

public interface MyApplicationInjector {
}
