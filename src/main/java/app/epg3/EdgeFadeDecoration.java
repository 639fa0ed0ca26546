/*
 * Paints a colour fade over the left and right edges of a RecyclerView, drawn over the items. Each
 * side is faded only while the list can still scroll in that direction. The two LinearGradients
 * are cached in fields and rebuilt only when the view width or the clamped fade width changes. One
 * shared Paint takes the matching shader for each edge, and the drawing goes through a separate
 * MaskedDrawer per edge.
 */
package app.epg3;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;

import androidx.recyclerview.widget.RecyclerView;

import app.dispatch2.MaskedDrawer;

import java.lang.ref.WeakReference;

public final class EdgeFadeDecoration extends androidx.recyclerview.widget.RecyclerView.ItemDecoration {
   public final int fadeLength;
   public final int fadeColor;
   public final int fadeColorTransparent;
   /**
    * Flag 1 is Paint.ANTI_ALIAS_FLAG. The same Paint is reused for both edges, which is why
    * drawEdge swaps its shader in and out.
    */
   public final Paint fadePaint = new Paint(1);
   public LinearGradient startGradient;
   public LinearGradient endGradient;
   public final MaskedDrawer startEdge = new MaskedDrawer(new DispatchRunnable(this, 11));
   public final MaskedDrawer endEdge = new MaskedDrawer(new DispatchRunnable(this, 11));
   /**
    * Holds the last drawn view weakly, so the decoration does not keep a detached RecyclerView
    * alive.
    */
   public WeakReference viewRef = new WeakReference<>(null);
   /**
    * Starting at -1 means the first real draw never matches, so the gradients are built on that
    * draw.
    */
   public int lastWidth = -1;
   public int lastFadeWidth = -1;

   public EdgeFadeDecoration(int fadeLength, int fadeColor) {
      super();
      // The fade is kept at least 1 px long, so a zero or negative length still yields a valid
      // gradient.
      this.fadeLength = Math.max(1, fadeLength);
      this.fadeColor = fadeColor;
      // The mask clears the alpha byte and keeps RGB. For example, 0xFF202020 becomes 0x00202020,
      // so each fade ends in the same hue at full transparency.
      this.fadeColorTransparent = fadeColor & 16777215;
   }

   @Override
   public final void onDrawOver(Canvas canvas, RecyclerView view, RecyclerView.State state) {
      int width = view.getWidth();
      int height = view.getHeight();
      // A view that has not been laid out has no area to paint, and gradients built for width 0
      // would be empty.
      if (width <= 0 || height <= 0) {
         return;
      }

      if (viewRef.get() != view) {
         viewRef = new WeakReference<>(view);
      }

      // The fade is capped at a third of the width and never drops below 1. With width 300 and
      // fadeLength 150, maxFade is 100 and the fade is 100. With width 2, width/3 is 0, so it
      // becomes 1.
      int maxFade = Math.max(1, width / 3);
      int fadeWidth = Math.min(fadeLength, maxFade);
      // Rebuild the gradients only when the size changed
      if (startGradient == null || endGradient == null || lastWidth != width || lastFadeWidth != fadeWidth) {
         lastWidth = width;
         lastFadeWidth = fadeWidth;
         Shader.TileMode mode = Shader.TileMode.CLAMP;
         startGradient = new LinearGradient(0.0F, 0.0F, fadeWidth, 0.0F, fadeColor, fadeColorTransparent, mode);
         // The end gradient runs the other way, from transparent at width - fadeWidth to opaque at
         // the right edge.
         endGradient = new LinearGradient(width - fadeWidth, 0.0F, width, 0.0F, fadeColorTransparent, fadeColor, mode);
      }

      // canScrollHorizontally(-1) is true while content remains off-screen to the left. A list
      // scrolled fully to the start therefore shows no left fade.
      if (view.canScrollHorizontally(-1)) {
         this.drawEdge(canvas, 0, fadeWidth, height, true);
      }

      if (view.canScrollHorizontally(1)) {
         this.drawEdge(canvas, width - fadeWidth, width, height, false);
      }
   }

   public final void drawEdge(Canvas canvas, int left, int right, int bottom, boolean start) {
      Shader gradient;
      if (start) {
         gradient = startGradient;
      } else {
         gradient = endGradient;
      }

      Paint paint = fadePaint;
      paint.setShader(gradient);
      MaskedDrawer drawer;
      if (start) {
         drawer = startEdge;
      } else {
         drawer = endEdge;
      }

      drawer.draw(canvas, left, 0, right, bottom, paint, paint);
      // The shader is removed after each edge so the shared Paint does not keep the last gradient.
      paint.setShader(null);
   }
}
