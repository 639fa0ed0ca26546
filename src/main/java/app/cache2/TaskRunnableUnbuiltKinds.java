// Kinds of TaskRunnable that nothing in this tree builds and that cannot compile here (classes that exist nowhere / private library members / another version of the screen); set apart as they are, out of the build.
package app.cache2;

import androidx.recyclerview.widget.i_2;

import com.google.crypto.tink.internal.s;
import com.albevo.wave_iptv.AppDatabase;

import java.util.ArrayList;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import app.database.dao.DispatchRunnable;

/** Mode 0 of {@link TaskRunnable} with its constructor, same shape (see /work/cp/s9/w61-7-notes.md). */
public final class TaskRunnableUnbuiltKinds implements Runnable {
    public final int mode;
    public final Object target;
    public final Object payload;
    public final Object spec;
    public final Object list;
    public final Object tag;
    public final Object set;
    public final boolean flag;

    // Mode 0: syncs loaded channels
    public TaskRunnableUnbuiltKinds(ChannelLoader owner, ArrayList items, s filter, Set done, AtomicInteger result, i_2 cache, boolean force) {
        this.mode = 0;
        this.target = owner;
        this.payload = items;
        this.spec = filter;
        this.set = done;
        this.list = result;
        this.tag = cache;
        this.flag = force;
    }

    @Override
    public void run() {
        // The default branch handles mode 0.
        switch(this.mode) {
        default: {
            ChannelLoader owner = (ChannelLoader)this.target;
            ArrayList items = (ArrayList)this.payload;
            s filter = (s)this.spec;
            Set done = (Set)this.set;
            AtomicInteger result = (AtomicInteger)this.list;
            i_2 cache = (i_2)this.tag;
            AppDatabase database = owner.database;
            // The transaction needs a database and non-empty items. syncChannels below runs in
            // either case, with owner.syncTime.
            if(database != null && !items.isEmpty()) {
                database.runInTransaction(new DispatchRunnable(9, owner, done, items, filter));
            }

            // The count is published through the AtomicInteger for another thread to read.
            result.set(owner.syncChannels(cache, filter, owner.syncTime, this.flag));
            return;
        }
        }
    }

}
