/*
 * Immutable holder that pairs a list index and its label text with the title and subtitle views
 * that show them.
 */
package app.ui2;

import android.widget.TextView;

public final class ItemLabel {
    public final int index;
    public final String label;
    public final TextView titleView;
    public final TextView subtitleView;

    public ItemLabel(int index, String label, TextView titleView, TextView subtitleView) {
        this.index = index;
        this.label = label;
        this.titleView = titleView;
        this.subtitleView = subtitleView;
    }
}
