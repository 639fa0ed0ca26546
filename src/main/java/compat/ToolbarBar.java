package compat;

import android.view.Window;

/** A toolbar action bar: menu item clicks go to the window callback it was given. */
public final class ToolbarBar {
    public final Window.Callback windowCallback;

    public ToolbarBar(Window.Callback windowCallback) {
        this.windowCallback = windowCallback;
    }
}
