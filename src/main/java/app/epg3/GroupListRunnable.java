/*
 * Runs one of three UI actions on a group list fragment, chosen by kind: focus the first row,
 * broadcast that the group order changed, or show a toast saying that saving the order failed.
 */
package app.epg3;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import com.albevo.wave_iptv.GroupListFragment;
import com.albevo.wavetvplayer.R;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.core.PlaylistUtils;

public final class GroupListRunnable implements Runnable {

    public final int kind;
    public final GroupListFragment fragment;

    public GroupListRunnable(GroupListFragment groupListFragment, int kind) {
        this.kind = kind;
        this.fragment = groupListFragment;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                // Returns null when the first row is not laid out yet, and then focus is left
                // where it is.
                RecyclerView.ViewHolder viewHolder = this.fragment.recyclerView.findViewHolderForAdapterPosition(0);
                if (viewHolder != null) {
                    View itemView = viewHolder.itemView;
                    if (itemView != null) {
                        itemView.requestFocus();
                    }
                }
                break;
            case 1:
                Intent intent = new Intent("com.albevo.wave_iptv.ACTION_GROUP_ORDER_CHANGED");
                // LocalBroadcastManager delivers only within this app process; requireContext
                // throws if the fragment is detached.
                LocalBroadcastManager.getInstance(this.fragment.requireContext()).sendBroadcast(intent);
                break;
            default:
                GroupListFragment groupListFragment2 = this.fragment;
                PlaylistUtils.makeWaveToast(groupListFragment2.getContext(), groupListFragment2.getString(R.string.toast_erreur_sauvegarde_ordre), 0).show();
                break;
        }
    }
}
