/*
 * Holds one menu row's key, its label view and a per-action map of text views that starts empty;
 * the layout argument is not kept.
 */
package app.epg3;

import android.widget.LinearLayout;
import android.widget.TextView;

import app.remote.KeyId;
import app.remote.VodAction;

import java.util.EnumMap;

public final class MenuRowHolder {
    public final KeyId model;

    public final TextView label;

    public final EnumMap<VodAction, TextView> viewsByType = new EnumMap<>(VodAction.class);

    public MenuRowHolder(KeyId key, TextView label, LinearLayout layout) {
        this.model = key;
        this.label = label;
    }
}
