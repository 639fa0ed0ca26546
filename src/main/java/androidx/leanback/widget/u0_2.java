package androidx.leanback.widget;

import java.util.ArrayList;

/**
 * The grid's adapter as the layout reads it: f holds one entry per item view type, at the index of
 * that type; an entry that is a q_2 gives the facet of the views of its type.
 */
public class u0_2 {
    public final ArrayList<Object> f = new ArrayList<>();
}
