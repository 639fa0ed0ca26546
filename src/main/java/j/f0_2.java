package j;

import android.view.Window;

import androidx.appcompat.widget.DecorToolbar;

/** A toolbar-backed action bar as its menu callback sees it: a the toolbar, b the window callback. */
public final class f0_2 {
    public final DecorToolbar a;
    public final Window.Callback b;

    public f0_2(DecorToolbar toolbar, Window.Callback windowCallback) {
        this.a = toolbar;
        this.b = windowCallback;
    }
}
