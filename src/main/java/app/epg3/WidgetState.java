/*
 * Holds a stamp, an enabled flag, a text input and a switch in final fields, so the four travel
 * together as one value.
 */
package app.epg3;

import android.widget.EditText;

import androidx.appcompat.widget.SwitchCompat;

public final class WidgetState {
    public final long stamp;
    public final boolean enabled;
    public final EditText input;
    public final SwitchCompat switchView;

    public WidgetState(long stamp, boolean enabled, EditText input, SwitchCompat switchView) {
        this.stamp = stamp;
        this.enabled = enabled;
        this.input = input;
        this.switchView = switchView;
    }
}
