/*
 * Holds the parts of one row: the RemoteAction it belongs to, its title TextView, and a map from
 * RemoteKey to view that starts empty and is not filled here.
 */
package app.epg3;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.remote.RemoteAction;
import app.remote.RemoteKey;

import java.util.EnumMap;

public final class RowHolder {
    public final RemoteAction owner;
    public final TextView titleView;
    public final EnumMap<RemoteKey, View> viewsByKind = new EnumMap<>(RemoteKey.class);

    public RowHolder(RemoteAction remoteAction, TextView textView, LinearLayout viewGroup) {
        this.owner = remoteAction;
        this.titleView = textView;
    }
}
