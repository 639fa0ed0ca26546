package app.playback;

/**
 * Type of DolbyVisionChecker.owner. Nothing in the tree reads its members yet.
 */
public final class ChannelRow {
}
