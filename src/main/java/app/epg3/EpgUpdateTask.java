/*
 * Runnable that applies a finished EPG load to the fragment only while the request that started it
 * is still the latest. It consults the check function, then compares the owning group holder,
 * channel timestamp and EPG time with the fragment's current state. With selection sync off it
 * only shows the program; otherwise it restores the group selection, scrolls to it, runs the
 * completion callback and may move focus.
 */
package app.epg3;

import androidx.recyclerview.widget.RecyclerView;

import app.playback.PlaybackParams;
import app.playback.PlayerOverlayViews;

import com.albevo.wave_iptv.EpgFragment;

import kotlin.jvm.functions.Function0;

public final class EpgUpdateTask implements Runnable {
    public final Function0 check;
    public final EpgFragment fragment;
    public final GroupAdapterHolder owner;
    public final long timestamp;
    public final PlaybackParams channel;
    public final PlayerOverlayViews program;
    public final IntegratedNavigatorFavoritesData holder;
    public final RecyclerView recycler;
    public final ChannelLoadCallback onDone;
    public final int mode;
    public final boolean flag;
    public final long position;
    public final long epgTime;

    public EpgUpdateTask(Function0 check, EpgFragment fragment, GroupAdapterHolder owner, long timestamp, PlaybackParams channel, PlayerOverlayViews program, IntegratedNavigatorFavoritesData holder, RecyclerView recycler, ChannelLoadCallback onDone, int mode, boolean flag, long position, long epgTime) {
        this.check = check;
        this.fragment = fragment;
        this.owner = owner;
        this.timestamp = timestamp;
        this.channel = channel;
        this.program = program;
        this.holder = holder;
        this.recycler = recycler;
        this.onDone = onDone;
        this.mode = mode;
        this.flag = flag;
        this.position = position;
        this.epgTime = epgTime;
    }

    @Override
    public final void run() {
        // A false result from check drops the update with no side effects.
        if ((Boolean) this.check.invoke()) {
            EpgFragment epgFragment = this.fragment;
            // The three checks discard stale results, such as a group switch or a newer channel or
            // program request made while this one was loading.
            if (epgFragment.currentGroupHolder == this.owner && EpgFragment.isChannelRequestValid(epgFragment, this.timestamp, this.channel) && EpgFragment.isProgramRequestValid(epgFragment, this.epgTime, this.program)) {
                if (!EpgFragment.isSelectionSyncEnabled()) {
                    epgFragment.showProgram(this.program);
                    return;
                }
                GroupAdapterHolder groupAdapterHolder = this.owner;
                groupAdapterHolder.skipNextFocus = false;
                int selectedGroupPosition = this.holder.selectedGroupPosition;
                groupAdapterHolder.setSelectedPosition(selectedGroupPosition);
                EpgFragment.scrollToPosition(this.recycler, selectedGroupPosition);
                this.onDone.invoke();
                // Channel validity is checked again after onDone has run; focus moves only when
                // mode is 2 or flag is set, a selection exists (index 0 or more) and position is
                // still current.
                if (EpgFragment.isChannelRequestValid(epgFragment, this.timestamp, this.channel)) {
                    if ((this.mode == 2 || this.flag) && selectedGroupPosition >= 0 && epgFragment.isPositionCurrent(this.position)) {
                        epgFragment.focusItem(2, selectedGroupPosition);
                    }
                }
            }
        }
    }
}
