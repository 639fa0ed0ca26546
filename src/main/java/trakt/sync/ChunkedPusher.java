package trakt.sync;

/** The type of TraktSettingsFragment's tutorialHelper field; nothing calls a member of it. */
public final class ChunkedPusher {
}
