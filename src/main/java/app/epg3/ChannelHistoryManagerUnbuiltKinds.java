// The body of ChannelHistoryManager.loadPendingHistory (run off the main thread after a load found the saved history
// missing or unreadable: SwitchRunnable kind 27, getHistory, getHistoryWithEpg) that cannot compile here: it merges rows of
// a channel history table, AppDatabase.historyDao().getRecent(max), and the database has no such table or DAO (the
// channel history lives only in the "channel_history_prefs" store). It stands here as it is, with the main-thread and
// recoveryPending checks that guard it, out of the build; the staying method does nothing.
package app.epg3;

import android.os.Looper;
import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.ChaineTVEntity;
import java.util.ArrayList;

final class ChannelHistoryManagerUnbuiltKinds {
    // ChannelHistoryManager.loadPendingHistory, as recovered (its fields and methods are ChannelHistoryManager's).
    public void loadPendingHistory() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            return;
        }
        long historyVersion;
        synchronized (this) {
            if (!recoveryPending) {
                return;
            }
            historyVersion = version;
        }
        ArrayList history;
        try {
            int maxCount = getMaxCount(appContext);
            history = AppDatabase.getInstance(appContext).historyDao().getRecent(maxCount);
        } catch (Exception e) {
            return;
        }
        synchronized (this) {
            if (!recoveryPending || historyVersion != version) {
                return;
            }
            // With nothing to merge, the flag stays set so a later call can retry.
            if (history.isEmpty() && ((ArrayList) payload).isEmpty()) {
                return;
            }
            for (Object obj : history) {
                ChaineTVEntity channel = (ChaineTVEntity) obj;
                boolean duplicate = false;
                for (Object entry : (ArrayList) payload) {
                    if (entryKey((ChaineTVEntity) entry).equals(entryKey(channel))) {
                        duplicate = true;
                        break;
                    }
                }
                if (!duplicate) {
                    ((ArrayList) payload).add(channel);
                }
            }
            int max = getMaxCount(appContext);
            if (((ArrayList) payload).size() > max) {
                // Copies the subList so payload does not stay a view backed by the old list.
                payload =
                        new ArrayList(((ArrayList) payload).subList(0, max));
            }
            recoveryPending = false;
            save();
        }
    }
}
