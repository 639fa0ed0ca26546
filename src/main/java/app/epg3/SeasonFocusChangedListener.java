/*
 * Declares an empty marker interface; it has no methods, so implementing it only adds the type.
 */
package app.epg3;

public interface SeasonFocusChangedListener {}
