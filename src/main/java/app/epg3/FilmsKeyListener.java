/*
 * Key listener whose mode decides its behaviour. Mode 0 hands D-pad up and down on a RecyclerView
 * child to FilmsActivity's grid navigation, and any other mode moves focus to the stored view on
 * D-pad up.
 */
package app.epg3;

import android.view.KeyEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.FilmsActivity;

public final class FilmsKeyListener implements View.OnKeyListener {

    public final int mode;

    public final View view;

    public FilmsKeyListener(View view, int mode) {
        this.mode = mode;
        this.view = view;
    }

    @Override
    public final boolean onKey(View v, int keyCode, KeyEvent event) {
        switch (mode) {
            case 0:
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    // The key's view must sit directly in a RecyclerView and the stored view's
                    // context must be FilmsActivity; otherwise false lets default handling run.
                    RecyclerView recycler = (v.getParent() instanceof RecyclerView) ? (RecyclerView) v.getParent() : null;
                    FilmsActivity activity = (view.getContext() instanceof FilmsActivity) ? (FilmsActivity) view.getContext() : null;
                    if (recycler != null && activity != null && (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN)) {
                        return activity.handleGridKeyNavigation(recycler, keyCode);
                    }
                }
                return false;
            default:
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                        // Moving up hands focus to the given view.
                        view.requestFocus();
                        return true;
                    }
                }
                // Other keys and key-up events return false, leaving them to default handling.
                return false;
        }
    }
}
