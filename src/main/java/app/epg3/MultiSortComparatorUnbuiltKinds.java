// Kinds of MultiSortComparator that nothing in this tree builds and that cannot compile here (classes that exist nowhere / private library members / another version of the screen); set apart as they are, out of the build.
package app.epg3;

import com.albevo.wave_iptv.VideoPlayerActivity;
import util.TimedRecord;
import java.util.Comparator;
import java.util.concurrent.ExecutorService;

public final class MultiSortComparatorUnbuiltKinds implements Comparator {
    public final int mode;

    @Override // java.util.Comparator
    public final int compare(Object first, Object second) {
        int mode = this.mode;
        switch (mode) {
            case 19:
                {
                    WatchRecord record = (WatchRecord) first;
                    WatchRecord record1 = (WatchRecord) second;
                    ExecutorService service = VideoPlayerActivity.backgroundExecutor;
                    // Arguments swapped: the most recently watched comes first.
                    return Long.compare(record1.watchedAt, record.watchedAt);
                }
            case 20:
                {
                    TimedRecord record = (TimedRecord) first;
                    // Arguments swapped: the latest time comes first, and likewise in case 22.
                    return Long.compare(((TimedRecord) second).time, record.time);
                }
            case 22:
                {
                    TimedRecord record = (TimedRecord) first;
                    return Long.compare(((TimedRecord) second).time, record.time);
                }
            default:
                return 0;
        }
    }

    public MultiSortComparatorUnbuiltKinds(int mode) {
        this.mode = mode;
    }
}
