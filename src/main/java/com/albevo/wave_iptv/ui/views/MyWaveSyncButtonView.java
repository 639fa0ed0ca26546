/*
 * Tracks whether this view is visible through all its ancestors and runs one listener when it is
 * set and whenever that visibility flips, so the listener can poll isVisibleToUser.
 */
package com.albevo.wave_iptv.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class MyWaveSyncButtonView extends FrameLayout {
    public boolean isVisibleAggregated;
    @Nullable public Runnable visibilityListener;

    public MyWaveSyncButtonView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVisibilityListener(@Nullable Runnable listener) {
        visibilityListener = listener;
        if (listener != null) {
            listener.run();
        }
    }

    public final boolean isVisibleToUser() {
        // True only when the aggregated flag is set, the view is attached, and it and its
        // ancestors are shown.
        return isVisibleAggregated && isAttachedToWindow() && isShown();
    }

    @Override
    public final void onVisibilityAggregated(boolean isVisible) {
        super.onVisibilityAggregated(isVisible);
        if (isVisibleAggregated != isVisible) {
            isVisibleAggregated = isVisible;
            if (visibilityListener != null) {
                visibilityListener.run();
            }
        }
    }
}
