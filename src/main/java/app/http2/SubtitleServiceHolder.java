package app.http2;

import android.content.Context;

import app.epg3.AppServices;
import app.query.AppProvider;
import app.subtitles.OpenSubtitlesClient;

/**
 * Entry point to the subtitle services of the application component. AppServices is the component
 * part that implements it, so the accessor reads AppServices' own provider.
 */
public interface SubtitleServiceHolder {

    /** The application's component, the object that implements this entry point. */
    static Object fromContext(Context context) {
        return AppProvider.from(context);
    }

    /** Provider of the OpenSubtitles client (ServiceProvider index 0 of AppServices). */
    @SuppressWarnings("unchecked")
    default dagger.internal.Provider<OpenSubtitlesClient> getChannels() {
        return ((AppServices) this).channels;
    }
}
