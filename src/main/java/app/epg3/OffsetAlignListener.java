package app.epg3;

import android.view.View;
import android.widget.TextView;

import kotlin.ranges.RangesKt;

public final class OffsetAlignListener implements View.OnLayoutChangeListener {
    public final /* synthetic */ View $anchor;
    public final /* synthetic */ View $reference;
    public final /* synthetic */ TextView $tv;

    public OffsetAlignListener(View view, View view2, TextView textView) {
        this.$anchor = view;
        this.$reference = view2;
        this.$tv = textView;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // This listener is one-shot and removes itself on the first layout pass.
        v.removeOnLayoutChangeListener(this);
        int[] i = new int[2];
        this.$anchor.getLocationOnScreen(i);
        int[] p = new int[2];
        this.$reference.getLocationOnScreen(p);
        // Moves tv to the reference's screen Y relative to the anchor, minus tv's top, and never
        // upward. For example, reference 300, anchor 100 and top 50 give 150.
        this.$tv.setTranslationY(RangesKt.coerceAtLeast((float) ((p[1] - i[1]) - this.$tv.getTop()), 0.0f));
    }
}
