/*
 * A Function that logs an error together with the stored id through SerieDetailsActivity.logTiming
 * and returns null. Of the constructor arguments, only the id is kept.
 */
package app.epg3;

import com.albevo.wave_iptv.SerieDetailsActivity;

import java.util.function.Function;

public final class ErrorHandler implements Function {

    public final long id;

    public ErrorHandler(SerieDetailsActivity serieDetailsActivity, int kind, long id) {
        this.id = id;
    }

    @Override
    public final Object apply(Object error) {
        SerieDetailsActivity.logTiming(this.id, (Throwable) error);
        return null;
    }
}
