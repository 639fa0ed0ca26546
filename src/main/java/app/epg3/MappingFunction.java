package app.epg3;

import java.util.function.BiFunction;

import app.content.ChannelLoader;
import app.content.MetadataResult;
import app.playlist.SourceBundle;
import app.ui.MediaItem2;

/**
 * The BiFunction behaviour depends on kind. Kinds 0 and 1 forward to a CounterUpdater and kinds 2
 * to 4 to a MaxLongMerger. Any other kind builds a SourceBundle. The target's type must match the
 * kind or the cast throws.
 */
public final class MappingFunction implements BiFunction {
    public final int kind;
    public final Object target;

    public MappingFunction(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object apply(Object obj, Object obj2) {
        switch (this.kind) {
            case 2:
                return ((MaxLongMerger) this.target).invoke(obj, obj2);
            case 3:
                return ((MaxLongMerger) this.target).invoke(obj, obj2);
            case 4:
                return ((MaxLongMerger) this.target).invoke(obj, obj2);
            default:
                // The second argument (the failure) is not used. The details lookup gives a
                // MetadataResult, the keyless path an empty ChannelLoader: both reach the bundle as a loader.
                Object details = obj;
                if (details instanceof MetadataResult) {
                    MetadataResult m = (MetadataResult) details;
                    details = new ChannelLoader(m.backdropPath, m.posterPath, null, m.rating != null ? m.rating.toString() : null, m.overview, null);
                }
                return new SourceBundle((MediaItem2) this.target, (ChannelLoader) details);
        }
    }
}
