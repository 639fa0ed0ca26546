/*
 * Receives the response or the error of an asynchronous fetch as a BiConsumer and moves the
 * handling onto the fragment's main handler. The response and throwable are passed to
 * DeferredActionRunnable kind 0, together with the start time, the cache flag, the earlier result
 * and the remote config callback, and that runnable runs later on the handler's thread.
 */
package app.epg3;

import app.ui.MediaItem2;
import com.albevo.wave_iptv.MyWaveFragment;

import java.util.function.BiConsumer;

public final class FetchCompleteCallback implements BiConsumer {
    public final com.google.firebase.remoteconfig.internal.b_2 callback;
    public final MyWaveFragment fragment;
    public final boolean fromCache;
    public final MediaItem2 result;
    public final long startTime;

    public FetchCompleteCallback(MyWaveFragment fragment, long startTime, boolean fromCache, MediaItem2 result, com.google.firebase.remoteconfig.internal.b_2 callback) {
        this.fragment = fragment;
        this.startTime = startTime;
        this.fromCache = fromCache;
        this.result = result;
        this.callback = callback;
    }

    @Override
    public final void accept(Object obj, Object obj2) {
        MediaItem2 response = (MediaItem2) obj;
        Throwable throwable = (Throwable) obj2;
        MyWaveFragment self = this.fragment;
        // accept only posts, so it returns at once on whatever thread delivered the result, and
        // the work runs when the handler's looper reaches it.
        self.mainHandler.post(new DeferredActionRunnable(
                self, startTime, fromCache, throwable, response, result, callback, 0));
    }
}
