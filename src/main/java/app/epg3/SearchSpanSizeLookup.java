/*
 * Gives cell widths for the search results grid. View types 2 and 3 span the full row. Any other
 * type, and any position while no results adapter exists, takes one column.
 */
package app.epg3;

import androidx.recyclerview.widget.GridLayoutManager;

import com.albevo.wave_iptv.GlobalSearchActivity;

public final class SearchSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {

    public final GlobalSearchActivity activity;

    public SearchSpanSizeLookup(final GlobalSearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public final int getSpanSize(final int position) {
        final SearchResultAdapter adapter =
                activity.resultsAdapter;

        if (adapter != null) {
            final int viewType = adapter.getItemViewType(position);

            // Types qui doivent occuper toute la largeur
            if (viewType == 2 || viewType == 3) {
                // The span count is read at each call, so a grid that changes from 3 to 5 columns
                // still gets full-width rows.
                return activity.gridLayoutManager.getSpanCount();
            }
        }

        // Par défaut : 1 colonne
        return 1;
    }
}
