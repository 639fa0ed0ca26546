package androidx.leanback.widget;

import java.util.ArrayList;

/**
 * The grid's adapter as the layout reads it: f holds one entry per item view type, at the index of
 * that type; an entry that is an ItemAlignmentFacetSource gives the facet of the views of its type.
 */
public class GridAdapterFacets {
    public final ArrayList<Object> f = new ArrayList<>();
}
