/*
 * Delivers playlist counts to a PlaylistGeneralFragment once they have been computed elsewhere.
 * They are applied only if the fragment is still added and shown, has the same root view, and is
 * on the same request number and the same active user and playlist. A result that arrives after
 * any of these has changed is dropped without effect.
 */
package app.epg3;

import android.view.View;

import com.albevo.wave_iptv.PlaylistGeneralFragment;

public final class ScrollAndSelectRunnable implements Runnable {
   public final PlaylistGeneralFragment fragment;
   /**
    * Compared by reference with the fragment's current root view, so a view recreated after
    * posting makes this run do nothing.
    */
   public final View rootView;
   /**
    * Must equal fragment.requestCounter when run. Any later request bumps the counter past this
    * value.
    */
   public final int requestId;
   public final long userId;
   public final long playlistId;
   public final int channelCount;
   public final int movieCount;
   public final int seriesCount;
   public final int groupCount;

   public ScrollAndSelectRunnable(PlaylistGeneralFragment fragment, View rootView, int requestId, long userId, long playlistId, int channelCount, int movieCount, int seriesCount, int groupCount) {
      this.fragment = fragment;
      this.rootView = rootView;
      this.requestId = requestId;
      this.userId = userId;
      this.playlistId = playlistId;
      this.channelCount = channelCount;
      this.movieCount = movieCount;
      this.seriesCount = seriesCount;
      this.groupCount = groupCount;
   }

   public final void run() {
      PlaylistGeneralFragment fragment = this.fragment;
      View rootView = this.rootView;
      int requestId = this.requestId;
      long userId = this.userId;
      long playlistId = this.playlistId;
      int channelCount = this.channelCount;
      int movieCount = this.movieCount;
      int seriesCount = this.seriesCount;
      int groupCount = this.groupCount;
      // Skip results from a stale request or a view that has since been replaced.
      if (fragment.isAdded() && !fragment.isHidden() && fragment.rootView == rootView && requestId == fragment.requestCounter && fragment.matchesActiveUser(userId, playlistId)) {
         // The four counts come first, in applyStats' order (films, series, channels, guide), then userId and playlistId.
         fragment.applyStats(movieCount, seriesCount, channelCount, groupCount, userId, playlistId);
      }

   }
}
