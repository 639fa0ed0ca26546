package app.query;

import android.app.Application;
import android.content.Context;

import dagger.hilt.android.internal.Contexts;
import dagger.hilt.internal.GeneratedComponent;
import dagger.hilt.internal.GeneratedComponentManager;

public final class AppProvider {

    private AppProvider() {
    }

    /** Playlist id 0 stands for "all playlists" (MyWaveObserver sets it when all playlists are selected). */
    public static boolean isAllPlaylists(long playlistId) {
        return playlistId == 0L;
    }

    /** Same check as isAllPlaylists: WatchlistToggleListener uses it where MyWaveViewModel.isPlayable uses that one. */
    public static boolean isEnabled(long playlistId) {
        return isAllPlaylists(playlistId);
    }

    /** A progress value is usable when it is a finite number (as JsonUtil.addEntries reads it). */
    public static boolean isValidProgress(Object value) {
        return value instanceof Number && Double.isFinite(((Number) value).doubleValue());
    }

    /** The application's Hilt component (what EntryPoints.get unwraps before casting to an entry point). */
    public static Object from(Context context) {
        return fromApplication(Contexts.getApplication(context.getApplicationContext()));
    }

    public static Object fromApplication(Application application) {
        Object component = application;
        while (!(component instanceof GeneratedComponent) && component instanceof GeneratedComponentManager) {
            component = ((GeneratedComponentManager<?>) component).generatedComponent();
        }
        if (component == application) {
            throw new IllegalStateException("Given component holder " + application.getClass()
                    + " does not implement " + GeneratedComponent.class + " or " + GeneratedComponentManager.class);
        }
        return component;
    }
}
