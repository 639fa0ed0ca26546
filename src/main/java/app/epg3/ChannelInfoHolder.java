/*
 * Holds a RemoteAction with its label view and an initially empty EnumMap from ColorButton to
 * TextView; the LinearLayout argument is not stored.
 */
package app.epg3;

import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.EnumMap;

import app.remote.ColorButton;
import app.remote.RemoteAction;

public final class ChannelInfoHolder {
    public final RemoteAction channel;
    public final TextView label;
    public final EnumMap<ColorButton, TextView> mapByType = new EnumMap<>(ColorButton.class);

    public ChannelInfoHolder(RemoteAction channel, TextView label, LinearLayout layout) {
        this.channel = channel;
        this.label = label;
    }

}
