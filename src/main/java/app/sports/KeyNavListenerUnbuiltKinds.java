// Kinds of KeyNavListener that nothing in this tree builds and that cannot compile here (classes that exist nowhere / private library members / another version of the screen); set apart as they are, out of the build.
package app.sports;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

public final class KeyNavListenerUnbuiltKinds implements View.OnKeyListener {
    public final int mode;
    public final Object owner;
    public final int position;

    public KeyNavListenerUnbuiltKinds(Object owner, int position, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.position = position;
    }

    @Override
    public final boolean onKey(View v, int keyCode, KeyEvent event) {
        switch (mode) {
            case 0: {
                FocusRow row = (FocusRow) owner;
                ViewGroup items = row.items;
                // Only key-down is handled here; key-up always returns false. This branch reads
                // event without a null check.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_DPAD_UP:
                            return row.aboveView.requestFocus();
                        case KeyEvent.KEYCODE_DPAD_DOWN:
                            // DOWN is consumed without moving focus, so focus never leaves this
                            // row downward.
                            return true;
                        case KeyEvent.KEYCODE_DPAD_LEFT:
                            if (position > 0) {
                                return items.getChildAt(position - 1).requestFocus();
                            }
                            // LEFT at index 0 is consumed, which keeps focus on the first item.
                            return true;
                        case KeyEvent.KEYCODE_DPAD_RIGHT: {
                            int next = position + 1;
                            if (next < items.getChildCount()) {
                                return items.getChildAt(next).requestFocus();
                            }
                            // Past the last item: hand over to the row's overflow target, if any
                            FocusTarget overflow = row.overflowTarget;
                            if (overflow != null) {
                                // Past the end, the returned Boolean decides whether RIGHT is
                                // consumed.
                                return (Boolean) row.onOverflowRight.invoke(overflow);
                            }
                            // With no overflow target, RIGHT returns false and default focus
                            // search takes over.
                            break;
                        }
                        default:
                            break;
                    }
                }
                return false;
            }
        }
        return false;
    }
}
