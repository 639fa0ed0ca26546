/*
 * Holds the gradient colour and centre attributes read from XML and re-applies them to a
 * GradientDrawable once resources and a theme are available. The constructor captures each
 * attribute through RecyclerFocusHelper.fromTypedArray. applyColors later resolves them with
 * resolveColor and resolveFraction, and falls back to the drawable's existing colours wherever an
 * attribute does not resolve.
 */
package gradient;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.TypedValue;

import app.ui.widget.RecyclerFocusHelper;

public final class GradientColors {
    /**
     * Order matters, because the constructor reads by index: 0 start, 1 end, 2 centerX, 3 centerY,
     * 4 centerColor.
     */
    public static final int[] GRADIENT_ATTRS = new int[]{
            android.R.attr.startColor,
            android.R.attr.endColor,
            android.R.attr.centerX,
            android.R.attr.centerY,
            android.R.attr.centerColor
    };

    public final RecyclerFocusHelper startColor;
    public final RecyclerFocusHelper endColor;
    public final RecyclerFocusHelper centerColor;
    public final RecyclerFocusHelper centerX;
    public final RecyclerFocusHelper centerY;

    /**
     * The changing theme configurations.
     */
    public final int changingConfigs;

    public GradientColors(TypedArray a) {
        this.startColor = RecyclerFocusHelper.fromTypedArray(a, 0);
        this.endColor = RecyclerFocusHelper.fromTypedArray(a, 1);
        this.centerColor = RecyclerFocusHelper.fromTypedArray(a, 4);
        this.centerX = RecyclerFocusHelper.fromTypedArray(a, 2);
        this.centerY = RecyclerFocusHelper.fromTypedArray(a, 3);
        // Configuration bits that the captured attribute values depend on.
        this.changingConfigs = a.getChangingConfigurations();
    }

    /**
     * Accepts fraction, float or integer values; any other type, or a missing attribute, gives
     * 0.5. A fraction of 50% gives 0.5, while an integer 1 gives 1.0.
     */
    public static float resolveFraction(RecyclerFocusHelper attr,
            Resources res, Resources.Theme theme) {
        final TypedValue resolved = attr == null ? null : attr.resolveTypedValue(res, theme);
        if (resolved != null) {
            final int type = resolved.type;
            if (type == android.util.TypedValue.TYPE_FRACTION) {
                return resolved.getFraction(1f, 1f);
            } else if (type == TypedValue.TYPE_FLOAT) {
                return resolved.getFloat();
            } else if (type == TypedValue.TYPE_INT_DEC || type == TypedValue.TYPE_INT_HEX) {
                return resolved.data;
            }
        }
        // Default value of centerX and centerY is 0.5.
        return 0.5f;
    }

    public static int resolveColor(RecyclerFocusHelper attr,
            Resources res, Resources.Theme theme, int defColor) {
        final TypedValue resolved = attr == null ? null : attr.resolveTypedValue(res, theme);
        if (resolved != null) {
            final int resId = resolved.resourceId;
            // A resource reference is resolved as a colour state list and its default colour is
            // used; a missing or unsupported resource falls back to defColor.
            if (resId != 0) {
                try {
                    return res.getColorStateList(resId, theme).getDefaultColor();
                } catch (Resources.NotFoundException e) {
                    return defColor;
                } catch (UnsupportedOperationException e) {
                    return defColor;
                }
            } else if (resolved.type >= TypedValue.TYPE_FIRST_COLOR_INT
                    && resolved.type <= TypedValue.TYPE_LAST_COLOR_INT) {
                // Inline colour literals of any colour-int type are returned as they are.
                return resolved.data;
            }
        }
        return defColor;
    }

    public void applyColors(GradientDrawable dr, Resources res, Resources.Theme theme) {
        final int[] currentColors = dr.getColors();
        if (currentColors == null || currentColors.length < 2) {
            // No colors to change. Return.
            return;
        }

        // Works on a clone, so dr's colours change only through setColors.
        final int[] colors = currentColors.clone();

        colors[0] = resolveColor(startColor, res, theme, colors[0]);
        // The end colour always goes in the last slot, so with two colours it replaces index 1;
        // the centre colour is applied only when there are exactly three colours.
        colors[colors.length - 1] = resolveColor(endColor, res, theme, colors[colors.length - 1]);
        if (colors.length == 3) {
            colors[1] = resolveColor(centerColor, res, theme, colors[1]);
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            dr.setColors(colors);
            return;
        }

        // This is only supported on API 29+.
        float[] positions = null;
        if (colors.length == 3) {
            // Default value of centerX and centerY is 0.5.
            final float resolvedCenterX = resolveFraction(centerX, res, theme);
            final float resolvedCenterY = resolveFraction(centerY, res, theme);
            // A centre X of 0.5 defers to centre Y: X 0.5 and Y 0.3 give positions {0, 0.3, 1}. An
            // explicit 0.5 cannot be told apart from an unset value.
            final float centerX = resolvedCenterX == 0.5f ? resolvedCenterY : resolvedCenterX;
            positions = new float[] {0f, centerX, 1f};
        }
        dr.setColors(colors, positions);
    }
}
