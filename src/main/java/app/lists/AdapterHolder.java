package app.lists;

import androidx.recyclerview.widget.RecyclerView;

import kotlin.jvm.functions.Function0;

/**
 * A focus-restore target: the list, the adapter it showed when the target was taken, and the
 * provider of the item index to focus again.
 */
public final class AdapterHolder {
    public final RecyclerView recyclerView;
    public final RecyclerView.Adapter<?> adapter;
    public final Function0<?> indexProvider;

    public AdapterHolder(RecyclerView recyclerView, RecyclerView.Adapter<?> adapter, Function0<?> indexProvider) {
        this.recyclerView = recyclerView;
        this.adapter = adapter;
        this.indexProvider = indexProvider;
    }
}
