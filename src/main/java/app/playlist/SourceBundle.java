/*
 * Holds a MediaItem2 source together with a ChannelLoader; both are final fields set once in the
 * constructor.
 */
package app.playlist;

import app.content.ChannelLoader;
import app.ui.MediaItem2;

public final class SourceBundle {
    public final MediaItem2 source;
    public final ChannelLoader loader;

    public SourceBundle(MediaItem2 source, ChannelLoader loader) {
        this.source = source;
        this.loader = loader;
    }

}
