/*
 * Reacts to focus changes on one search result row. It sets the selected state of the row's text
 * views, scales the row through the adapter, shows or hides a focus overlay, and asks the adapter
 * to prefetch details for the row's position. On focus gain, the three main text views are
 * deselected at once, and a FocusSelectTask for each (carrying the holder, name and time) is
 * posted to that view's message queue, so it runs after the current focus callback returns.
 */
package app.epg3;

import android.view.View;
import android.widget.TextView;

public final class FocusChangeListener implements View.OnFocusChangeListener {
   public final SearchResultAdapter holder;

   public final Object tag;
   public final SearchResultViewHolder views;
   public final String name;
   public final long time;
   public final int position;

   public FocusChangeListener(SearchResultAdapter adapter, Object tag, SearchResultViewHolder h, String name, long time, int position) {
      this.holder = adapter;
      this.tag = tag;
      this.views = h;
      this.name = name;
      this.time = time;
      this.position = position;
   }

   @Override
   public final void onFocusChange(View view, boolean gainFocus) {
      SearchResultViewHolder h = this.views;
      TextView channelName = h.channelName;
      TextView currentProgramTitle = h.currentProgramTitle;
      TextView title = h.title;
      // First pass: the three main text views take the new focus state directly.
      if (channelName != null) {
         channelName.setSelected(gainFocus);
      }

      if (title != null) {
         title.setSelected(gainFocus);
      }

      if (currentProgramTitle != null) {
         currentProgramTitle.setSelected(gainFocus);
      }

      if (gainFocus) {
         // On gain, each main text view is deselected right after being selected. The work is
         // handed to a FocusSelectTask posted on that view, which runs later on the UI thread.
         if (channelName != null) {
            channelName.setSelected(false);
         }

         String name = this.name;
         long time = this.time;
         if (channelName != null) {
            channelName.post(new FocusSelectTask(h, name, time, 3));
         }

         if (title != null) {
            title.setSelected(false);
            title.post(new FocusSelectTask(h, name, time, 4));
         }

         if (currentProgramTitle != null) {
            currentProgramTitle.setSelected(false);
            currentProgramTitle.post(new FocusSelectTask(h, name, time, 5));
         }

         // Scaling is delegated to the adapter's static helper with the focus state, up on gain
         // and back on loss.
         SearchResultAdapter.applyFocusScale(h, true);
      } else {
         SearchResultAdapter.applyFocusScale(h, false);
      }

      // The secondary text views are deselected whether focus was gained or lost, so only the main
      // views are ever left selected.
      TextView categoryName = h.groupName;
      if (categoryName != null) {
         categoryName.setSelected(false);
      }

      TextView metaText = h.metaText;
      if (metaText != null) {
         metaText.setSelected(false);
      }

      TextView genreText = h.genreText;
      if (genreText != null) {
         genreText.setSelected(false);
      }

      TextView episodeDetailsText = h.episodeDetailsText;
      if (episodeDetailsText != null) {
         episodeDetailsText.setSelected(false);
      }

      TextView episodeTitleText = h.episodeTitleText;
      if (episodeTitleText != null) {
         episodeTitleText.setSelected(false);
      }

      TextView networkText = h.networkText;
      if (networkText != null) {
         networkText.setSelected(false);
      }

      TextView releaseDateText = h.releaseDateText;
      if (releaseDateText != null) {
         releaseDateText.setSelected(false);
      }

      View overlay = h.focusOverlay;
      if (overlay != null) {
         int visibility;
         if (gainFocus) {
            // 0 and 8 are View.VISIBLE and View.GONE. Gone means the hidden overlay takes no
            // layout space.
            visibility = 0;
         } else {
            visibility = 8;
         }

         overlay.setVisibility(visibility);
      }

      if (gainFocus) {
         // Prefetching is requested only when the row gains focus, for the position this listener
         // was built with.
         holder.prefetchDetails(position);
      }
   }
}
