package com.albevo.wave_iptv.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.albevo.wavetvplayer.R;

/**
 * Laid over the preview player: paints the theme's background colour outside a rounded rectangle
 * the size of the view, so the video underneath shows with rounded corners.
 */
public final class PreviewRoundedCornerMaskView extends View {
    public final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Path maskPath = new Path();
    public final RectF bounds = new RectF();
    public final float cornerRadius;

    public PreviewRoundedCornerMaskView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.cornerRadius = getResources().getDimension(R.dimen.preview_rounded_corner_radius);
        this.maskPaint.setStyle(Paint.Style.FILL);
        this.maskPaint.setColor(resolveBackgroundColor(context));
    }

    /**
     * The theme's background colour, or black when the theme has none.
     */
    public static int resolveBackgroundColor(Context context) {
        TypedValue value = new TypedValue();
        if (context.getTheme().resolveAttribute(android.R.attr.colorBackground, value, true)) {
            if (value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
                return value.data;
            }
            if (value.resourceId != 0) {
                return context.getColor(value.resourceId);
            }
        }
        return Color.BLACK;
    }

    /**
     * Re-reads the colour from the current theme (it may have changed since the view was made)
     * and redraws.
     */
    public final void updateColorFromTheme() {
        this.maskPaint.setColor(resolveBackgroundColor(getContext()));
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The whole view minus the rounded rectangle inside it: only the four corners are painted.
        this.bounds.set(0.0f, 0.0f, w, h);
        this.maskPath.reset();
        this.maskPath.setFillType(Path.FillType.EVEN_ODD);
        this.maskPath.addRect(this.bounds, Path.Direction.CW);
        this.maskPath.addRoundRect(this.bounds, this.cornerRadius, this.cornerRadius, Path.Direction.CW);
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(this.maskPath, this.maskPaint);
    }
}
