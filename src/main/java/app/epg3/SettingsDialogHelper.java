package app.epg3;

/** Held by the settings screen in its dialogHelper field; no code reads a member of it. */
public final class SettingsDialogHelper {
}
