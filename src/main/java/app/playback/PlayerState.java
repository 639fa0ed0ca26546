package app.playback;

/**
 * The state of the fragment's player: active while a channel plays, item is the channel item
 * that plays.
 */
public final class PlayerState {
    public boolean active;
    public Object item;
}
