package app.appbar;

import android.view.Menu;
import android.view.Window;

/** A toolbar action bar whose menu is rebuilt through its window callback. */
public interface ToolbarMenuHost {
    Window.Callback getWindowCallback();

    Menu obtainMenu();
}
