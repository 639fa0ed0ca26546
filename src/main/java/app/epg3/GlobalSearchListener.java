/*
 * Binds one paging section of the global search screen. load asks the activity to fill that
 * section's category items through the given dispatcher. getContentView returns the section's view
 * from the actors adapter, or null while that adapter is not set.
 */
package app.epg3;

import android.view.View;

import app.grid.ContentViewSource;
import app.grid.DataLoader;
import app.grid.ResultDispatcher;
import com.albevo.wave_iptv.GlobalSearchActivity;

public final class GlobalSearchListener implements DataLoader, ContentViewSource {
    public final GlobalSearchActivity activity;
    public final PagingState state;

    public GlobalSearchListener(GlobalSearchActivity globalSearchActivity, PagingState state) {
        this.activity = globalSearchActivity;
        this.state = state;
    }

    @Override
    public void load(ResultDispatcher dispatcher) {
        int i = GlobalSearchActivity.DEFAULT_FLAGS;
        this.activity.loadCategoryItems(this.state.section, dispatcher);
    }

    @Override
    public View getContentView() {
        GlobalSearchAdapter globalSearchAdapter = this.activity.actorsAdapter;
        if (globalSearchAdapter != null) {
            return globalSearchAdapter.getSectionView(this.state.section);
        }
        return null;
    }
}
