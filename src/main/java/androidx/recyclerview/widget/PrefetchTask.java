package androidx.recyclerview.widget;

/**
 * One prefetch task of a RecyclerView: {@code a} whether it runs at once, {@code b} the view's
 * scroll velocity, {@code c} the distance to the item, {@code d} the RecyclerView (null when the
 * slot is unused). SortComparator kind 5 orders these.
 */
public final class PrefetchTask {
    public boolean a;
    public int b;
    public int c;
    public RecyclerView d;
}
