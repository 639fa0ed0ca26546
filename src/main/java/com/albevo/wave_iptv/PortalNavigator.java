package com.albevo.wave_iptv;

import androidx.recyclerview.widget.RecyclerView;

/** Key state of SerieDetailsActivity's edge wrap over its tracked rows. */
public final class PortalNavigator {
    public int lastKeyCode;
    public int lastDeviceId;
    public RecyclerView activeRecycler;
    public RecyclerView[] trackedRecyclers = new RecyclerView[0];
    /** The StalkerCallbackHandler the screen hands over; nothing reads it back. */
    public Object wrapCallbacks;
}
