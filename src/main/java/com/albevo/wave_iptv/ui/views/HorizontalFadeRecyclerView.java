package com.albevo.wave_iptv.ui.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A RecyclerView with the fading edges of EdgeFadeRecyclerView.
 */
public class HorizontalFadeRecyclerView extends EdgeFadeRecyclerView {
    
    public HorizontalFadeRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }
}
