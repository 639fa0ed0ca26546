package app.epg3;

import android.view.View;

import com.albevo.wave_iptv.EpgChannelAssignmentEditorFragment;

/**
 * Posted on a view of the channel assignment editor after a save. Kind 3 gives the focus target
 * saved before the save its focus back, through the screen's own attached-and-focusable check.
 */
public final class FragmentViewTask implements Runnable {
    public final EpgChannelAssignmentEditorFragment fragment;
    public final View view;
    public final int kind;

    public FragmentViewTask(EpgChannelAssignmentEditorFragment fragment, View view, int kind) {
        this.fragment = fragment;
        this.view = view;
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (kind == 3) {
            EpgChannelAssignmentEditorFragment.requestFocusIfFocusable(view);
        }
    }
}
