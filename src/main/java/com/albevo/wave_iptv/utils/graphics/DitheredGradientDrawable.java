/*
 * Wraps a GradientDrawable and, when the gradient qualifies, draws a bitmap obtained from
 * DitheredGradientCache instead of letting the delegate paint itself. Most Drawable calls are
 * forwarded to the delegate. Calls that change what would be drawn go through changed(), which
 * bumps a generation counter and invalidates. The delegate's own invalidations arrive through
 * invalidateDrawable, because this object is installed as its callback in the constructor and
 * again in mutate. draw passes the current generation and this drawable to the cache and falls
 * back to the delegate when the gradient is not eligible or no bitmap is returned.
 */
package com.albevo.wave_iptv.utils.graphics;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Outline;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.AttributeSet;

import androidx.annotation.Keep;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import gradient.DrawableCopySupplier;
import gradient.DitheredGradientCache;
import gradient.GradientColors;
import gradient.GradientStateWrapper;
import gradient.GradientXmlParser;

@Keep
public final class DitheredGradientDrawable extends Drawable implements Drawable.Callback {
  /**
   * Taken from inflate or from the theme in applyTheme, and handed to GradientStateWrapper when a
   * constant state is built.
   */
  private Resources resources;
  private GradientDrawable delegate;
  /**
   * Color stops read by GradientXmlParser during inflate. They are null for drawables made by wrap
   * or by the no-argument constructor, which turns off theme re-application unless the delegate
   * itself can apply a theme.
   */
  private GradientColors colorStops;
  /**
   * Incremented by changed() on every state change. draw reads it once and passes it to
   * DitheredGradientCache.getBitmap along with this drawable.
   */
  private long generation;
  /**
   * Ensures mutate replaces the delegate at most once per instance.
   */
  private boolean mutated;

  public DitheredGradientDrawable() {
    this(new GradientDrawable());
  }

  private DitheredGradientDrawable(GradientDrawable delegate) {
    this.delegate = delegate;
    // Routes the delegate's invalidate and schedule calls back through this wrapper, so those
    // changes also bump the generation.
    delegate.setCallback(this);
  }

  private DitheredGradientDrawable(GradientDrawable drawable, GradientColors colorStops, Resources resources) {
    this(drawable);
    this.colorStops = colorStops;
    this.resources = resources;
  }

  public DitheredGradientDrawable(GradientDrawable drawable, GradientColors colorStops, Resources resources, int flags) {
    this(drawable, colorStops, resources);
  }

  private void changed() {
    ++this.generation;
    this.invalidateSelf();
  }

  /**
   * Static, so it clears the cache for every instance, not only this one.
   */
  public static void releaseRasterCache() {
    DitheredGradientCache.clearCache();
  }

  public static Drawable wrap(GradientDrawable drawable) {
    return new DitheredGradientDrawable(drawable);
  }

  @Override
  public void applyTheme(Resources.Theme theme) {
    // Mutating first keeps the theme from changing constant state shared with other drawables
    // built from the same resource.
    this.mutate();
    this.delegate.applyTheme(theme);
    Resources resources = theme.getResources();
    this.resources = resources;
    GradientColors colorStops = this.colorStops;
    if (colorStops != null) {
      // Re-applies the parsed stops with the new theme's resources after the delegate has applied
      // its own themed attributes.
      colorStops.applyColors(this.delegate, resources, theme);
    }

    this.changed();
  }

  @Override
  public boolean canApplyTheme() {
    // Reports themeable whenever stops were parsed, even if the delegate alone would not be.
    return this.colorStops != null || this.delegate.canApplyTheme();
  }

  @Override
  public void draw(Canvas canvas) {
    GradientDrawable delegate = this.delegate;
    long generation = this.generation;
    Object lock = DitheredGradientCache.lock;
    Rect bounds = delegate.getBounds();
    // Width and height come from the delegate's bounds, which onBoundsChange keeps equal to this
    // drawable's bounds.
    int width = bounds.width();
    int height = bounds.height();
    int[] colors = delegate.getColors();
    // Only multi-color gradients of bounded size without a color filter are rasterized.
    if (width > 0 && height > 0 && (long) width * height <= 2073600L && colors != null && colors.length >= 2) {
      boolean hasTranslucentColor = false;
      // The bitmap path is taken only after finding a color that differs from the first. If every
      // stop is the same color, the loop ends and the delegate draws.
      for (int color : colors) {
        if (color != colors[0]) {
          // A color filter set through setColorFilter sends drawing back to the delegate.
          if (delegate.getColorFilter() != null) {
            break;
          }
          DrawableCopySupplier supplier = new DrawableCopySupplier(delegate, width, height);
          // One stop with alpha below 255 is enough to flag the whole gradient as translucent for
          // the cache.
          for (int other : colors) {
            if (Color.alpha(other) != 255) {
              hasTranslucentColor = true;
              break;
            }
          }
          Bitmap bitmap = DitheredGradientCache.getBitmap(width, height, this, generation, supplier, hasTranslucentColor);
          // A null bitmap from the cache also falls back to the delegate.
          if (bitmap == null) {
            break;
          }
          // The bitmap is the size of the bounds, so it is drawn at their top-left corner.
          canvas.drawBitmap(bitmap, bounds.left, bounds.top, DitheredGradientCache.sharedPaint);
          return;
        }
      }
    }

    this.delegate.draw(canvas);
  }

  @Override
  public int getAlpha() {
    return this.delegate.getAlpha();
  }

  @Override
  public int getChangingConfigurations() {
    // Combines this wrapper's flags, the delegate's flags and the flags recorded with the color
    // stops.
    int configs = super.getChangingConfigurations();
    configs |= this.delegate.getChangingConfigurations();
    GradientColors colorStops = this.colorStops;
    int result = configs;
    if (colorStops != null) {
      result = configs | colorStops.changingConfigs;
    }

    return result;
  }

  @Override
  public ColorFilter getColorFilter() {
    return this.delegate.getColorFilter();
  }

  @Override
  public ConstantState getConstantState() {
    ConstantState constantState = this.delegate.getConstantState();
    // Without a delegate state there is nothing to rebuild from, so none is offered.
    if (constantState == null) {
      return null;
    }

    return new GradientStateWrapper(constantState, this.getChangingConfigurations(), this.colorStops, this.resources);
  }

  public Drawable getDelegate() {
    return this.delegate;
  }

  @Override
  public void getHotspotBounds(Rect rect) {
    this.delegate.getHotspotBounds(rect);
  }

  @Override
  public int getIntrinsicHeight() {
    return this.delegate.getIntrinsicHeight();
  }

  @Override
  public int getIntrinsicWidth() {
    return this.delegate.getIntrinsicWidth();
  }

  @Override
  public int getMinimumHeight() {
    return this.delegate.getMinimumHeight();
  }

  @Override
  public int getMinimumWidth() {
    return this.delegate.getMinimumWidth();
  }

  @Override
  public int getOpacity() {
    return this.delegate.getOpacity();
  }

  @Override
  public void getOutline(Outline outline) {
    this.delegate.getOutline(outline);
  }

  @Override
  public boolean getPadding(Rect rect) {
    return this.delegate.getPadding(rect);
  }

  @Override
  public boolean hasFocusStateSpecified() {
    // Drawable.hasFocusStateSpecified exists only from API 31, so older releases report false
    // without calling it.
    return Build.VERSION.SDK_INT >= 31 && this.delegate.hasFocusStateSpecified();
  }

  @Override
  public void inflate(Resources resources, XmlPullParser parser, AttributeSet attrs) throws XmlPullParserException, IOException {
    this.inflate(resources, parser, attrs, null);
  }

  @Override
  public void inflate(Resources resources, XmlPullParser parser, AttributeSet attrs, Resources.Theme theme) throws XmlPullParserException, IOException {
    // The delegate inflates through GradientXmlParser. Its gradient field is read only after the
    // inflate has run.
    GradientXmlParser xmlParser = new GradientXmlParser(resources, parser, attrs);
    this.delegate.inflate(resources, xmlParser, attrs, theme);
    this.resources = resources;
    GradientColors colorStops = xmlParser.gradient;
    this.colorStops = colorStops;
    if (colorStops != null && theme != null) {
      colorStops.applyColors(this.delegate, resources, theme);
    }

    // Syncs this wrapper's visible flag with the delegate's state after inflation.
    this.setVisible(this.delegate.isVisible(), false);
    this.changed();
  }

  @Override
  public void invalidateDrawable(Drawable drawable) {
    // Any invalidation from the delegate counts as a change, so a later draw passes a new
    // generation.
    this.changed();
  }

  @Override
  public boolean isAutoMirrored() {
    return this.delegate.isAutoMirrored();
  }

  @Override
  public boolean isFilterBitmap() {
    return this.delegate.isFilterBitmap();
  }

  @Override
  public boolean isStateful() {
    return this.delegate.isStateful();
  }

  @Override
  public void jumpToCurrentState() {
    this.delegate.jumpToCurrentState();
  }

  @Override
  public Drawable mutate() {
    // super.mutate() returning this is the condition for mutating the delegate too. The callback
    // is set again on whatever instance the delegate's mutate returns.
    if (!this.mutated && super.mutate() == this) {
      this.delegate = (GradientDrawable) this.delegate.mutate();
      this.delegate.setCallback(this);
      this.mutated = true;
      this.changed();
    }

    return this;
  }

  @Override
  public void onBoundsChange(Rect bounds) {
    // The delegate must share these bounds because draw measures and positions the bitmap from the
    // delegate's bounds.
    this.delegate.setBounds(bounds);
    this.changed();
  }

  @Override
  public boolean onLayoutDirectionChanged(int layoutDirection) {
    // The generation is bumped only when the delegate reports that the value actually changed. The
    // level and state handlers below follow the same rule.
    boolean changed = this.delegate.setLayoutDirection(layoutDirection);
    if (changed) {
      this.changed();
    }

    return changed;
  }

  @Override
  public boolean onLevelChange(int level) {
    boolean changed = this.delegate.setLevel(level);
    if (changed) {
      this.changed();
    }

    return changed;
  }

  @Override
  public boolean onStateChange(int[] state) {
    boolean changed = this.delegate.setState(state);
    if (changed) {
      this.changed();
    }

    return changed;
  }

  @Override
  public void scheduleDrawable(Drawable drawable, Runnable runnable, long when) {
    // Forwards the delegate's scheduling requests to this drawable's own callback.
    this.scheduleSelf(runnable, when);
  }

  @Override
  public void setAlpha(int alpha) {
    this.delegate.setAlpha(alpha);
  }

  @Override
  public void setAutoMirrored(boolean mirrored) {
    this.delegate.setAutoMirrored(mirrored);
  }

  @Override
  public void setChangingConfigurations(int configs) {
    super.setChangingConfigurations(configs);
    this.delegate.setChangingConfigurations(configs);
    this.changed();
  }

  @Override
  public void setColorFilter(ColorFilter colorFilter) {
    this.delegate.setColorFilter(colorFilter);
  }

  @Override
  public void setDither(boolean dither) {
    this.delegate.setDither(dither);
  }

  @Override
  public void setFilterBitmap(boolean filter) {
    this.delegate.setFilterBitmap(filter);
  }

  @Override
  public void setHotspot(float x, float y) {
    this.delegate.setHotspot(x, y);
  }

  @Override
  public void setHotspotBounds(int left, int top, int right, int bottom) {
    this.delegate.setHotspotBounds(left, top, right, bottom);
  }

  @Override
  public void setTintList(ColorStateList tint) {
    this.delegate.setTintList(tint);
  }

  @Override
  public void setTintMode(PorterDuff.Mode tintMode) {
    this.delegate.setTintMode(tintMode);
  }

  @Override
  public boolean setVisible(boolean visible, boolean restart) {
    boolean changed = super.setVisible(visible, restart);
    changed |= this.delegate.setVisible(visible, restart);
    // Counts as a change when either this wrapper or the delegate changed visibility, but bumps
    // the generation only when becoming visible.
    if (changed && visible) {
      this.changed();
    }

    return changed;
  }

  @Override
  public void unscheduleDrawable(Drawable drawable, Runnable runnable) {
    this.unscheduleSelf(runnable);
  }
}
