/*
 * BiConsumer that ignores its Void result and Throwable and posts a SerieDetailsRunnable with the
 * stored what and mode 4 to the activity's main handler, so the follow-up runs on that handler's
 * thread whether or not an error occurred.
 */
package app.epg3;

import androidx.annotation.NonNull;

import com.albevo.wave_iptv.SerieDetailsActivity;

import java.util.function.BiConsumer;

public final class ErrorPostAction
implements BiConsumer {

    @NonNull
    public final SerieDetailsActivity activity;
    public final int what;

    public ErrorPostAction(@NonNull SerieDetailsActivity activity, int what) {
        this.activity = activity;
        this.what = what;
    }

    @Override
    public final void accept(final Object obj, final Object obj2) {
        final Void unused = (Void) obj;
        final Throwable error = (Throwable) obj2;
        activity.mainHandler.post(new SerieDetailsRunnable(activity, what, 4));
    }
}
