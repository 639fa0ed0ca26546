// Kinds of EpgFocusChangeListener that nothing in this tree builds and that cannot compile here (classes that exist nowhere / private library members / another version of the screen); set apart as they are, out of the build.
package app.epg3;

import android.view.View;
import android.view.ViewTreeObserver;

import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.EpgFragment;
import com.albevo.wavetvplayer.R;

/**
 * The kind field picks the behaviour. Only kind 0 has a case, so any other kind ignores focus
 * changes.
 */
public final class EpgFocusChangeListenerUnbuiltKinds implements ViewTreeObserver.OnGlobalFocusChangeListener {
    public final int kind;
    public final EpgFragment fragment;

    public EpgFocusChangeListenerUnbuiltKinds(EpgFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onGlobalFocusChanged(View oldFocus, View newFocus) {
        switch (kind) {
            case 0: {
                EpgFragment f = fragment;
                // A pendingFocusIndex of -1 means nothing is pending. The pending index is cleared
                // once focus lands inside channelRecycler. When the channel list is hidden, any
                // non-null focus clears it. A null newFocus never clears it.
                if (f.pendingFocusIndex != -1 && newFocus != null) {
                    if (!f.isChannelListHidden()) {
                        RecyclerView rv = f.channelRecycler;
                        if (rv != null && EpgFragment.isDescendantOf(newFocus, rv)) {
                            f.pendingFocusIndex = -1;
                            f.onPendingFocusCleared();
                        }
                    } else {
                        f.pendingFocusIndex = -1;
                        f.onPendingFocusCleared();
                    }
                }
                // The menu check runs whether or not the pending index was cleared, and it passes
                // along the view that lost focus.
                if (newFocus != null && newFocus.getId() == R.id.menuChainesClickable) {
                    f.onChannelMenuFocused(oldFocus);
                }
                // -1 is View.NO_ID, which has no resource entry, so it is skipped.
                // getResourceEntryName throws for other ids without an entry, and the catch stops
                // that from escaping the focus callback.
                try {
                    if (oldFocus != null) {
                        int fromId = oldFocus.getId();
                        if (fromId != -1) {
                            f.getResources().getResourceEntryName(fromId);
                        }
                    }
                    if (newFocus != null) {
                        int toId = newFocus.getId();
                        if (toId != -1) {
                            f.getResources().getResourceEntryName(toId);
                        }
                    }
                } catch (Exception ignored) {
                }
            } break;
        }
    }
}
