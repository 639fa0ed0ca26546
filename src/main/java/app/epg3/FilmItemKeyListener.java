/*
 * Single-method callback for a key event on a view at a given list position.
 */
package app.epg3;

import android.view.KeyEvent;
import android.view.View;

public interface FilmItemKeyListener {
    boolean onKey(View v, int pos, int keyCode, KeyEvent ev);
}
