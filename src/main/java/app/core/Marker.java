/*
 * Empty interface with no methods or constants, usable only as a type.
 */
package app.core;

public interface Marker {
}
