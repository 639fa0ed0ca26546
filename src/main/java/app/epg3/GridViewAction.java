package app.epg3;

import com.albevo.wave_iptv.EpgFragment;
import com.albevo.wave_iptv.ProgramGuideGridView;

import kotlin.text.Regex;

/**
 * Refreshes the guide grid by code: 0 the current entry, 1 and 2 the layout, and any other code
 * every entry.
 */
public final class GridViewAction implements Runnable {
    public final int action;
    public final ProgramGuideGridView gridView;

    public GridViewAction(ProgramGuideGridView gridView, int action) {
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
            default:
                ProgramGuideGridView programGuideGridView = this.gridView;
                androidx.recyclerview.widget.RecyclerView.Adapter currentAdapter = programGuideGridView.getAdapter();
                // Other adapters fall back to notifyDataSetChanged. With no adapter nothing
                // happens.
                if (currentAdapter instanceof ChannelListAdapterRef) {
                    ((ChannelListAdapterRef) currentAdapter).refreshAll();
                } else if (currentAdapter != null) {
                    currentAdapter.notifyDataSetChanged();
                }
                break;
        }
    }
}
