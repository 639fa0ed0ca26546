package app.epg3;

import com.albevo.wave_iptv.FilmDetailsActivity;

import java.util.function.BiConsumer;

/**
 * Completion callback that clears an in-progress flag whether the stage succeeded or failed.
 * Result and error are never examined. Kind 0 clears detailsRequestInFlight and other kinds clear
 * metadataRequested.
 */
public final class FilmDetailsCompletionConsumer implements BiConsumer{
    public final int kind;
    public final FilmDetailsActivity activity;

    public FilmDetailsCompletionConsumer(FilmDetailsActivity activity, int completionKind) {
        this.kind = completionKind;
        this.activity = activity;
    }

    @Override
    public final void accept(Object obj, Object obj2) {
        switch (this.kind) {
            case 0: {
                Void result = (Void) obj;
                Throwable error = (Throwable) obj2;
                this.activity.detailsRequestInFlight = false;
                break;
            }
            default: {
                Void result = (Void) obj;
                Throwable error = (Throwable) obj2;
                this.activity.metadataRequested = false;
                break;
            }
        }
    }
}
