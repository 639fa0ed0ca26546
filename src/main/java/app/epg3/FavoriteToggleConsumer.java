package app.epg3;

import app.core.PlaylistUtils;
import app.groupmenu.Revision;
import app.tasks.DispatchTask;
import com.albevo.wave_iptv.SerieDetailsActivity;
import com.albevo.wave_iptv.SerieEntity;
import com.albevo.wavetvplayer.R;

import java.util.function.Consumer;

/**
 * The series screen's favourite toggle (SerieDetailsClickListener kind 1): receives whether the series
 * is a favourite now and flips it, as the series toggles of the search and actor screens do
 * (ActivityAction kinds 2 and 6): a favourite is removed through DeleteRecordTask (record kind 2),
 * another one added through DispatchTask kind 16, both on the manager's worker; then the screen's
 * flag and button follow (as SerieDetailsConsumer kind 1 sets them) and a toast names the series.
 */
public final class FavoriteToggleConsumer implements Consumer {
    public final SerieDetailsActivity activity;
    public final int providerId;
    public final FavoritesManager manager;

    public FavoriteToggleConsumer(SerieDetailsActivity activity, int providerId, FavoritesManager manager) {
        this.activity = activity;
        this.providerId = providerId;
        this.manager = manager;
    }

    @Override
    public final void accept(Object value) {
        SerieEntity serie = activity.serie;
        if (serie == null) {
            return;
        }
        boolean isFavorite = Boolean.TRUE.equals(value);
        Revision revision = manager.getIdentity(activity.userId, activity.playlistId);
        if (isFavorite) {
            manager.worker.execute(new DeleteRecordTask(manager, revision, providerId, 2));
        } else {
            manager.worker.execute(new DispatchTask(manager, revision, serie, providerId, 16));
        }
        activity.isFavorite = !isFavorite;
        activity.updateFavoriteButton(!isFavorite, true);
        PlaylistUtils.makeWaveToast(activity, activity.getString(isFavorite ? R.string.item_removed_from_favorites : R.string.item_added_to_favorites, serie.title), 0).show();
    }
}
