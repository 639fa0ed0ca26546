package app.core;

/** Held by the settings screen in its settingsCache field; no code reads a member of it. */
public final class SettingsCache {
}
