/*
 * Supplies EmojiCompat's emoji metadata loading step. The constructor picks which Context to keep.
 * load starts a one-thread executor whose thread can time out, then hands the loader, the
 * EmojiCompat callback and that executor to a background task that does the loading.
 */
package app.cache;

import android.content.Context;

import androidx.emoji2.text.EmojiCompat;

import app.epg3.BackgroundTask4;
import app.threading.NamedThreadFactory;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class BackgroundInitializer implements EmojiCompat.MetadataRepoLoader {
    public final Context context;

    /**
     * Mode 1 keeps the application context rather than the given one. Any other value stores the
     * context exactly as passed.
     */
    public BackgroundInitializer(Context context, int i) {
        switch (i) {
            case 1:
                this.context = context.getApplicationContext();
                return;
            default:
                this.context = context;
                return;
        }
    }

    @Override
    public final void load(EmojiCompat.MetadataRepoLoaderCallback loaderCallback) {
        // Core size 0, maximum 1 and an unbounded deque mean queued work runs one task at a time
        // on a single worker. That worker is created on demand and ends after 15 idle seconds.
        ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(0, 1, 15, TimeUnit.SECONDS, new LinkedBlockingDeque(), new NamedThreadFactory("EmojiCompatInitializer", 2));
        // Lets the pool drop to zero threads once idle, so the loader leaves no thread running
        // after loading ends.
        threadPoolExecutor.allowCoreThreadTimeOut(true);
        // The executor is passed in along with the loader and callback, so the task can refer to
        // the same pool it runs on.
        threadPoolExecutor.execute(new BackgroundTask4(this, loaderCallback, threadPoolExecutor, 13));
    }
}
