/*
 * Runnable bound to a ChannelHistoryAdapter. Mode 0 scans the visible range of its list and pairs
 * each ChannelListItem's channel with its index. When any were found and no batch is running, it
 * submits both lists to the owner's executor. Any other mode posts a mode 0 task onto the list
 * view when a list and a context exist, so the scan runs on a later turn of the message loop.
 */
package app.epg3;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.ChaineTVEntity;

import java.util.ArrayList;

/**
 * Collects the channels of the rows currently on screen (via
 * {@code layoutManager.f1()/g1()}) and hands them with their positions to the owner's executor;
 * the other mode reposts that collection on the list.
 */
public final class VisibleItemsTask implements Runnable {
    public final int mode;
    public final ChannelHistoryAdapter owner;

    public VisibleItemsTask(ChannelHistoryAdapter channelHistoryAdapter, int i) {
        this.mode = i;
        this.owner = channelHistoryAdapter;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                ChannelHistoryAdapter owner = this.owner;
                ChannelHistoryAdapter adapter = owner;
                RecyclerView rv = owner.recyclerView;
                if (rv != null) {
                    LinearLayoutManager lm = (LinearLayoutManager) rv.getLayoutManager();
                    if (lm != null) {
                        int first = lm.findFirstVisibleItemPosition();
                        int last = lm.findLastVisibleItemPosition();
                        // Positions are -1 when nothing is laid out. In that case, or with an
                        // inverted range, nothing is collected.
                        if (first != -1 && last != -1 && first <= last) {
                            // Two parallel lists: a channel and its adapter index share one slot.
                            // For example, visible rows 3 to 6, with row 4 not a channel item,
                            // give the channels of rows 3, 5 and 6 and the indexes [3, 5, 6].
                            ArrayList arrayList = new ArrayList();
                            ArrayList arrayList2 = new ArrayList();
                            for (int i = first; i <= last; i++) {
                                // Each index is checked against the current list, and only
                                // ChannelListItem rows with a program and a channel are collected.
                                if (i >= 0 && i < adapter.getCurrentList().size() && (((IntProvider) adapter.getCurrentList().get(i)) instanceof ChannelListItem)) {
                                    ProgramProgress programProgress = ((ChannelListItem) ((IntProvider) adapter.getCurrentList().get(i))).channel;
                                    if (programProgress != null) {
                                        ChaineTVEntity channel = programProgress.channel;
                                        if (channel != null) {
                                            arrayList.add(channel);
                                            arrayList2.add(Integer.valueOf(i));
                                        }
                                    }
                                }
                            }
                            // compareAndSet lets only one batch be submitted while busy is set. A
                            // scan made during a running batch is dropped, not queued. An empty
                            // scan leaves busy unchanged.
                            if (!arrayList.isEmpty() && owner.busy.compareAndSet(false, true)) {
                                owner.executor.execute(new app.jalmevan.TaskRunner(owner, arrayList, arrayList2, 16));
                                return;
                            }
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
            default:
                ChannelHistoryAdapter owner2 = this.owner;
                View view = owner2.recyclerView;
                if (view != null && owner2.context != null) {
                    view.post(new app.epg3.VisibleItemsTask(owner2, 0));
                    return;
                }
                return;
        }
    }
}
