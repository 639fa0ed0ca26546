// Kinds 0, 1 and 2 of GridViewAction, which nothing in this tree builds (ProgramGuideGridCallback builds only kind 3) and which cannot compile here (ChannelListAdapterRef has no refreshCurrent, ProgramGuideGridView no refreshLayout); set apart as they are, out of the build.
package app.epg3;

import com.albevo.wave_iptv.EpgFragment;
import com.albevo.wave_iptv.ProgramGuideGridView;

import kotlin.text.Regex;

public final class GridViewActionUnbuiltKinds implements Runnable {
    public final int action;
    public final ProgramGuideGridView gridView;

    public GridViewActionUnbuiltKinds(ProgramGuideGridView gridView, int action) {
        this.action = action;
        this.gridView = gridView;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                Regex regex = EpgFragment.REGEX;
                androidx.recyclerview.widget.RecyclerView.Adapter adapter = this.gridView.getAdapter();
                // Any other adapter, or none at all, is left alone.
                ChannelListAdapterRef channelListAdapterRef = adapter instanceof ChannelListAdapterRef ? (ChannelListAdapterRef) adapter : null;
                if (channelListAdapterRef != null) {
                    channelListAdapterRef.refreshCurrent();
                }
                break;
            case 1:
                int defaultPosition = ProgramGuideGridView.DEFAULT_INDEX;
                this.gridView.refreshLayout();
                break;
            case 2:
                int defaultPosition2 = ProgramGuideGridView.DEFAULT_INDEX;
                this.gridView.refreshLayout();
                break;
        }
    }
}
