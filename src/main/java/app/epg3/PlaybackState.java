package app.epg3;

/**
 * Plain mutable holder for a media item's name, path, position, duration and finished flag.
 */
public final class PlaybackState {
    public String name;
    public String path;
    public long position;
    public long duration;
    public boolean finished;
}
