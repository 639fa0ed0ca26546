// A line of MyWaveCardViewHolder that cannot compile here, set apart as it is (only the lines that moved), out of the
// build: bind's artwork step calls MyWaveFragment.loadSubtitle(MediaItem2), the by-tmdbId lookup that
// CaseDispatchRunnable kind 8 answers, which nothing in the tree starts or has (nothing builds its ChannelLoader result).
package app.ui;

import android.text.TextUtils;

import app.epg3.MyWaveCallbacks;

final class MyWaveCardViewHolderUnbuiltKinds {
  /** bind(MediaItem2, ItemHost, MyWaveCallbacks), in the branch with no image URL, before the placeholder. */
  static void bindArtworkRequest(MediaItem2 item, MyWaveCallbacks resetFlags, String tmdbId) {
        // With no image URL, a subtitle load is requested when a tmdbId exists, and the
        // placeholder is drawn meanwhile.
        if (resetFlags != null && !TextUtils.isEmpty(tmdbId)) {
          resetFlags.owner.loadSubtitle(item);
        }
  }
}
