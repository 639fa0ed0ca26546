/*
 * Empty interface that declares no methods.
 */
package app.epg3;

public interface Marker6 {}
