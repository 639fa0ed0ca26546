/*
 * Glide bitmap transformation that scales an image to cover the target size while keeping its top
 * edge. It trims evenly from the left and right, and vertically only from the bottom.
 */
package app.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/** Crop to fill while keeping focus on the top part of the image. */
public final class TopCropTransformation extends BitmapTransformation {

    public static final byte[] ID_BYTES =
            ("com.albevo.wave_iptv.utils.TopCropTransformation.v2")
                    .getBytes(StandardCharsets.UTF_8);

    public static final Paint PAINT = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);

    /**
     * All instances are equal and share one fixed hash, matching the single ID_BYTES disk cache
     * key, so Glide can reuse results across instances.
     */
    @Override public boolean equals(Object o) { return o instanceof TopCropTransformation; }
    @Override public int hashCode() { return -1126336687; }
    @Override public void updateDiskCacheKey(MessageDigest md) { md.update(ID_BYTES); }

    @Override
    public Bitmap transform(BitmapPool pool, Bitmap input,
                            int outWidth, int outHeight) {
        // A target or source size of 0 or less returns the input unchanged.
        if (outWidth <= 0 || outHeight <= 0) return input;

        final int srcW = input.getWidth();
        final int srcH = input.getHeight();
        if (srcW <= 0 || srcH <= 0) return input;

        // The larger of the two ratios makes the image cover both sides. For example, 200x100 into
        // 100x100 gives scale 1.0, a scaled width of 200 and dx 50, so the middle 100 columns are
        // kept. No vertical translation is applied, so the top is kept.
        final float scale = Math.max(outWidth / (float) srcW, outHeight / (float) srcH);
        final float scaledW = srcW * scale;
        float dx = (scaledW - outWidth) / 2f;
        if (dx < 0) dx = 0;

        Bitmap.Config cfg = input.getConfig();
        // A Canvas cannot draw into a HARDWARE bitmap, so a null or HARDWARE config falls back to
        // ARGB_8888.
        if (cfg == null || cfg == Bitmap.Config.HARDWARE) cfg = Bitmap.Config.ARGB_8888;

        Bitmap out = pool.get(outWidth, outHeight, cfg);
        out.setHasAlpha(input.hasAlpha());

        Canvas canvas = new Canvas(out);
        Matrix m = new Matrix();
        m.setScale(scale, scale);
        m.postTranslate(-dx, 0f);
        canvas.drawBitmap(input, m, PAINT);
        return out;
    }
}
