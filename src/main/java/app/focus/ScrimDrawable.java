/*
 * Drawable that paints a corner scrim: a horizontal gradient of the given colour is masked by a
 * vertical opaque-black alpha gradient, so the scrim is solid near the top-left corner (top-right
 * when mirrored) and fades out toward the right and downward. VodPauseOverlay.updateLayout sets
 * width, height and mirrored and rebuilds the gradient shader. Drawing is handed to a MaskedDrawer
 * with both paints. Below API 28 a pre-rendered 256x256 bitmap is used and bitmapPaint is a
 * separate Paint; on newer versions both fields hold the same Paint.
 */
package app.focus;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.os.Build;

import app.dispatch2.MaskedDrawer;

public final class ScrimDrawable extends Drawable {

    public final int color;
    public final Paint gradientPaint;
    public final Paint bitmapPaint;
    public final MaskedDrawer deferredScrim;
    /**
     * Size in px of the scrim area, passed to the drawer as the rectangle to paint.
     */
    public int width;
    public int height;
    public boolean mirrored;

    public ScrimDrawable(int color) {
        // Flags 5 are anti-alias plus dither.
        Paint gradientPaint = new Paint(5);
        this.gradientPaint = gradientPaint;
        deferredScrim = new MaskedDrawer(new app.dispatch.RunnableDispatcher(this, 27));
        this.color = color;
        Paint bitmapPaint = gradientPaint;
        // Before API 28 the composed gradient is pre-rendered into a bitmap.
        if (Build.VERSION.SDK_INT < 28) {
            // The bitmap uses the same DST_IN composition as updateLayout, at a fixed 256 px
            // square that updateLayout later stretches with a matrix.
            Bitmap bitmap = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
            Paint pixelPaint = new Paint(4);
            Shader.TileMode clamp = Shader.TileMode.CLAMP;
            pixelPaint.setShader(new ComposeShader(
                    new LinearGradient(0.0f, 0.0f, 256.0f, 0.0f, buildGradient(color), null, clamp),
                    new LinearGradient(0.0f, 0.0f, 0.0f, 256.0f, buildGradient(-16777216), null, clamp),
                    PorterDuff.Mode.DST_IN));
            new Canvas(bitmap).drawRect(0.0f, 0.0f, 256.0f, 256.0f, pixelPaint);
            bitmapPaint = new Paint(6);
            bitmapPaint.setShader(new BitmapShader(bitmap, clamp, clamp));
        }
        this.bitmapPaint = bitmapPaint;
    }

    // 33 colour stops whose alpha fades out with a smootherstep curve over the last 52% of the ramp.
    public static int[] buildGradient(int i) {
        int[] gradient = new int[33];
        for (int i2 = 0; i2 < 33; i2++) {
            // Example: stops 0 to 15 have f below 0.48 and keep full alpha. Stop 24 gives f 0.75,
            // fStep about 0.52 and a smootherstep value of about 0.54, so its alpha is about 46%
            // of the colour's. Stop 32 reaches alpha 0. The RGB bits of i are kept unchanged.
            float f = i2 / 32.0f;
            float fStep = Math.max(0.0f, Math.min(1.0f, (f - 0.48f) / 0.52f));
            gradient[i2] = Math.round((1.0f - ((6.0f * fStep - 15.0f) * fStep + 10.0f) * (fStep * fStep * fStep)) * Color.alpha(i)) << 24 | (i & 16777215);
        }
        return gradient;
    }

    @Override
    public final void draw(Canvas canvas) {
        int save = canvas.save();
        // Mirroring moves the origin to the right edge and flips x, so the solid corner sits on
        // the right in RTL layouts.
        if (mirrored) {
            canvas.translate(getBounds().width(), 0.0f);
            canvas.scale(-1.0f, 1.0f);
        }
        float width = this.width;
        float height = this.height;
        Paint paint = this.gradientPaint;
        Paint bitmapPaint = this.bitmapPaint;
        this.deferredScrim.draw(canvas, 0.0f, 0.0f, width, height, paint, bitmapPaint);
        canvas.restoreToCount(save);
    }

    @Override
    public final int getOpacity() {
        // -3 is PixelFormat.TRANSLUCENT.
        return -3;
    }

    @Override
    public final void setAlpha(int i) {
        // When both fields hold the same Paint, the value is simply set twice.
        this.gradientPaint.setAlpha(i);
        this.bitmapPaint.setAlpha(i);
        this.invalidateSelf();
    }

    @Override
    public final void setColorFilter(ColorFilter colorFilter) {
        this.gradientPaint.setColorFilter(colorFilter);
        this.bitmapPaint.setColorFilter(colorFilter);
        this.invalidateSelf();
    }
}
