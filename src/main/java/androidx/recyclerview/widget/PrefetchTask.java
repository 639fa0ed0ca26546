package androidx.recyclerview.widget;

/**
 * One prefetch task of a RecyclerView: whether it runs at once, the view's scroll velocity, the
 * distance to the item, the RecyclerView (null when the slot is unused). SortComparator kind 5
 * orders these.
 */
public final class PrefetchTask {
    public boolean immediate;
    public int viewVelocity;
    public int distanceToItem;
    public RecyclerView view;
}
