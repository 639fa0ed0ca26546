/*
 * Brings an adapter position in a search results RecyclerView into view and focuses it, re-posting
 * itself on the view until layout settles. A bound AnimatedViewHolder gets its inner item focused,
 * after alignment to the top snap line if alignTop is set. Without such a holder it keeps
 * scrolling and retrying, then falls back to focusing the first section or restoring host focus.
 * Tries are counted in a shared one-element array.
 */
package app.epg3;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class ScrollToPositionRunnable implements Runnable {
   public final GlobalSearchAdapter sectionMap;
   public final RecyclerView recyclerView;
   public final int position;
   public final boolean alignTop;
   /**
    * A one-element array lets the try count survive each re-post, since the same runnable is
    * posted again.
    */
   public final int[] attempts;
   public final int focusIndex;

   public ScrollToPositionRunnable(GlobalSearchAdapter sectionMap, RecyclerView recyclerView, int position, boolean alignTop, int[] attempts, int focusIndex) {
      this.sectionMap = sectionMap;
      this.recyclerView = recyclerView;
      this.position = position;
      this.alignTop = alignTop;
      this.attempts = attempts;
      this.focusIndex = focusIndex;
   }

   // Re-posts itself every 30 ms, up to 60 times, until the holder is laid out where expected.
   public final void run() {
      RecyclerView recycler = this.recyclerView;
      int position = this.position;
      RecyclerView.ViewHolder holder = recycler.findViewHolderForAdapterPosition(position);
      int[] attempts = this.attempts;
      GlobalSearchAdapter sectionMap = this.sectionMap;
      boolean alignTop = this.alignTop;
      if (holder instanceof AnimatedViewHolder) {
         if (alignTop) {
            View itemView = holder.itemView;
            // Example: paddingTop 16 and snapOffsetPx 24 give a target of 40. A top of 42 is
            // within tolerance; a top of 43 is off by 3 and triggers another try.
            int targetTop = recycler.getPaddingTop() + sectionMap.snapOffsetPx;
            // Each run increments the count before checking the old value. Counts 0 to 59 re-post,
            // and the run that reads 60 stops waiting.
            if (Math.abs(itemView.getTop() - targetTop) > 2) {
               int attempt = attempts[0];
               attempts[0] = attempt + 1;
               if (attempt < 60) {
                  recycler.postDelayed(this, 30L);
                  return;
               }

               // After the last try, one scroll without animation is issued and the item is
               // focused at whatever position it holds.
               sectionMap.scrollToItem(recycler, position, false);
            }
         }

         ((AnimatedViewHolder) holder).focusItem(this.focusIndex);
      } else {
         // With alignTop, the first three runs wait for a pending scroll; from the fourth run on,
         // the scroll is issued again on each try.
         if (!alignTop || attempts[0] >= 3) {
            sectionMap.scrollToItem(recycler, position, false);
         }

         if (recycler.findFocus() == null && recycler.isFocusable()) {
            recycler.requestFocus();
         }

         int attempt = attempts[0];
         attempts[0] = attempt + 1;
         // After the 60th re-post, about 1.8 s in, the search stops. The first section is tried;
         // if that fails, the host restores focus.
         if (attempt < 60) {
            recycler.postDelayed(this, 30L);
         } else if (!sectionMap.focusFirstSection(recycler)) {
            sectionMap.mediaHost.restoreFocus();
         }
      }
   }
}
