/*
 * Tracks whether this view is visible through all its ancestors and runs one listener when that
 * changes, when the listener is set, and on detach, so the listener can poll isVisibleToUser.
 */
package com.albevo.wave_iptv.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class MyWaveHeroTitleView extends FrameLayout {
    public boolean isVisibleAggregated;
    @Nullable public Runnable visibilityListener;

    public MyWaveHeroTitleView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVisibilityListener(@Nullable Runnable listener) {
        visibilityListener = listener;
        if (listener != null) {
            // Run at once so the caller picks up the current state without waiting for a change.
            listener.run();
        }
    }

    public final boolean isVisibleToUser() {
        return isVisibleAggregated && isAttachedToWindow() && isShown();
    }

    @Override
    public final void onVisibilityAggregated(boolean isVisible) {
        super.onVisibilityAggregated(isVisible);
        // Only real changes run the listener; repeated reports of the same visibility are ignored.
        if (isVisibleAggregated != isVisible) {
            isVisibleAggregated = isVisible;
            if (visibilityListener != null) {
                visibilityListener.run();
            }
        }
    }

    @Override
    public final void onDetachedFromWindow() {
        // Cleared before the listener runs so it sees the view as not visible.
        isVisibleAggregated = false;
        super.onDetachedFromWindow();
        if (visibilityListener != null) {
            visibilityListener.run();
        }
    }
}
