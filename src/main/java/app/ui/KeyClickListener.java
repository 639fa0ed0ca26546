/*
 * Turns a key press on a list row into a click on that row: a DPAD center or Enter key-down calls
 * performItemClick on the enclosing ListView with the stored position. Both mode branches run the
 * same steps.
 */
package app.ui;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

public final class KeyClickListener implements View.OnKeyListener {

    public final ViewGroup group;
    public final int pos;
    public final int mode;

    public KeyClickListener(BaseAdapter adapter, ViewGroup group, int itemIndex, int mode) {
        this.mode = mode;
        this.group = group;
        this.pos = itemIndex;
    }

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        boolean handled = false;
        switch (this.mode) {
            case 0:
                // Any action other than ACTION_DOWN, such as the matching key-up, returns false so
                // other handlers still see it.
                if (keyEvent.getAction() != KeyEvent.ACTION_DOWN) {
                    return false;
                }
                // DPAD_CENTER or ENTER acts as an item click
                if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
                    ViewGroup viewGroup = this.group;
                    // The key is reported as handled even when the parent is not a ListView and no
                    // click is performed; the position is passed as both the position and the row
                    // id.
                    if (viewGroup instanceof ListView) {
                        ((ListView) viewGroup).performItemClick(view, this.pos, this.pos);
                    }
                    handled = true;
                }
                return handled;
            default:
                if (keyEvent.getAction() != KeyEvent.ACTION_DOWN) {
                    return false;
                }
                if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
                    ViewGroup viewGroup2 = this.group;
                    if (viewGroup2 instanceof ListView) {
                        ((ListView) viewGroup2).performItemClick(view, this.pos, this.pos);
                    }
                    handled = true;
                }
                return handled;
        }
    }
}
