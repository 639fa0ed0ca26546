package androidx.viewpager.widget;

/** One page entry of a pager; {@code b} is its adapter position. SortComparator kind 6 orders by it. */
public final class PagerItemInfo {
    public int b;
}
