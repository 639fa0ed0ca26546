package app.playback;

/** Modes d'affichage du lecteur. */
public enum ScreenMode { PREVIEW, FULLSCREEN, MULTI_SCREEN }
