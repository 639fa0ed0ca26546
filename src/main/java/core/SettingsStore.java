package core;

/** Settings store held by PreferencesFragment. */
public final class SettingsStore {
}
