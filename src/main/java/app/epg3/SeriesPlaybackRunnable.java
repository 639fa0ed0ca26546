/*
 * Finds the series of an episode and the episode's stored progress, then posts an
 * EpisodeMetadataApplier carrying that data back to the activity. The series is looked up in the
 * database by the episode's seriesId, the playlist and the provider, and the serie passed in is
 * kept when the lookup returns null or throws. The lookup and the progress both use episode, while
 * nextEpisode, position and extras go to the applier unchanged.
 */
package app.epg3;

import android.content.Context;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.EpisodeEntity;
import com.albevo.wave_iptv.SerieEntity;
import com.albevo.wave_iptv.VideoPlayerActivity;

import java.util.HashMap;

public final class SeriesPlaybackRunnable implements Runnable {
    public final VideoPlayerActivity activity;
    public final SerieEntity serie;
    public final Context context;
    public final EpisodeEntity episode;
    public final long playlistId;
    public final long providerId;
    public final long position;
    public final EpisodeEntity nextEpisode;
    public final HashMap extras;


    public SeriesPlaybackRunnable(VideoPlayerActivity activity, SerieEntity serie, Context context,
                                      EpisodeEntity episode, long playlistId, long providerId,
                                      EpisodeEntity nextEpisode, long position, HashMap extras) {
        this.activity = activity;
        this.serie = serie;
        this.context = context;
        this.episode = episode;
        this.playlistId = playlistId;
        this.providerId = providerId;
        this.nextEpisode = nextEpisode;
        this.position = position;
        this.extras = extras;
    }

    @Override
    public final void run() {
        SerieEntity serie = this.serie;
        try {
            AppDatabase database = AppDatabase.getInstance(context);
            SerieEntity foundSerie = activity.findSerie(database, episode.seriesId, playlistId, providerId);
            if (foundSerie != null) {
                serie = foundSerie;
            }
        } catch (Exception e) {
            // Fall back to the serie passed in.
        }
        // Unlike the lookup above, this call is outside the try block, so an exception here leaves
        // run.
        HashMap progress = activity.loadEpisodeProgress(episode);
        activity.postIfAlive(new EpisodeMetadataApplier(activity, nextEpisode, position, playlistId, providerId, serie, extras, progress));
    }

}
