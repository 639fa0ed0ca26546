/*
 * Refreshes the update report's item list for the selected filter. It styles the two tabs, refills
 * the adapter's backing list in place, and switches between the list and an empty message. When a
 * scroll was requested, it also moves focus past the list. selectedAction and scrollRequested are
 * one-element arrays shared with the code that creates this updater, so a FilterClickListener can
 * change the filter and call run() again.
 */
package app.diagnostics2;

import android.widget.Button;
import android.widget.TextView;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.ui2.MultiTypeAdapter;

import com.albevo.wave_iptv.entity.UpdateReportContentEntity;
import com.albevo.wave_iptv.updatereport.UpdateReportFragment;
import com.albevo.wavetvplayer.R;

import java.util.ArrayList;
import java.util.List;

public final class ReportListUpdater implements Runnable
{
    public final String[] selectedAction;
    public final Button addedTab;
    public final Button deletedTab;
    public final ReportItemLists items;
    public final MultiTypeAdapter adapter;
    public final RecyclerView recyclerView;
    public final TextView emptyView;
    public final UpdateReportContentEntity entity;
    public final UpdateReportFragment fragment;
    public final boolean[] scrollRequested;
    public final Button scrollButton;

    public ReportListUpdater(UpdateReportFragment fragment, String[] selectedAction, Button addedTab, Button deletedTab, ReportItemLists items, MultiTypeAdapter adapter, RecyclerView recyclerView, TextView emptyView, UpdateReportContentEntity entity, boolean[] scrollRequested, Button scrollButton)
    {
        this.fragment = fragment;
        this.selectedAction = selectedAction;
        this.addedTab = addedTab;
        this.deletedTab = deletedTab;
        this.items = items;
        this.adapter = adapter;
        this.recyclerView = recyclerView;
        this.emptyView = emptyView;
        this.entity = entity;
        this.scrollRequested = scrollRequested;
        this.scrollButton = scrollButton;
    }

    @Override
    public final void run()
    {
        // Any value other than "added", null included, shows the deleted list.
        boolean show = "added".equals(this.selectedAction[0]);
        this.fragment.applyButtonStyle(this.addedTab, show);
        this.fragment.applyButtonStyle(this.deletedTab, !show);
        List list = show ? this.items.addedItems : this.items.deletedItems;
        // adapter.owner must be an ArrayList, or the cast throws. It is cleared and refilled in
        // place, then the adapter is told that the whole data set changed.
        ArrayList adapterItems = (ArrayList) this.adapter.owner;
        adapterItems.clear();
        if (list != null)
        {
            adapterItems.addAll(list);
        }
        this.adapter.notifyDataSetChanged();
        // A null list and an empty list are handled alike: the RecyclerView is hidden and the
        // empty text is shown.
        boolean hasItems = list != null && !list.isEmpty();
        this.recyclerView.setVisibility(hasItems ? View.VISIBLE : View.GONE);
        this.emptyView.setVisibility(hasItems ? View.GONE : View.VISIBLE);
        // EPG content shows one empty text on both tabs; other content names the selected filter.
        this.emptyView.setText("epg".equals(this.entity.contentType) ? this.fragment.getString(R.string.update_report_items_empty_epg) : this.fragment.getString(show ? R.string.update_report_no_added_items : R.string.update_report_no_deleted_items));
        // The flag is only read here and not reset, so every later run also requests focus while
        // it stays true.
        if (this.scrollRequested[0])
        {
            UpdateReportFragment.requestFocusAfterList(this.scrollButton, this.recyclerView);
        }
    }
}
