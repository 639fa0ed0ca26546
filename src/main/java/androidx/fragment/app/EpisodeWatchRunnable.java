package androidx.fragment.app;

import android.content.Context;

import com.albevo.wave_iptv.EpisodeEntity;
import com.albevo.wave_iptv.SerieDetailsActivity;
import com.albevo.wavetvplayer.R;

import app.core.PlaylistUtils;
import app.core.SyncDaoImpl;
import app.epg3.DataTaskRunnable;

/**
 * The confirmed "mark watched / unwatched" row of an episode's menu (DialogChoiceListener, episode
 * kind, row 0). isWatched is the state the menu showed, so the stored state is its inverse. Works as
 * the season toggle (onboarding DeferredActionRunnable kind 5) and the progress reset
 * (SerieUpdateTask kind 3) do: the in-memory episode is updated at once, the database, sync and
 * Trakt writes run on the activity's io executor (DataTaskRunnable type 0), and the toast shows
 * right away.
 */
public final class EpisodeWatchRunnable implements Runnable {
    public final SerieDetailsActivity activity;
    public final EpisodeEntity episode;
    public final boolean isWatched;
    public final int kind;

    public EpisodeWatchRunnable(SerieDetailsActivity activity, EpisodeEntity episode, boolean isWatched, int kind) {
        this.activity = activity;
        this.episode = episode;
        this.isWatched = isWatched;
        this.kind = kind;
    }

    @Override
    public void run() {
        boolean markWatched = !isWatched;
        if (!activity.hasPlaylistIds()) {
            return;
        }
        activity.setEpisodeWatched(episode, markWatched, true);
        SyncDaoImpl syncDao = com.bumptech.glide.e_2.d(activity.userId, activity, false);
        activity.ioExecutor.execute(new DataTaskRunnable(activity, episode, markWatched, syncDao, activity.playlistId, activity.serie));
        Context context = activity;
        PlaylistUtils.makeWaveToast(context, activity.getString(
                markWatched ? R.string.toast_item_marked_as_watched : R.string.toast_item_unmarked_as_watched,
                activity.formatEpisodeTitle(episode)), 0).show();
    }
}
