package ui.shadow;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import app.color.ColorMath;

/** Holds the paths, paints and colors used to draw shadows. */
public final class ShadowPainter {

  /**
   * Each color array holds one entry per stop in the stops array above it; keep the lengths equal.
   * The radial stops start with two stops at 0.
   */
  public static final float[] STOPS = {0f, 0.5f, 1f};
  public static final int[] COLORS = new int[3];
  public static final float[] RADIAL_STOPS = {0f, 0f, 0.5f, 1f};
  public static final int[] RADIAL_COLORS = new int[4];

  public final Path outlinePath = new Path();
  public final Paint clearPaint = new Paint();
  public final Paint shadowPaint = new Paint();
  public final Paint fillPaint;
  public final Paint copyPaint;

  public int baseMidBits;
  public int baseLowBits;
  public int edgeFreeDepth;

  public ShadowPainter() {
    // Runs before the other paints are built; it only touches shadowPaint, which is already set up
    // by its field initializer.
    setBaseColor(0xFF000000);
    clearPaint.setColor(Color.TRANSPARENT);
    fillPaint = new Paint(Paint.DITHER_FLAG);
    fillPaint.setStyle(Paint.Style.FILL);
    // Copied after the style is set, so copyPaint also fills and dithers.
    copyPaint = new Paint(fillPaint);
  }

  /** Derives the three shadow colors from the given color and applies the first to the shadow paint. */
  public final void setBaseColor(int color) {
    // The three colors differ only in alpha: 68, 20 and 0.
    baseMidBits = ColorMath.withAlpha(color, 68);
    baseLowBits = ColorMath.withAlpha(color, 20);
    edgeFreeDepth = ColorMath.withAlpha(color, 0);
    shadowPaint.setColor(baseMidBits);
  }

}
