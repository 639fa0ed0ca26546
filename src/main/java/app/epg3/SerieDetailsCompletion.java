/*
 * Completion callback taking a result and an error, which resets a series-details request flag
 * whatever the outcome. Both arguments are only cast and never examined, so success and failure
 * end the same way.
 */
package app.epg3;

import com.albevo.wave_iptv.SerieDetailsActivity;

import java.util.function.BiConsumer;

public final class SerieDetailsCompletion implements BiConsumer {
    public final int kind;
    public final SerieDetailsActivity activity;

    public SerieDetailsCompletion(SerieDetailsActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void accept(Object result, Object error) {
        int kind = this.kind;
        Void value = (Void) result;
        Throwable throwable = (Throwable) error;
        switch (kind) {
            // Kind 0 clears tmdbMetadataRequested. Other kinds clear metadataRequestInFlight and post kind 13 to
            // the main handler.
            case 0:
                this.activity.tmdbMetadataRequested = false;
                return;
            default:
                SerieDetailsActivity that = this.activity;
                // The in-flight flag is cleared before kind 13 is posted, so the posted runnable
                // never runs while the request still counts as in flight.
                that.metadataRequestInFlight.set(false);
                that.mainHandler.post(new SerieDetailsScreenRunnable(that, 13));
                return;
        }
    }
}
