package app.sports;

import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;

/**
 * Key listeners for several screens; kind picks how the three captured objects are read.
 * Kinds without a branch here let the key pass to default handling.
 */
public final class KeyDispatcher implements View.OnKeyListener {
    public final Object first;
    public final Object second;
    public final Object third;
    public final int kind;

    public KeyDispatcher(Object first, Object second, Object third, int kind) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.kind = kind;
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        switch (kind) {
            case 2: {
                // A sports window option row: left and right select the neighbouring option.
                SportsOptionViewHolder holder = (SportsOptionViewHolder) first;
                if (event == null || event.getAction() != KeyEvent.ACTION_DOWN) return false;
                if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) return holder.moveBy(-1);
                if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) return holder.moveBy(1);
                return false;
            }
            case 3: {
                // The preview checkbox of the sports settings dialog: up goes to the fullscreen
                // checkbox, down to the default-sport button. A refused focus request lets
                // default navigation run.
                CheckBox fullscreen = (CheckBox) first;
                View defaultSport = (View) second;
                if (event == null || event.getAction() != KeyEvent.ACTION_DOWN) return false;
                if (keyCode == KeyEvent.KEYCODE_DPAD_UP) return fullscreen.requestFocus();
                if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) return defaultSport.requestFocus();
                return false;
            }
            default:
                return false;
        }
    }
}
