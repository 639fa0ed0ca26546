/*
 * Asks for more search results as a RecyclerView nears its end. Kind 0 watches the catalog list of
 * visible channels with catalogSearch; any other kind watches the picker list of EPG channels with
 * pickerSearch. Only kind 0 also reacts when the list comes to rest, by scheduling a focus update.
 */
package app.epg3;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.EpgChannelAssignmentCatalogFragment;

import java.util.ArrayList;

public final class PagingScrollListener extends RecyclerView.OnScrollListener {
    public final int kind;
    public final EpgChannelAssignmentCatalogFragment fragment;

    public PagingScrollListener(EpgChannelAssignmentCatalogFragment epgChannelAssignmentCatalogFragment, int kind) {
        this.kind = kind;
        this.fragment = epgChannelAssignmentCatalogFragment;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        switch (kind) {
            case 0:
                // A newState of 0 is RecyclerView.SCROLL_STATE_IDLE, so the focus update waits
                // until scrolling has stopped instead of running on every scroll step.
                if (newState == 0) {
                    this.fragment.scheduleFocusUpdate();
                }
                return;
            default:
                return;
        }
    }

    @Override
    public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        switch (kind) {
            case 0: {
                EpgChannelAssignmentCatalogFragment catalogFragment = this.fragment;
                ArrayList arrayList = catalogFragment.visibleChannels;
                DebouncedSearch debouncedSearch = catalogFragment.catalogSearch;
                // Paging needs a search object, a query it accepts as long enough, and at least
                // one item already shown, so an empty list never triggers a load.
                if (debouncedSearch != null && debouncedSearch.isQueryLongEnough() && !arrayList.isEmpty()) {
                    RecyclerView.LayoutManager layoutManager = catalogFragment.catalogList.getLayoutManager();
                    // load more when the end of the list is near
                    if (layoutManager instanceof LinearLayoutManager
                            && ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition() >= arrayList.size() - 12) {
                        // With 100 items, this fires once the last visible position is 88 or more. onScrolled fires
                        // on every scroll step, so this can be called many times in a row. With
                        // fewer than 12 items, the threshold is negative.
                        catalogFragment.catalogSearch.scheduleSearch();
                    }
                }
                return;
            }
            default: {
                EpgChannelAssignmentCatalogFragment catalogFragment = this.fragment;
                // Every kind other than 0 takes this branch and pages the picker list.
                ArrayList arrayList = catalogFragment.visibleEpgChannels;
                DebouncedSearch debouncedSearch = catalogFragment.pickerSearch;
                if (debouncedSearch != null && debouncedSearch.isQueryLongEnough() && !arrayList.isEmpty()) {
                    RecyclerView.LayoutManager layoutManager = catalogFragment.pickerList.getLayoutManager();
                    // Same 12-item threshold as kind 0, measured against visibleEpgChannels, with
                    // the same repeated calls while scrolling near the end.
                    if (layoutManager instanceof LinearLayoutManager
                            && ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition() >= arrayList.size() - 12) {
                        catalogFragment.pickerSearch.scheduleSearch();
                    }
                }
                return;
            }
        }
    }
}
