// Kinds of LongKeyExtractor that nothing in this tree builds and that cannot compile here (classes that exist nowhere / private library members / another version of the screen); set apart as they are, out of the build.
package app.ui;

import app.history.WatchHistorySync;
import info.WatchRecord;
import app.privavia.sync.PendingChange;

import java.util.function.ToLongFunction;

public final class LongKeyExtractorUnbuiltKinds implements ToLongFunction<Object> {
    public final int selector;

    public LongKeyExtractorUnbuiltKinds(int i) {
        this.selector = i;
    }

    @Override // java.util.function.ToLongFunction
    public final long applyAsLong(Object obj) {
        switch (this.selector) {
            case 7:
                return WatchHistorySync.parseIsoToMillis(((WatchRecord) obj).watchedAt);
            case 11:
                return ((PendingChange) obj).createdAt;
            case 12:
                return ((PendingChange) obj).updatedAt;
            default: return 0; // kinds nothing builds
        }
    }
}
