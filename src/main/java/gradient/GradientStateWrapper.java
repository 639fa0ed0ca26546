package gradient;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import com.albevo.wave_iptv.utils.graphics.DitheredGradientDrawable;

/**
 * Constant state that rebuilds a GradientDrawable from base and wraps it in a
 * DitheredGradientDrawable with the same colors and resources.
 */
public final class GradientStateWrapper extends Drawable.ConstantState {
    public final Drawable.ConstantState base;
    public final int configFlags;

    public final GradientColors colors;

    /**
     * Resources used when a drawable is created without explicit resources.
     */
    public final Resources resources;

    /**
     * Creates a gradient state wrapper.
     *
     * @param base         Base constant state
     * @param configFlags  Changing configurations of the source drawable.
     * @param colors       Color attributes, if any.
     * @param resources    Resources to use.
     */
    public GradientStateWrapper(
            Drawable.ConstantState base,
            int configFlags,
            GradientColors colors,
            Resources resources) {
        this.base = base;
        this.colors = colors;
        this.configFlags = configFlags;
        this.resources = resources;
    }

    @Override
    public boolean canApplyTheme() {
        // Gradient colors may hold theme attributes, so any wrapper with colors reports that a
        // theme can be applied.
        return colors != null || base.canApplyTheme();
    }

    @Override
    public int getChangingConfigurations() {
        return configFlags | base.getChangingConfigurations();
    }

    @Override
    public Drawable newDrawable() {
        // base must produce a GradientDrawable; any other type makes this cast throw
        // ClassCastException.
        return new DitheredGradientDrawable((GradientDrawable) base.newDrawable(),
                colors, resources, 0);
    }

    @Override
    public Drawable newDrawable(Resources res) {
        // A null res falls back to the resources captured at construction.
        return new DitheredGradientDrawable((GradientDrawable) base.newDrawable(res),
                colors, res != null ? res : resources, 0);
    }

    @Override
    public Drawable newDrawable(Resources res, Resources.Theme theme) {
        final DitheredGradientDrawable drawable =
                (DitheredGradientDrawable) newDrawable(res);
        // A null theme leaves the drawable unthemed.
        if (theme != null) {
            drawable.applyTheme(theme);
        }
        return drawable;
    }
}
