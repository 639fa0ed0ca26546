/*
 * Moves focus to the view that the given layout manager has laid out for adapter position 0, or
 * does nothing if that view is not laid out.
 */
package app.callbacks2;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.EpgFragment;
import com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity;

import kotlin.text.Regex;

/**
 * Posted Runnable that requests focus on the child at index 0 of a RecyclerView layout.
 * Every mode does the same; modes 0 and 2 first read a static of the owning screen.
 */
public final class FocusFirstChildRunnable implements Runnable {
    public final int mode;
    /**
     * Despite its name, this is the layout manager itself. The lookup searches only the children
     * it currently has attached.
     */
    public final RecyclerView.LayoutManager parent;

    public FocusFirstChildRunnable(RecyclerView.LayoutManager parent, int mode) {
        this.mode = mode;
        this.parent = parent;
    }

    @Override
    public final void run() {
        RecyclerView.LayoutManager parent = this.parent;
        // mode only selects a branch. A change meant for every mode has to be made in all five
        // branches.
        switch (mode) {
            case 0: {
                int i = CustomGroupManagementActivity.DEFAULT_FLAG;
                // findViewByPosition returns null when position 0 is not attached, for example
                // when the list is empty or scrolled past its start. The run then ends without
                // focusing anything and without retrying.
                View child = parent.findViewByPosition(0);
                if (child == null) return;
                child.requestFocus();
                return;
            }
            case 1: {
                View child = parent.findViewByPosition(0);
                if (child == null) return;
                child.requestFocus();
                return;
            }
            case 2: {
                Regex regex = EpgFragment.REGEX;
                View child = parent.findViewByPosition(0);
                if (child == null) return;
                child.requestFocus();
                return;
            }
            case 3: {
                View child = parent.findViewByPosition(0);
                if (child == null) return;
                child.requestFocus();
                return;
            }
            default: {
                View child = parent.findViewByPosition(0);
                if (child == null) return;
                child.requestFocus();
                return;
            }
        }
    }
}
