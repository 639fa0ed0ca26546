package app.epg3;

import com.albevo.wave_iptv.EpgFragment;
import com.albevo.wave_iptv.ProgramGuideGridView;

import kotlin.text.Regex;

/**
 * Refreshes every entry of the guide grid (kind 3, the guide's refresh callback). Kinds 0 (the
 * current entry), 1 and 2 (the layout), which nothing builds, stand in GridViewActionUnbuiltKinds.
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
            default:
                ProgramGuideGridView programGuideGridView = this.gridView;
                androidx.recyclerview.widget.RecyclerView.Adapter currentAdapter = programGuideGridView.getAdapter();
                // Other adapters fall back to notifyDataSetChanged. With no adapter nothing
                // happens.
                if (currentAdapter instanceof ChannelListAdapterRef) {
                    ((ChannelListAdapterRef) currentAdapter).refreshRows();
                } else if (currentAdapter != null) {
                    currentAdapter.notifyDataSetChanged();
                }
                break;
        }
    }
}
