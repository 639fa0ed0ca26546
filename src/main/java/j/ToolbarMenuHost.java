package j;

import android.view.Window;

import androidx.appcompat.widget.DecorToolbar;

/** A toolbar-backed action bar as its menu callback sees it: toolbar the toolbar, windowCallback the window callback. */
public final class ToolbarMenuHost {
    public final DecorToolbar toolbar;
    public final Window.Callback windowCallback;

    public ToolbarMenuHost(DecorToolbar toolbar, Window.Callback windowCallback) {
        this.toolbar = toolbar;
        this.windowCallback = windowCallback;
    }
}
