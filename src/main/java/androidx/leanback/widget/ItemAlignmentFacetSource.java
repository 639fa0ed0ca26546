package androidx.leanback.widget;

/**
 * A view holder (or presenter) that gives the item alignment facet of its views itself, or null
 * when it has none.
 */
public interface ItemAlignmentFacetSource {
    Object getAlignmentFacet();
}
