/*
 * Keeps existing selection behaviour while adding a visual refresh. In both the selected and the
 * nothing-selected callbacks, the wrapped listener runs first and then the indicators of the
 * visible rows are recomputed.
 */
package app.sports;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;


/**
 * Wraps an existing OnItemSelectedListener and also calls
 * {@link SportsFilterAdapter#updateOpenIndicators(ListView)} on every selection change.
 */
public final class SelectionListenerWrapper implements AdapterView.OnItemSelectedListener {
    public final AdapterView.OnItemSelectedListener delegate; // original callback
    public final SportsFilterAdapter adapter;
    public final ListView listView;

    public SelectionListenerWrapper(AdapterView.OnItemSelectedListener delegate, SportsFilterAdapter adapter, android.widget.ListView listView) {
        this.delegate = delegate;
        this.adapter = adapter;
        this.listView = listView;
    }

    @Override
    public final void onItemSelected(AdapterView adapterView, View view, int position, long id) {
        var original = delegate;
        // A null delegate is allowed; the indicator refresh below still runs.
        if (original != null) original.onItemSelected(adapterView, view, position, id);
        // The refresh reads the list's current selected position, so it runs after the delegate;
        // it acts on the stored listView, not on the adapterView argument.
        SportsFilterAdapter.updateOpenIndicators(listView);
    }

    @Override
    public final void onNothingSelected(AdapterView adapterView) {
        var original = delegate;
        if (original != null) original.onNothingSelected(adapterView);
        SportsFilterAdapter.updateOpenIndicators(listView);
    }
}
