package androidx.leanback.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/** Layout parameters of a grid child; l is the item alignment facet that the child was bound with. */
public class GridLayoutParams extends RecyclerView.LayoutParams {
    public ItemAlignmentFacet l;

    public GridLayoutParams(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GridLayoutParams(int width, int height) {
        super(width, height);
    }

    public GridLayoutParams(ViewGroup.LayoutParams source) {
        super(source);
    }
}
