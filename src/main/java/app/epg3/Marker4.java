package app.epg3;

/** Interfaz marcadora sin miembros. */
public interface Marker4 {}
