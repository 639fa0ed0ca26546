/*
 * Empty interface with no methods, which types implement only as a marker.
 */
package app.epg3;

public interface MarkerInterface2 {
}
