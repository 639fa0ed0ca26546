package app.epg3;

import android.view.View;

/**
 * Posted by SettingsFocusListener (kind 13) when focus jumped from the settings content into the open
 * drawer: the content view takes focus back, then the listener's contentFocusPending flag, set before
 * posting so that this focus change is ignored, is cleared.
 */
public final class DelayedFocusTask implements Runnable {
    public final SettingsFocusListener listener;
    public final View view;
    public final int kind;

    public DelayedFocusTask(SettingsFocusListener listener, View view, int kind) {
        this.listener = listener;
        this.view = view;
        this.kind = kind;
    }

    @Override
    public final void run() {
        view.requestFocus();
        listener.activity.contentFocusPending = false;
    }
}
