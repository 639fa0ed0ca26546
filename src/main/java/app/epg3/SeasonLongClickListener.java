/*
 * Long-press handler on a season row that offers a single action to mark the whole season watched
 * or unwatched. It reaches the series details activity through the adapter's callback. It shows a
 * session error toast when the user or playlist id is -1. Otherwise it works out the season's
 * state from the episodes and shows a one-item dialog whose choice goes to
 * SerieWatchedDialogListener.
 */
package app.epg3;

import android.view.View;

import com.albevo.wave_iptv.EpisodeEntity;
import com.albevo.wave_iptv.SerieDetailsActivity;
import com.albevo.wave_iptv.entity.EpisodeProgressEntity;
import com.albevo.wavetvplayer.R;

import app.core.PlaylistUtils;
import ui.DialogUtils;
import androidx.appcompat.app.AlertDialog;

import java.util.List;

public final class SeasonLongClickListener implements View.OnLongClickListener {
    public final SeasonListAdapter host;
    public final int season;

    public SeasonLongClickListener(SeasonListAdapter host, int season) {
        this.host = host;
        this.season = season;
    }

    @Override
    public final boolean onLongClick(View view) {
        SeasonLongClickCallback callback = host.seasonLongClickListener;
        if (callback == null) {
            // Returning false leaves the long press unconsumed when no callback is set.
            return false;
        }
        SerieDetailsActivity activity = ((SerieDetailsActionHandler) callback).activity;
        if (activity.userId == -1 || activity.playlistId == -1) {
            PlaylistUtils.makeWaveToast(activity, activity.getString(R.string.toast_erreur_de_session), 0).show();
            // This returns true, so the press counts as handled even though only the toast
            // appears.
            return true;
        }
        // A season counts as watched only when every episode in it is watched
        boolean isSeasonLikelyWatched = false;
        List<EpisodeEntity> episodes = activity.episodesBySeason != null ? (List) activity.episodesBySeason.get(season) : null;
        // A missing or empty season stays not watched, so the menu offers to mark it watched.
        if (episodes != null && !episodes.isEmpty()) {
            boolean allWatched = true;
            for (EpisodeEntity ep : episodes) {
                // A null entry counts as unwatched and stops the scan.
                if (ep == null) {
                    allWatched = false;
                    break;
                }
                boolean isWatched = false;
                // A stored progress record, looked up by episodeKey, takes priority over the
                // episode's own watched flag.
                EpisodeProgressEntity progress = (EpisodeProgressEntity) activity.progressByEpisodeId.get(ep.episodeKey);
                if (progress != null) {
                    isWatched = progress.isWatched();
                } else {
                    isWatched = ep.watched;
                }
                if (!isWatched) {
                    allWatched = false;
                    break;
                }
            }
            isSeasonLikelyWatched = allWatched;
        }
        // The single item is the opposite of the current state: a fully watched season offers mark
        // unwatched.
        CharSequence[] items = {activity.getString(isSeasonLikelyWatched ? R.string.trakt_action_mark_unwatched : R.string.trakt_action_mark_watched)};
        AlertDialog.Builder v7Builder = DialogUtils.createBuilder(activity).setTitle(activity.getString(R.string.text_saison_format, Integer.valueOf(season)));
        // The listener receives the computed flag and the season number.
        v7Builder.setItems(items, new SerieWatchedDialogListener(activity, isSeasonLikelyWatched, season));
        AlertDialog dialog = v7Builder.create();
        DialogUtils.setupDialog(dialog, null);
        dialog.show();
        return true;
    }
}
