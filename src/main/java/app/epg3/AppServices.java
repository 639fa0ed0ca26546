package app.epg3;

import app.callbacks.ServiceProvider;
import app.content.AppContextHolder;
import app.http2.SubtitleServiceHolder;

/**
 * Each field gets a ServiceProvider for this object with its own index from 0 to 5. The indexes do
 * not follow field order.
 */
public final class AppServices implements Marker5, SubtitleServiceHolder {
    public final AppContextHolder host;
    public final be.b_2 repository;
    public final be.b_2 preferences;
    public final be.b_2 playlists;
    public final be.b_2 epgData;
    public final be.b_2 reminders;
    public final be.b_2 channels;

    public AppServices(AppContextHolder host) {
        this.host = host;
        repository = be.a_2.a(new ServiceProvider(this, 4));
        preferences = be.a_2.a(new ServiceProvider(this, 3));
        playlists = be.a_2.a(new ServiceProvider(this, 2));
        epgData = be.a_2.a(new ServiceProvider(this, 1));
        reminders = be.a_2.a(new ServiceProvider(this, 5));
        channels = be.a_2.a(new ServiceProvider(this, 0));
    }
}
