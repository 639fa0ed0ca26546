package app.epg3;

import com.albevo.wave_iptv.FilmsActivity;
import integration.IntegrationStore;

/**
 * taskType 0 sets the item's favourite state to the flag inverted. Any other value sets its watched
 * state the same way, unless the flag is set and the entity is linked to the integration, in which
 * case a separate flow runs instead.
 */
public final class FavoriteToggleTask implements Runnable {
    public final int taskType;
    public final FilmAdapter host;
    /** The other film list's adapter (FilmOptionsPopupTask's default mode); null when host is set. */
    public final films.adapter.FilmAdapter listHost;
    public final Object value;
    public final boolean flag;

    public FavoriteToggleTask(FilmAdapter host, Object value, boolean flag, int taskType) {
        this.taskType = taskType;
        this.host = host;
        this.listHost = null;
        this.value = value;
        this.flag = flag;
    }

    public FavoriteToggleTask(films.adapter.FilmAdapter listHost, Object value, boolean flag, int taskType) {
        this.taskType = taskType;
        this.host = null;
        this.listHost = listHost;
        this.value = value;
        this.flag = flag;
    }

    private FilmsActivity hostActivity() {
        return this.host != null ? this.host.hostActivity : this.listHost.activity;
    }

    private void dismissPopup() {
        if (this.host != null) {
            this.host.dismissPopup();
        } else {
            this.listHost.dismissPopup();
        }
    }

    @Override
    public void run() {
        switch (this.taskType) {
            case 0:
                FilmsActivity filmsActivity = hostActivity();
                if (filmsActivity != null) {
                    boolean newState = !this.flag;
                    filmsActivity.openFilm(this.value, newState);
                }
                // The popup is dismissed on both branches, even when no host activity is attached.
                dismissPopup();
                return;
            default:
                FilmsActivity activity = hostActivity();
                if (activity != null) {
                    boolean newState2 = !this.flag;
                    if (this.flag && IntegrationStore.isSimklLinked(activity, activity.getEntityId(this.value))) {
                        ActivityTask callback = new ActivityTask(activity, this.value, 22);
                        androidx.leanback.widget.GeneralHelpers.Companion.confirmRemoveFromWatchlist(activity, activity, callback);
                    } else {
                        activity.openFilmWithBackdrop(this.value, newState2, false);
                    }
                }
                dismissPopup();
                return;
        }
    }
}
