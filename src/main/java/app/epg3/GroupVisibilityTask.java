/*
 * Runs one of six UI steps on a GroupVisibilityListFragment, chosen by the variant. The steps are:
 * focus the first row, refresh the list, clear the list with an unknown-content-type toast, update
 * the toggle button, mark the fragment unlocked, and show a save-error toast. The focus, clear and
 * toggle steps end by calling setVisibilityState with 4 or 6.
 */
package app.epg3;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import com.albevo.wave_iptv.GroupVisibilityListFragment;
import com.albevo.wavetvplayer.R;
import app.core.PlaylistUtils;

public final class GroupVisibilityTask implements Runnable {

    public final int variant;

    public final GroupVisibilityListFragment fragment;

    public GroupVisibilityTask(GroupVisibilityListFragment fragment, int i) {
        this.variant = i;
        this.fragment = fragment;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.variant) {
            case 0:
                GroupVisibilityListFragment fragment = this.fragment;
                RecyclerView.LayoutManager layoutManager = fragment.groupRecyclerView.getLayoutManager();
                if (layoutManager != null) {
                    // findViewByPosition returns null when row 0 is not laid out; the task then
                    // ends without moving focus or changing state.
                    View s = layoutManager.findViewByPosition(0);
                    if (s != null) {
                        s.requestFocus();
                        // State 4 is set only after the first row has been asked to take focus.
                        fragment.setVisibilityState(4);
                        return;
                    }
                    return;
                }
                return;
            case 1:
                this.fragment.refreshList();
                return;
            case 2:
                GroupVisibilityListFragment fragment2 = this.fragment;
                // Items are cleared and the adapter notified before the toast, so the list is
                // shown empty alongside the message.
                fragment2.items.clear();
                RecyclerView.Adapter adapter = fragment2.adapter;
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                PlaylistUtils.makeWaveToast(fragment2.getContext(), fragment2.getString(R.string.toast_type_de_contenu_inconnu), 0).show();
                fragment2.updateToggleButton();
                fragment2.setVisibilityState(6);
                return;
            case 3:
                GroupVisibilityListFragment fragment3 = this.fragment;
                // Same closing steps as the clear branch, but the items are left untouched and no
                // toast is shown.
                fragment3.updateToggleButton();
                fragment3.setVisibilityState(6);
                return;
            case 4:
                GroupVisibilityListFragment fragment4 = this.fragment;
                // unlocked is set before updateParentalButton runs, so that call sees the new
                // value.
                fragment4.unlocked = true;
                fragment4.updateParentalButton();
                return;
            default:
                GroupVisibilityListFragment fragment5 = this.fragment;
                PlaylistUtils.makeWaveToast(fragment5.getContext(), fragment5.getString(R.string.toast_erreur_sauvegarde_visibilit), 0).show();
                return;
        }
    }
}
