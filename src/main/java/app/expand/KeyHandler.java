/*
 * Callback that receives key events and returns a boolean.
 */
package app.expand;

import android.view.KeyEvent;

public interface KeyHandler {
    boolean onKey(KeyEvent event);
}
