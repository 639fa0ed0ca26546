/*
 * Declares no methods or constants, so implementing it adds nothing.
 */
package app.epg3;

public interface EmptyMarker {
}
