/*
 * Empty interface with no methods; implementing it only tags a type.
 */
package app.ui2;

public interface Marker {
}
