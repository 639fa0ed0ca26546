package com.google.android.material.datepicker;

import android.content.Context;

import androidx.recyclerview.widget.LinearSmoothScroller;

/**
 * Smooth scroller shared by several call sites; kind is the call site. Kind 1 is the channel
 * list's key navigation (ChannelKeyNavigator). What that kind changes against the plain
 * LinearSmoothScroller can't be told from its caller, so it scrolls as LinearSmoothScroller does.
 */
public final class ListSmoothScroller extends LinearSmoothScroller {
    public final int kind;

    public ListSmoothScroller(Context context, int kind) {
        super(context);
        this.kind = kind;
    }
}
