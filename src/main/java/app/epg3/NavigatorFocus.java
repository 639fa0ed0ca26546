package app.epg3;

import android.view.View;

/** Decides where focus goes when the channel navigator panel is refreshed. */
public final class NavigatorFocus {
    /** 1 when the panel holds focus, so that focus is put back into it; 0 otherwise. */
    public final int resolveFocusTarget(View panel) {
        return panel != null && panel.hasFocus() ? 1 : 0;
    }
}
