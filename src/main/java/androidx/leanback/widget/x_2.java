package androidx.leanback.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/** Layout parameters of a grid child; l is the item alignment facet that the child was bound with. */
public class x_2 extends RecyclerView.LayoutParams {
    public ItemAlignmentFacet l;

    public x_2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public x_2(int width, int height) {
        super(width, height);
    }

    public x_2(ViewGroup.LayoutParams source) {
        super(source);
    }
}
