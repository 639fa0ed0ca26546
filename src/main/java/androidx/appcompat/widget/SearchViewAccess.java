package androidx.appcompat.widget;

/**
 * Reaches SearchView's package-private suggestion selection for the library copy in
 * app.ui2.ItemSelectedListener (its default kind, the suggestion list's item-selected listener),
 * which lives outside this package.
 */
public final class SearchViewAccess {
    private SearchViewAccess() {
    }

    /** Rewrites the query from the suggestion at position, as SearchView does on a selection. */
    public static boolean onItemSelected(SearchView searchView, int position) {
        return searchView.onItemSelected(position);
    }
}
