/*
 * Immutable record of one settings section: its id, title, position, row view, indicator view, and
 * the container whose focusable descendants FocusScrollTask treats as the section's rows.
 */
package app.settings.panel;

import android.view.View;
import android.view.ViewGroup;

/**
 * One settings section with its row views.
 */
public final class SettingsEntry {
    public final int id;
    public final CharSequence title;
    public final int position;
    public final View rowView;
    public final ViewGroup rowContainer;
    public final View indicatorView;

    public SettingsEntry(int id, CharSequence title, int position, View rowView, ViewGroup rowContainer, View indicatorView) {
        this.id = id;
        this.title = title;
        this.position = position;
        this.rowView = rowView;
        this.rowContainer = rowContainer;
        this.indicatorView = indicatorView;
    }
}
