/*
 * Completion callback for an asynchronous load that ends with a Boolean result or a Throwable. It
 * removes its key from the activity's inFlightKeys, then posts a LoadRetryTask to the main handler
 * with the ids, channel name, stream URL, result and error.
 */
package app.epg3;

import android.os.Handler;

import com.albevo.wave_iptv.FilmsActivity;

import java.util.function.BiConsumer;

public final class FilmsLoadResultCallback implements BiConsumer {
    public final FilmsActivity activity;
    public final String key;
    public final long playlistId;
    public final long channelId;
    public final String channelName;
    public final String streamUrl;

    public FilmsLoadResultCallback(long playlistId, long channelId, FilmsActivity activity, String key, String channelName, String streamUrl) {
        this.activity = activity;
        this.key = key;
        this.playlistId = playlistId;
        this.channelId = channelId;
        this.channelName = channelName;
        this.streamUrl = streamUrl;
    }

    @Override
    public final void accept(Object value, Object error) {
        // The casts are unchecked, and both values are forwarded unchanged, including null.
        Boolean result = (Boolean) value;
        Throwable throwable = (Throwable) error;

        FilmsActivity activity = this.activity;

        // Removed before the handler check, so the key is freed even when there is no handler and
        // nothing is posted.
        activity.inFlightKeys.remove(this.key);

        Handler handler = activity.mainHandler;

        if (null == handler) {
            return;
        }

        handler.post(new LoadRetryTask(
                activity,
                this.playlistId,
                this.key,
                throwable,
                this.channelId,
                this.channelName,
                this.streamUrl,
                result
        ));
    }
}
