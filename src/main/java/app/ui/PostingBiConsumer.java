package app.ui;

import android.os.Handler;
import android.os.Looper;

import androidx.media3.common.video.TaskRunnable;
import androidx.media3.exoplayer.audio.SharedTaskRunnable;

import app.ratings.ServerConfig;

import com.albevo.wave_iptv.PlaylistSettingsFragment;

import java.util.function.BiConsumer;

/**
 * Receives a (value, error) pair and posts follow-up work to a Handler, so the handling runs on
 * that handler's thread rather than the caller's. Selector 1 expects a LatestRequestDebouncer, and any
 * other value a PlaylistSettingsFragment. Selector 0 (a CloneSyncTask of the ratings constructor, which nothing
 * calls; nothing builds that selector) is in PostingBiConsumerUnbuiltKinds.
 */
public final class PostingBiConsumer
implements BiConsumer {
    public final int selector;
	public final long token;
	public final Object target;
	@Override
    public final void accept(final Object value, final Object error) {
        switch (this.selector) {
            case 1: {
                LatestRequestDebouncer holder = (LatestRequestDebouncer)this.target;
                holder.handler.post(new SharedTaskRunnable(holder, token, 3));
                break;
            }
            default: {
                PlaylistSettingsFragment fragment = (PlaylistSettingsFragment)this.target;
                Handler handler = fragment.mainHandler;
                (handler == null ? new Handler(Looper.getMainLooper()) : handler)
                        .post(new TaskRunnable(fragment, token, (Throwable)error, 21));
                break;
            }
        }
    }
    
    public PostingBiConsumer(final Object target, final long token, final int selector) {
        this.selector = selector;
        this.target = target;
        this.token = token;
    }
}
