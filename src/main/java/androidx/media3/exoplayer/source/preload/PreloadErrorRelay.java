package androidx.media3.exoplayer.source.preload;

import androidx.media3.common.MediaItem;
import androidx.media3.exoplayer.source.MediaSource;
import com.google.common.base.Predicate;

/**
 * Holder in the library's package for the merged copy of BasePreloadManager's error runnables
 * (app.database.dao.DispatchRunnable kinds 2 and 3). Those runnables are what the manager's
 * onError posts on its application handler; their body uses private members, so this hands the
 * same (exception, item or source, predicate) to onError, which posts that body.
 */
public final class PreloadErrorRelay {
    private PreloadErrorRelay() {
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    public static void onItemError(BasePreloadManager manager, MediaItem mediaItem, Predicate predicate,
                                   PreloadException exception) {
        manager.onError(exception, mediaItem, predicate);
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    public static void onSourceError(BasePreloadManager manager, MediaSource mediaSource, Predicate predicate,
                                     PreloadException exception) {
        manager.onError(exception, mediaSource, predicate);
    }
}
