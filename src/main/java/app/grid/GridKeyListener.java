/*
 * Key handling for the overlay, with one of three behaviors chosen by mode; only key-down events
 * are examined, so key-up and null events are never consumed. Mode 0 routes arrow keys to
 * restoreFocus and reports whether it succeeded. Mode 1 closes the overlay on Back, sends down and
 * right to the first grid item, and swallows up and left. Any other mode closes on Back and
 * consumes every arrow key after restoring focus.
 */
package app.grid;

import android.view.KeyEvent;
import android.view.View;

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
                if (event == null || event.getAction() != KeyEvent.ACTION_DOWN) {
                    break;
                }
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                    case KeyEvent.KEYCODE_DPAD_UP:
                    case KeyEvent.KEYCODE_DPAD_DOWN: {
                        // Arrow presses are left unconsumed when no focus could be restored.
                        handled = this.host.restoreFocus();
                        break;
                    }
                }
                break;
            }
            case 1: {
                if (event == null || event.getAction() != KeyEvent.ACTION_DOWN) {
                    break;
                }
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    this.host.hide();
                    handled = true;
                    break;
                }
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        this.host.focusItem(0);
                        handled = true;
                        break;
                    case KeyEvent.KEYCODE_DPAD_UP:
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        // Up and left are consumed with no action, so the default focus search
                        // never runs for them here.
                        handled = true;
                        break;
                }
                break;
            }
            default: {
                if (event == null || event.getAction() != KeyEvent.ACTION_DOWN) {
                    return false;
                }
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    this.host.hide();
                    return true;
                }
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                    case KeyEvent.KEYCODE_DPAD_UP:
                    case KeyEvent.KEYCODE_DPAD_DOWN: {
                        // The result is ignored: the arrow key counts as handled even if nothing
                        // took focus.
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
