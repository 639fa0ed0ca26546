package listeningActive;

/** A track found in the player's tracks: its Tracks.Group and the track's index in that group. */
public final class TrackPair {
    public final Object group;
    public final Object index;

    public TrackPair(Object group, Object index) {
        this.group = group;
        this.index = index;
    }
}
