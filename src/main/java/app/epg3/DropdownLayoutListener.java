package app.epg3;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.ProfileSelectionActivity;
import com.albevo.wave_iptv.utils.StickyLinearLayoutManager;

/**
 * Layout listener of the profile row (kind 0, the only kind built): when the row's size changes
 * (profiles loaded, rows added or removed, the screen resized), the focused profile is put back
 * on the row's sticky anchor at once, as the layout manager does when focus moves.
 */
public final class DropdownLayoutListener implements View.OnLayoutChangeListener {
    public final ProfileSelectionActivity activity;
    public final int kind;

    public DropdownLayoutListener(ProfileSelectionActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // A pass that keeps the bounds leaves the row where the user scrolled it.
        if (right - left == oldRight - oldLeft && bottom - top == oldBottom - oldTop) {
            return;
        }
        RecyclerView list = activity.profilesRecyclerView;
        if (list == null || !(list.getLayoutManager() instanceof StickyLinearLayoutManager)) {
            return;
        }
        View focused = list.getFocusedChild();
        if (focused != null) {
            ((StickyLinearLayoutManager) list.getLayoutManager()).stickChildInPlace(list, focused, false);
        }
    }
}
