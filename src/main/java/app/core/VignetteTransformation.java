/*
 * Glide bitmap transformation that centre-crops the source into a width-by-height ARGB_8888 bitmap
 * and darkens its edges with a radial gradient. transform first settles the target size and gets a
 * software-readable source, then takes a bitmap from the pool or creates one. It draws the scaled
 * image and then a gradient rectangle over the whole area. updateDiskCacheKey gives every instance
 * the same cache identity.
 */
package app.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;

import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public final class VignetteTransformation extends BitmapTransformation {
    @Override
    public final void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update("vignette-software-dither-v2".getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public final Bitmap transform(BitmapPool bitmapPool, Bitmap bitmap, int outWidth, int outHeight) {
        Bitmap softwareBitmap;
        // A non-positive requested size falls back to the source's own dimension; Glide's negative
        // SIZE_ORIGINAL is one such case.
        int width = outWidth > 0 ? outWidth : bitmap.getWidth();
        int height = outHeight > 0 ? outHeight : bitmap.getHeight();
        // Only when the source itself has no area is it returned untouched.
        if (width <= 0 || height <= 0) {
            return bitmap;
        }
        // A software Canvas cannot read hardware bitmaps, so an ARGB_8888 copy is tried. If copy
        // returns null or throws IllegalStateException, the input is returned without a vignette.
        if (bitmap.getConfig() == Bitmap.Config.HARDWARE) {
            softwareBitmap = null;
            try {
                Bitmap copiedBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, false);
                if (copiedBitmap != null) {
                    softwareBitmap = copiedBitmap;
                }
            } catch (IllegalStateException unused) {
            }
            if (softwareBitmap == null) {
                return bitmap;
            }
        } else {
            softwareBitmap = bitmap;
        }
        Bitmap.Config config = Bitmap.Config.ARGB_8888;
        // Reuses a pooled bitmap of the exact size and config when one is available; otherwise
        // createBitmap allocates a new one.
        Bitmap reusableBitmap = bitmapPool.get(width, height, config);
        if (reusableBitmap == null) {
            reusableBitmap = Bitmap.createBitmap(width, height, config);
        }
        // Marks the result as possibly translucent, whatever a pooled bitmap had recorded before.
        reusableBitmap.setHasAlpha(true);
        Canvas canvas = new Canvas(reusableBitmap);
        // Flag 3 is ANTI_ALIAS_FLAG plus FILTER_BITMAP_FLAG, which smooths the scaled draw.
        Paint paint = new Paint(3);
        // The larger of the two ratios makes the image cover the target and overflow on one axis.
        // For example, a 200x100 source into 100x100 gives max(0.5, 1.0) = 1.0, so it is drawn at
        // 200x100.
        float max = Math.max((float) width / softwareBitmap.getWidth(), (float) height / softwareBitmap.getHeight());
        float fWidth = softwareBitmap.getWidth() * max;
        float fHeight = softwareBitmap.getHeight() * max;
        Matrix matrix = new Matrix();
        matrix.setScale(max, max);
        // Shifts by half the overflow on each axis to centre the image. With the numbers above, x
        // moves by (100-200)/2 = -50 and y by 0.
        matrix.postTranslate((width - fWidth) / 2.0f, (height - fHeight) / 2.0f);
        canvas.drawBitmap(softwareBitmap, matrix, paint);
        // Flag 5 is anti-alias plus DITHER_FLAG, which reduces banding in the gradient.
        Paint paint2 = new Paint(5);
        float centerX = width / 2.0f;
        float centerY = height / 2.0f;
        // The radius is half the diagonal, so it reaches the corners. The colour stays transparent
        // up to 60% of the radius, then ramps to #88000000 at the corners, and CLAMP holds that
        // colour beyond.
        paint2.setShader(new RadialGradient(centerX, centerY, (float) Math.hypot(centerX, centerY), new int[]{0, Color.parseColor("#88000000")}, new float[]{0.6f, 1.0f}, Shader.TileMode.CLAMP));
        canvas.drawRect(0.0f, 0.0f, width, height, paint2);
        return reusableBitmap;
    }
}
