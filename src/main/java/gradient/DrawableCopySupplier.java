/*
 * Produces a separate, mutable copy of a GradientDrawable that carries the source's state, level,
 * layout direction and alpha, is bounded to a fixed size and has dithering on.
 */
package gradient;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import java.util.function.Supplier;

public final class DrawableCopySupplier implements Supplier<Drawable> {
    public final GradientDrawable drawable;
    public final int width;
    public final int height;

    public DrawableCopySupplier(GradientDrawable drawable, int width, int height) {
        this.drawable = drawable;
        this.width = width;
        this.height = height;
    }

    @Override
    public Drawable get() {
        final GradientDrawable source = this.drawable;
        final Drawable.ConstantState state = source.getConstantState();
        // No copy can be made without a constant state; null tells getBitmap not to queue a
        // request.
        if (state == null) {
            return null;
        }

        // mutate() detaches the copy from the shared constant state, so setting its bounds and
        // state leaves the source unaffected.
        final GradientDrawable dr =
                (GradientDrawable) state.newDrawable().mutate();
        dr.setBounds(0, 0, width, height);
        // Copy state that's needed for correct rendering.
        dr.setState(source.getState().clone());
        dr.setLevel(source.getLevel());
        dr.setLayoutDirection(source.getLayoutDirection());
        dr.setAlpha(source.getAlpha());
        dr.setDither(true);

        return dr;
    }
}
