// Members of WatchHistorySync that nothing in this tree calls and that cannot compile here (classes that exist nowhere / private library members / another version of the screen); set apart as they are, out of the build.
package app.history;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

import store.Cache;

/** WatchHistorySync's constructor taking only a kind, same shape: nothing calls it. */
public final class WatchHistorySyncUnbuiltKinds {
    public final int kind;
    public Object owner;
    public Object cache;

    public WatchHistorySyncUnbuiltKinds(int i) {
        this.kind = i;
        // Kind 4 leaves owner and cache null; kind 7 uses two lists; every other kind uses an
        // AtomicReference and a Cache(0).
        switch (i) {
            case 4:
                break;
            case 7:
                this.owner = new ArrayList();
                this.cache = new ArrayList();
                break;
            default:
                this.owner = new AtomicReference();
                this.cache = new Cache(0);
                break;
        }
    }
}
