/*
 * Turns an HslColor into a numeric sort key: kind 0 yields its hue and any other kind its
 * lightness. Any other object type fails with ClassCastException.
 */
package app.theme2;

import java.util.function.ToDoubleFunction;

public final class ColorKeyExtractor implements ToDoubleFunction {
    public final int kind;
    public ColorKeyExtractor(int kind) {
        this.kind = kind;
    }

    @Override
    public final double applyAsDouble(Object v) {
        switch (kind) {
            case 0: {
                HslColor color = (HslColor) v;
                return color.hue;
            } default: {
                HslColor color = (HslColor) v;
                return color.lightness;
            }
        }
    }
}
