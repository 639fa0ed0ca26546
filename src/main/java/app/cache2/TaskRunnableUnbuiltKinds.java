// Kinds of TaskRunnable that nothing in this tree builds and that cannot compile here (classes that exist nowhere / private library members / another version of the screen); set apart as they are, out of the build.
package app.cache2;

import androidx.recyclerview.widget.KindStateHolder;

import com.google.crypto.tink.internal.s;
import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.EpgFragment;

import java.util.ArrayList;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import kotlin.jvm.functions.Function0;
import kotlin.text.Regex;

import app.database.dao.DispatchRunnable;
import app.epg3.EpgMiniAdapter;
import app.playback.PlayerOverlayViews;

/** Modes 0 and 1 of {@link TaskRunnable} with their constructors, same shape (see /work/cp/s9/w61-7-notes.md, w64-7-notes.md). */
public final class TaskRunnableUnbuiltKinds implements Runnable {
    /**
     * Both modes reuse these six Object fields for different types, so run() must read each one
     * through the cast that matches mode; a field filled by one constructor is cast as something
     * else by the other branch.
     */
    public final int mode;
    public final Object target;
    public final Object payload;
    public final Object spec;
    public final Object list;
    public final Object tag;
    public final Object set;
    public final boolean flag;

    // Mode 0: syncs loaded channels
    public TaskRunnableUnbuiltKinds(ChannelLoader owner, ArrayList items, s filter, Set done, AtomicInteger result, KindStateHolder cache, boolean force) {
        // In mode 0, target holds the loader, payload the items, spec the filter, set the done
        // set, list the AtomicInteger that receives the sync result, and tag the cache.
        this.mode = 0;
        this.target = owner;
        this.payload = items;
        this.spec = filter;
        this.set = done;
        this.list = result;
        this.tag = cache;
        this.flag = force;
    }

    // Mode 1: refreshes the EPG view for a channel
    public TaskRunnableUnbuiltKinds(Function0 isActive, EpgFragment fragment, EpgMiniAdapter adapter, ChaineTVEntity chaineTVEntity, PlayerOverlayViews playerOverlayViews, boolean flag, Long l) {
        // In mode 1, target holds the activity check, payload the fragment, spec the adapter, set
        // the channel, list the overlay views, and tag the selection id.
        this.mode = 1;
        this.target = isActive;
        this.payload = fragment;
        this.spec = adapter;
        this.set = chaineTVEntity;
        this.list = playerOverlayViews;
        this.flag = flag;
        this.tag = l;
    }

    @Override
    public void run() {
        switch(this.mode) {
        case 1: {
            Function0 isActive = (Function0)this.target;
            EpgFragment fragment = (EpgFragment)this.payload;
            EpgMiniAdapter adapter = (EpgMiniAdapter)this.spec;
            ChaineTVEntity channel = (ChaineTVEntity)this.set;
            PlayerOverlayViews views = (PlayerOverlayViews)this.list;
            Long selection = (Long)this.tag;
            Regex regex = EpgFragment.CHANNEL_REGEX;
            // The && chain short-circuits in order. The activity check is invoked first, then the
            // fragment's active mini adapter is compared by identity, then the channel must still
            // be shown. If anything changed after the task was posted, the refresh is dropped.
            if((((Boolean)isActive.invoke()).booleanValue()) && fragment.activeMiniAdapter == adapter && fragment.isChannelShown(channel)) {
                // Selection is cleared with -1 before the overlay is detached and the channel is
                // shown again, so no stale row stays highlighted.
                adapter.setSelectedPosition(-1);
                fragment.overlayController.detach(views);
                fragment.showChannel(null, channel, 0);
                // Focus moves only when flag was set and the selection still matches. Otherwise
                // the channel is refreshed without moving focus.
                if(this.flag && fragment.matchesSelection(selection)) {
                    fragment.moveFocus(4, -1);
                }
            }

            return;
        }
        // Any mode other than 1 lands here, and only mode 0 fills the fields with the types cast
        // below.
        default: {
            ChannelLoader owner = (ChannelLoader)this.target;
            ArrayList items = (ArrayList)this.payload;
            s filter = (s)this.spec;
            Set done = (Set)this.set;
            AtomicInteger result = (AtomicInteger)this.list;
            KindStateHolder cache = (KindStateHolder)this.tag;
            AppDatabase database = owner.database;
            // The transaction is skipped when there is no database or the item list is empty. The
            // sync below runs in either case.
            if(database != null && !items.isEmpty()) {
                database.runInTransaction(new DispatchRunnable(9, owner, done, items, filter));
            }

            // The sync runs only after the transaction call returns. Its count is published
            // through the AtomicInteger so the code that created the task can read it.
            result.set(owner.syncChannels(cache, filter, owner.syncTime, this.flag));
            return;
        }
        }
    }

}
