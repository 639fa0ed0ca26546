package app.epg3;

import com.albevo.wave_iptv.FilmDetailsActivity;
import integration.IntegrationStore;

public final class FilmDetailsRunnable2 implements Runnable {
    public final int mode;

    public final FilmDetailsActivity activity;

    public final boolean enabled;

    public FilmDetailsRunnable2(FilmDetailsActivity activity, boolean enabled, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.enabled = enabled;
    }

    /**
     * When enabled is false, the item is marked watched. When enabled is true, it is marked
     * unwatched unless the content is Simkl-linked, in which case FilmDetailsRunnable 18 is handed
     * off instead.
     */
    private void markWatchedAfterRemoval() {
        boolean watched = !enabled;
        if (enabled && IntegrationStore.isSimklLinked(activity, activity.userId)) {
            androidx.leanback.widget.GeneralHelpers.Companion.confirmRemoveFromWatchlist(
                    activity,
                    activity,
                    new FilmDetailsRunnable(activity, 18)
            );
        } else {
            activity.markWatched(watched, false);
        }
    }

    @Override
    public final void run() {
        markWatchedAfterRemoval();
    }
}
