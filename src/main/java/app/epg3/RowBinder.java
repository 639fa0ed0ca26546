/*
 * Groups an EpgAction helper and a label with an EnumMap that starts empty and holds at most one
 * LinearLayout per ColorButton constant.
 */
package app.epg3;

import android.widget.LinearLayout;
import android.widget.TextView;

import app.remote.ColorButton;
import app.remote.EpgAction;

import java.util.EnumMap;

public final class RowBinder {
    public final EpgAction helper;
    public final TextView label;
    public final EnumMap<ColorButton, LinearLayout> cache =
            new EnumMap<>(ColorButton.class);

    public RowBinder(EpgAction helper, TextView label, LinearLayout hint) {
        this.helper = helper;
        this.label = label;
    }
}
