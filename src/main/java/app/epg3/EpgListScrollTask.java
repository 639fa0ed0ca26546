/*
 * Runs deferred scroll and focus steps for the EPG channel assignment list, posted to a
 * RecyclerView and chosen by mode. Each step first checks that the fragment's channelList is still
 * this RecyclerView and that the fragment still has a view. A task posted before the list was
 * replaced or the view destroyed therefore does nothing. Mode 0 scrolls and then posts mode 2 to
 * focus the row. Mode 1 focuses the row and falls back to the channels mode button, mode 2 only
 * focuses, and any higher mode only scrolls.
 */
package app.epg3;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.EpgChannelAssignmentListFragment;

public final class EpgListScrollTask implements Runnable {
   public final int mode;
   public final EpgChannelAssignmentListFragment fragment;
   public final RecyclerView recyclerView;
   /**
    * Adapter position used both for scrolling and for focusing.
    */
   public final int scrollPosition;

   @Override
   public void run() {
      switch (this.mode) {
         case 0:
            EpgChannelAssignmentListFragment epgChannelAssignmentListFragment = this.fragment;
            RecyclerView recyclerView = this.recyclerView;
            int targetPosition = this.scrollPosition;
            if (epgChannelAssignmentListFragment.channelList == recyclerView && epgChannelAssignmentListFragment.getView() != null) {
               recyclerView.scrollToPosition(targetPosition);
               // The focus step is posted rather than run here, because the target row's view may
               // not exist until the scroll has been laid out.
               recyclerView.post(new EpgListScrollTask(epgChannelAssignmentListFragment, recyclerView, targetPosition, 2));
            }
            break;
         case 1:
            EpgChannelAssignmentListFragment epgChannelAssignmentListFragment2 = this.fragment;
            RecyclerView recyclerView2 = this.recyclerView;
            int targetPosition2 = this.scrollPosition;
            // If the row cannot take focus, focus falls back to the channels mode button.
            if (epgChannelAssignmentListFragment2.channelList == recyclerView2 && epgChannelAssignmentListFragment2.getView() != null && !epgChannelAssignmentListFragment2.focusRows(targetPosition2)) {
               View pickerButton = epgChannelAssignmentListFragment2.channelsModeButton;
               if (pickerButton != null) {
                  pickerButton.requestFocus();
               }
            }
            break;
         case 2:
            EpgChannelAssignmentListFragment epgChannelAssignmentListFragment3 = this.fragment;
            RecyclerView recyclerView3 = this.recyclerView;
            int targetPosition3 = this.scrollPosition;
            if (epgChannelAssignmentListFragment3.channelList == recyclerView3 && epgChannelAssignmentListFragment3.getView() != null) {
               epgChannelAssignmentListFragment3.focusRows(targetPosition3);
            }
            break;
         // Any mode above 2 only scrolls, with no focus change.
         default:
            EpgChannelAssignmentListFragment epgChannelAssignmentListFragment4 = this.fragment;
            RecyclerView recyclerView4 = this.recyclerView;
            int targetPosition4 = this.scrollPosition;
            if (epgChannelAssignmentListFragment4.channelList == recyclerView4 && epgChannelAssignmentListFragment4.getView() != null) {
               recyclerView4.scrollToPosition(targetPosition4);
            }
      }
   }

   public EpgListScrollTask(EpgChannelAssignmentListFragment epgchannelassignmentlistfragment, RecyclerView recyclerview, int scrollposition, int mode) {
      this.mode = mode;
      this.fragment = epgchannelassignmentlistfragment;
      this.recyclerView = recyclerview;
      this.scrollPosition = scrollposition;
   }
}
