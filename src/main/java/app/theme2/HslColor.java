package app.theme2;

public final class HslColor {
    public final Object item;
    public final float hue;
    public final float lightness;

    /**
     * hsl holds hue (degrees), saturation and lightness in that order. Hue 345 is stored as -15,
     * and saturation 0.05 forces hue 360.
     */
    public HslColor(Object item, float[] hsl, boolean neutral) {
        this.item = item;
        // Neutral and near-grey colours sort after the spectrum.
        if (neutral || hsl[1] <= 0.1f) {
            this.hue = 360f;
            this.lightness = hsl[2];
        } else {
            // Hues from 330 upward wrap below zero so the reds stay together.
            float hue = hsl[0];
            if (hue >= 330f) hue -= 360f;
            this.hue = hue;
            this.lightness = hsl[2];
        }
    }
}
