/*
 * Posted runnable that puts focus back on a channel list item after the list changes. It gives up
 * unless the fragment is still attached with a view, its request id still matches the fragment's
 * latest focus request, focus is not locked and the channel list holds focus. It also needs the
 * list to still use the same adapter, the view lifecycle to be at least RESUMED and the window to
 * have focus. Mode 0 scrolls to an item that is not laid out and posts itself once more in mode 1,
 * which only focuses an item that already has a holder.
 */
package app.epg3;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.EpgFragment;

public final class EpgFocusRestoreTask implements Runnable {

    @NonNull
    public final EpgFragment fragment;
    /**
     * Compared with the fragment's focusRequestId at run time, so a newer focus request turns this
     * task into a no-op.
     */
    public final long channelId;

    @NonNull
    public final RecyclerView list;

    @NonNull
    public final ChannelGroupAdapter adapter;

    /**
     * Passed with index to findItemPosition to locate the item's current adapter position.
     */
    @NonNull
    public final AsyncJob itemPosition;
    public final int index;
    public final int mode;

    public EpgFocusRestoreTask(@NonNull EpgFragment fragment,
    final long channelId,
    @NonNull RecyclerView list,
    @NonNull ChannelGroupAdapter adapter,
    @NonNull AsyncJob itemPosition,
    int index,
    int mode) {
        this.mode = mode;
        this.fragment = fragment;
        this.channelId = channelId;
        this.list = list;
        this.adapter = adapter;
        this.itemPosition = itemPosition;
        this.index = index;
    }

    @Override
    public final void run() {
                EpgFragment fragment = this.fragment;
        if (!fragment.isAdded() || fragment.isDetached() || fragment.getView() == null) return;
        if (this.channelId != fragment.focusRequestId || fragment.focusLock.isFocusLocked() || !fragment.channelListFocused) return;

        int mode = this.mode;
        androidx.lifecycle.Lifecycle.State minState = androidx.lifecycle.Lifecycle.State.RESUMED;
        switch (mode) {
        case 0: {
                // Positions from findItemPosition only match this adapter, and a compareTo result
                // below zero means the view lifecycle has not yet reached RESUMED.
                if (this.list.getAdapter() != this.adapter || ((androidx.lifecycle.LifecycleRegistry) fragment.getViewLifecycleOwner().getLifecycle()).getCurrentState().compareTo(minState) < 0) return;

                        Activity activity = fragment.getActivity();
                        if (activity == null) return;

                        android.view.Window window = activity.getWindow();
                        if (window == null) return;

                        android.view.View decorView = window.getDecorView();
                        // Focus is only moved while the activity window itself has focus.
                        if (decorView == null || !decorView.hasWindowFocus()) return;

                        int position = EpgFragment.findItemPosition(this.adapter, this.itemPosition, this.index);
                        // -1 means the item is no longer found in the adapter.
                        if (position == -1) return;

                        androidx.recyclerview.widget.RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
                        android.view.View item = holder != null ? holder.itemView : null;
                        if (item != null) {
                            item.requestFocus();
                        } else {
                            // Item not laid out yet: scroll to it and retry once
                            list.scrollToPosition(position);
                            // Mode 1 never scrolls or posts again, so each run of mode 0 queues at
                            // most one retry; posting runs that retry later on the list's thread
                            // rather than at once.
                            list.post(new EpgFocusRestoreTask(fragment, channelId, list, adapter, itemPosition, index, 1));
                        }
                break;
        }
        default: {
                if (this.list.getAdapter() != this.adapter || ((androidx.lifecycle.LifecycleRegistry) fragment.getViewLifecycleOwner().getLifecycle()).getCurrentState().compareTo(minState) < 0) return;

                        Activity activity2 = fragment.getActivity();
                        if (activity2 == null) return;

                        android.view.Window window2 = activity2.getWindow();
                        if (window2 == null) return;

                        android.view.View decorView2 = window2.getDecorView();
                        if (decorView2 == null || !decorView2.hasWindowFocus()) return;

                        int position2 = EpgFragment.findItemPosition(this.adapter, this.itemPosition, this.index);
                        // If the item still has no holder, this mode gives up without scrolling.
                        if (position2 != -1) {
                            androidx.recyclerview.widget.RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position2);
                            if (holder != null) {
                                android.view.View item = holder.itemView;
                                if (item != null) item.requestFocus();
                            }
                        }
                break;
        }
        }
    }
}
