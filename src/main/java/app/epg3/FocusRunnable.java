package app.epg3;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * Requests focus on the view at the given position of a layout manager, if it is laid out.
 * The kind only tells the callers apart; every kind does the same.
 */
public final class FocusRunnable implements Runnable {
    public final int kind;
    public final LinearLayoutManager layoutManager;
    public final int position;

    public FocusRunnable(LinearLayoutManager layoutManager, int position, int kind) {
        this.kind = kind; this.layoutManager = layoutManager; this.position = position;
    }
    @Override public void run() {
        switch (kind) {
            // A null view means the position is not laid out, and focus is then left where it is.
            case 0: { View v = layoutManager.findViewByPosition(position); if (v != null) v.requestFocus(); break; }
            case 1: { View v = layoutManager.findViewByPosition(position); if (v != null) v.requestFocus(); break; }
            case 2: { View v = layoutManager.findViewByPosition(position); if (v != null) v.requestFocus(); break; }
            case 3: { View v = layoutManager.findViewByPosition(position); if (v != null) v.requestFocus(); break; }
            case 4: { View v = layoutManager.findViewByPosition(position); if (v != null) v.requestFocus(); break; }
            default: { View v = layoutManager.findViewByPosition(position); if (v != null) v.requestFocus(); break; }
        }
    }
}
