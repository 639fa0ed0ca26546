package androidx.recyclerview.widget;

/**
 * One diagonal of a list diff (a run of unchanged items). SortComparator kind 4 orders these by
 * the start position in the old list.
 */
public final class DiffDiagonal {
    public int oldStart;
}
