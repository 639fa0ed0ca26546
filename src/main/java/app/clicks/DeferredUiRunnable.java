/*
 * Runs a deferred UI action for one of three hosts, chosen by mode. Mode 0 retries a focus request
 * on the cloud sync fragment, mode 1 restores focus to a season row on the series details screen,
 * and mode 2 stores media ids for the current series in the video player. Object fields hold the
 * arguments, and each mode casts them back to the types its caller supplied.
 */
package app.clicks;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.SerieDetailsActivity;
import com.albevo.wave_iptv.SerieEntity;
import com.albevo.wave_iptv.VideoPlayerActivity;
import com.albevo.wave_iptv.ui.fragments.CloudSyncFragment;

import java.util.regex.Pattern;

import app.epg3.SeasonListAdapter;
import trakt.sync.MediaIds;
import trakt.sync.TraktSyncUtils;
import app.wave.util.WaveUtils;

public final class DeferredUiRunnable implements Runnable {
   public final int mode;
   public final Object host;
   public final int index;
   public final Object primary;
   public final Object secondary;
   public final int value;

   /**
    * This constructor always selects mode 2. The other constructor takes the mode from the caller,
    * which must match the argument types, or run fails on a cast.
    */
   public DeferredUiRunnable(VideoPlayerActivity host, int index, String primary, SerieEntity secondary, int value) {
      this.mode = 2;
      this.host = host;
      this.index = index;
      this.primary = primary;
      this.secondary = secondary;
      this.value = value;
   }

   public DeferredUiRunnable(Object host, View primary, Object secondary, int index, int value, int mode) {
      this.mode = mode;
      this.host = host;
      this.primary = primary;
      this.secondary = secondary;
      this.index = index;
      this.value = value;
   }

   @Override
   public final void run() {
      switch (this.mode) {
      // Passes value plus one, so each repost gives the fragment a count that is one higher.
      case 0:
         ((CloudSyncFragment) this.host).tryRequestFocus((View) this.primary, (View) this.secondary, this.index, this.value + 1);
         return;
      case 1: {
         SerieDetailsActivity activity = (SerieDetailsActivity) this.host;
         View focused = (View) this.primary;
         SeasonListAdapter adapter = (SeasonListAdapter) this.secondary;
         int position = this.index;
         int direction = this.value;
         Pattern pattern = SerieDetailsActivity.TMDB_DECIMAL_NUMBER_PATTERN;
         // Restore focus only if nothing changed while the request was pending
         if (!activity.isFinishing() && !activity.isDestroyed() && activity.hasWindowFocus() && activity.getCurrentFocus() == focused
               && activity.seasonAdapter == adapter && activity.seasonEpisodesRecycler.getAdapter() == adapter && adapter.selectedSeason == position) {
            // findViewHolderForLayoutPosition returns null when the row is not laid out, and then
            // no focus is requested.
            RecyclerView.ViewHolder holder = activity.seasonEpisodesRecycler.findViewHolderForLayoutPosition(position);
            if (holder != null) {
               holder.itemView.requestFocus(direction);
            }
         }
         return;
      }
      default: {
         VideoPlayerActivity activity = (VideoPlayerActivity) this.host;
         int serieId = this.index;
         String key = (String) this.primary;
         SerieEntity serie = (SerieEntity) this.secondary;
         int episodeIndex = this.value;
         // Skipped unless the activity still shows a series with the same id, so results for a
         // series already left are dropped.
         if (activity.isSeries && activity.serieId == serieId) {
            String filmKey = activity.cachedFilmKey = WaveUtils.parseFirstValidId(
                  WaveUtils.extractSeriesTmdbId(activity.getIntent(), activity.userId, activity.playlistId, serieId), key, activity.cachedFilmKey);
            MediaIds ids = TraktSyncUtils.idsFromSerie(serie);
            // Ids from the series entity take priority; only when they are null are ids derived
            // from the resolved filmKey.
            activity.cachedData = ids == null ? TraktSyncUtils.idsFromTmdbId(filmKey) : ids;
            // A negative episode index skips applying an episode.
            if (episodeIndex >= 0) {
               activity.applyEpisodeIndex(episodeIndex);
            }
         }
         return;
      }
      }
   }
}
