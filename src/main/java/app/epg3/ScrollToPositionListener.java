/*
 * One-shot layout listener that, after the list is laid out, scrolls a RecyclerView so that the
 * row at a target adapter index sits a required distance below the top padding. It acts only if
 * the fragment confirms that the saved assignment state, group id and channel id still match, so a
 * listener left from an older request does nothing.
 */
package app.epg3;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.EpgFragment;

public final class ScrollToPositionListener implements View.OnLayoutChangeListener {
    public final /* synthetic */ EpgFragment this$0;
    public final /* synthetic */ ManualEpgAssignmentReturnState $adapter;
    public final /* synthetic */ long $groupId;
    public final /* synthetic */ long $channelId;
    public final /* synthetic */ androidx.recyclerview.widget.RecyclerView.LayoutManager $recyclerLayoutManager;
    public final /* synthetic */ int $targetAdapterIndex;
    public final /* synthetic */ RecyclerView $recyclerView;
    public final /* synthetic */ int $requiredOffsetPx;

    public ScrollToPositionListener(EpgFragment epgFragment, ManualEpgAssignmentReturnState manualEpgAssignmentReturnState, long j, long j2, androidx.recyclerview.widget.RecyclerView.LayoutManager recyclerLayoutManager, int i, RecyclerView recyclerView, int i2) {
        this.this$0 = epgFragment;
        this.$adapter = manualEpgAssignmentReturnState;
        this.$groupId = j;
        this.$channelId = j2;
        this.$recyclerLayoutManager = recyclerLayoutManager;
        this.$targetAdapterIndex = i;
        this.$recyclerView = recyclerView;
        this.$requiredOffsetPx = i2;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // The listener removes itself before any check, so it never runs on later layouts.
        v.removeOnLayoutChangeListener(this);
        if (this.this$0.matchesAssignment(this.$adapter, this.$groupId, this.$channelId)) {
            // findViewByPosition returns null when that row is not laid out, for example when it
            // lies off screen. In that case no scroll happens.
            View s = this.$recyclerLayoutManager.findViewByPosition(this.$targetAdapterIndex);
            if (s != null) {
                // This is positive when the row sits too low. For example, top 300, padding 16 and
                // required 100 give 184, and scrollBy moves the content up by that amount. A zero
                // result skips the scroll.
                int pos_diff = s.getTop() - this.$recyclerView.getPaddingTop() - this.$requiredOffsetPx;
                if (pos_diff != 0) {
                    this.$recyclerView.scrollBy(0, pos_diff);
                }
            }
        }
    }
}
