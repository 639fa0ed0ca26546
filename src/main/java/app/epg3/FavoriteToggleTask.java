package app.epg3;

import com.albevo.wave_iptv.FilmsActivity;
import integration.IntegrationStore;

/**
 * taskType 0 opens the film with the flag inverted. Any other value does the same through the
 * backdrop variant, unless the flag is set and the entity is linked to the integration, in which
 * case a separate flow runs instead.
 */
public final class FavoriteToggleTask implements Runnable {
    public final int taskType;
    public final FilmAdapter host;
    public final Object value;
    public final boolean flag;

    public FavoriteToggleTask(FilmAdapter host, Object value, boolean flag, int taskType) {
        this.taskType = taskType;
        this.host = host;
        this.value = value;
        this.flag = flag;
    }

    @Override
    public void run() {
        switch (this.taskType) {
            case 0:
                FilmAdapter filmAdapter = this.host;
                FilmsActivity filmsActivity = filmAdapter.hostActivity;
                if (filmsActivity != null) {
                    boolean newState = !this.flag;
                    filmsActivity.openFilm(this.value, newState);
                }
                // The popup is dismissed on both branches, even when no host activity is attached.
                filmAdapter.dismissPopup();
                return;
            default:
                FilmAdapter filmAdapter2 = this.host;
                FilmsActivity activity = filmAdapter2.hostActivity;
                if (activity != null) {
                    boolean newState2 = !this.flag;
                    if (this.flag && IntegrationStore.isSimklLinked(activity, activity.getEntityId(this.value))) {
                        ActivityTask callback = new ActivityTask(activity, this.value, 22);
                        androidx.leanback.widget.j1_2.Companion.confirmRemoveFromWatchlist(activity, activity, callback);
                    } else {
                        activity.openFilmWithBackdrop(this.value, newState2, false);
                    }
                }
                filmAdapter2.dismissPopup();
                return;
        }
    }
}
