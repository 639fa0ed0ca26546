package app.input;

import android.view.KeyEvent;
import android.view.View;

/**
 * Handles a key event for a view; returns true when the key was consumed.
 */
public interface KeyHandler {
    boolean dispatchKey(View view, KeyEvent event);
}
