// Lines of MyWaveCardViewHolder that cannot compile here, set apart as they are (only the lines that moved), out of the
// build. refreshParentAdapter's last step reads MyWaveSectionAdapter.snapshot, a state the adapter has under no name
// (another version); bind's artwork step calls MyWaveFragment.loadSubtitle(MediaItem2), the by-tmdbId lookup that
// CaseDispatchRunnable kind 8 answers, which nothing in the tree starts or has (nothing builds its ChannelLoader result).
package app.ui;

import android.text.TextUtils;
import androidx.recyclerview.widget.RecyclerView;

import app.epg3.MyWaveCallbacks;

final class MyWaveCardViewHolderUnbuiltKinds {
  /** refreshParentAdapter(View), its last step, after sectionRail was found. */
  static void refreshParentAdapterTail(RecyclerView sectionRail) {
    if (sectionRail != null
        && sectionRail.getAdapter() instanceof MyWaveSectionAdapter) {
      ((MyWaveSectionAdapter) sectionRail.getAdapter()).snapshot.refresh();
    }
  }

  /** bind(MediaItem2, ItemHost, MyWaveCallbacks), in the branch with no image URL, before the placeholder. */
  static void bindArtworkRequest(MediaItem2 item, MyWaveCallbacks resetFlags, String tmdbId) {
        // With no image URL, a subtitle load is requested when a tmdbId exists, and the
        // placeholder is drawn meanwhile.
        if (resetFlags != null && !TextUtils.isEmpty(tmdbId)) {
          resetFlags.owner.loadSubtitle(item);
        }
  }
}
