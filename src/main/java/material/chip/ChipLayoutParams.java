/*
 * Margin layout parameters for chip children, built from a width and height, from XML attributes,
 * or from existing parameters. They add nothing beyond ViewGroup.MarginLayoutParams.
 */
package material.chip;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

public final class ChipLayoutParams extends ViewGroup.MarginLayoutParams {
    public ChipLayoutParams(int width, int height) {
        super(width, height);
    }

    public ChipLayoutParams(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChipLayoutParams(ViewGroup.LayoutParams source) {
        super(source);
    }
}
