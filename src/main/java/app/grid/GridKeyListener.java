package app.grid;

import android.view.KeyEvent;
import android.view.View;

/**
 * Only ACTION_DOWN (0) events are handled. Key codes 19 to 22 are the D-pad directions and 4 is
 * back.
 */
public final class GridKeyListener implements View.OnKeyListener {

    public final int mode;

    public final app.grid.RowGridOverlay host;

    public GridKeyListener(app.grid.RowGridOverlay host, int mode) {
        this.mode = mode;
        this.host = host;
    }

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent event) {
        boolean handled = false;
        switch (this.mode) {
            case 0: {
                if (event == null || event.getAction() != 0) {
                    break;
                }
                switch (keyCode) {
                    case 21:
                    case 22:
                    case 19:
                    case 20: {
                        // Mode 0 consumes an arrow key only when focus was actually restored.
                        handled = this.host.restoreFocus();
                        break;
                    }
                }
                break;
            }
            case 1: {
                if (event == null || event.getAction() != 0) {
                    break;
                }
                if (keyCode == 4) {
                    this.host.hide();
                    handled = true;
                    break;
                }
                switch (keyCode) {
                    // Down or right moves into the grid at the first card. Up and left are
                    // consumed so focus stays put.
                    case 20:
                    case 22:
                        this.host.focusItem(0);
                        handled = true;
                        break;
                    case 19:
                    case 21:
                        handled = true;
                        break;
                }
                break;
            }
            default: {
                if (event == null || event.getAction() != 0) {
                    return false;
                }
                if (keyCode == 4) {
                    this.host.hide();
                    return true;
                }
                switch (keyCode) {
                    case 21:
                    case 22:
                    case 19:
                    case 20: {
                        // Unlike mode 0, arrows are consumed here whether or not restoreFocus
                        // succeeds.
                        this.host.restoreFocus();
                        handled = true;
                        break;
                    }
                }
                break;
            }
        }
        return handled;
    }
}
