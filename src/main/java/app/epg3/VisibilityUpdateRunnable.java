/*
 * Applies a pending enabled value to every item of a GroupVisibilityListFragment and reports the
 * outcome through onAccessChecked. Without premium access, it reports visible and changes nothing.
 * If the fragment's playlistId or categoryId no longer match the stored id and sortKey, it reports
 * false. Otherwise it sets enabled on each ItemSnapshot, refreshes the adapter when there is one,
 * and reports visible.
 */
package app.epg3;

import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.GroupVisibilityListFragment;

import java.util.Iterator;

public final class VisibilityUpdateRunnable implements Runnable {
    public final boolean visible;
    public final long id;
    public final boolean enabled;
    public final long sortKey;
    public final GroupVisibilityListFragment fragment;

    public VisibilityUpdateRunnable(GroupVisibilityListFragment fragment, boolean visible, long id, long sortKey, boolean enabled) {
        this.fragment = fragment;
        this.visible = visible;
        this.id = id;
        this.sortKey = sortKey;
        this.enabled = enabled;
    }

    @Override
    public final void run() {
        GroupVisibilityListFragment fragment = this.fragment;
        boolean hasPremiumAccess = fragment.hasPremiumAccess();
        boolean visible = this.visible;
        if (!hasPremiumAccess) {
            fragment.onAccessChecked(visible);
        } else if (fragment.playlistId != this.id || fragment.categoryId != this.sortKey) {
            // The fragment moved on to another list meanwhile
            fragment.onAccessChecked(false);
        } else {
            Iterator it = fragment.items.iterator();
            while (it.hasNext()) {
                ((ItemSnapshot) it.next()).enabled = this.enabled;
            }
            RecyclerView.Adapter adapter = fragment.adapter;
            if (adapter != null) {
                // Every row's enabled value may have changed, so the whole adapter is refreshed.
                adapter.notifyDataSetChanged();
            }
            fragment.onAccessChecked(visible);
        }
    }
}
