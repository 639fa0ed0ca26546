/*
 * Holds the application context holder and six services, each built by a ServiceProvider that
 * receives this object and its own integer index. DoubleCheck wraps every provider, so each
 * service is built at most once per AppServices and later get() calls return the same instance.
 */
package app.epg3;

import app.callbacks.ServiceProvider;
import app.content.AppContextHolder;
import app.http2.SubtitleServiceHolder;

public final class AppServices implements MyApplicationInjector, SubtitleServiceHolder {
    public final AppContextHolder host;
    public final dagger.internal.Provider repository;
    public final dagger.internal.Provider preferences;
    public final dagger.internal.Provider playlists;
    public final dagger.internal.Provider epgData;
    public final dagger.internal.Provider reminders;
    public final dagger.internal.Provider channels;

    public AppServices(AppContextHolder host) {
        this.host = host;
        // DoubleCheck waits until the first get() before calling ServiceProvider, then caches the
        // result; the index is all that tells the shared ServiceProvider class which service to
        // build.
        repository = dagger.internal.DoubleCheck.provider(new ServiceProvider(this, 4));
        preferences = dagger.internal.DoubleCheck.provider(new ServiceProvider(this, 3));
        playlists = dagger.internal.DoubleCheck.provider(new ServiceProvider(this, 2));
        epgData = dagger.internal.DoubleCheck.provider(new ServiceProvider(this, 1));
        reminders = dagger.internal.DoubleCheck.provider(new ServiceProvider(this, 5));
        channels = dagger.internal.DoubleCheck.provider(new ServiceProvider(this, 0));
    }
}
