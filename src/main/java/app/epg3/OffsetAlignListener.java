/*
 * One-shot layout listener that moves a TextView down so it lines up vertically with a reference
 * view. It compares the screen positions of the anchor and the reference once the layout has run.
 */
package app.epg3;

import android.view.View;
import android.widget.TextView;

import kotlin.ranges.RangesKt;

public final class OffsetAlignListener implements View.OnLayoutChangeListener {
    public final /* synthetic */ View $anchor;
    public final /* synthetic */ View $reference;
    public final /* synthetic */ TextView $tv;

    public OffsetAlignListener(View anchor, View reference, TextView tv) {
        this.$anchor = anchor;
        this.$reference = reference;
        this.$tv = tv;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // The listener removes itself first, so the offset is computed on a single layout pass
        // only.
        v.removeOnLayoutChangeListener(this);
        int[] anchorLocation = new int[2];
        this.$anchor.getLocationOnScreen(anchorLocation);
        int[] referenceLocation = new int[2];
        this.$reference.getLocationOnScreen(referenceLocation);
        // Offset = reference screen Y − anchor screen Y − tv top, floored at 0 so the text is
        // never moved up. For example, 400 − 100 − 50 = 250.
        this.$tv.setTranslationY(RangesKt.coerceAtLeast((float) ((referenceLocation[1] - anchorLocation[1]) - this.$tv.getTop()), 0.0f));
    }
}
