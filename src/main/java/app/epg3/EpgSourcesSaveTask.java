package app.epg3;

import androidx.fragment.app.ResultRunnable;

import com.albevo.wave_iptv.EpgSourcesAdvancedActivity;

import java.util.ArrayList;

import app.content.SearchFilter;

/**
 * Mode 0 saves the EPG sources and refreshes the screen; any other mode
 * shows progress and runs mode 0 on the activity's executor.
 */
public final class EpgSourcesSaveTask implements Runnable {

    public final int mode;
    public final EpgSourcesAdvancedActivity activity;
    public final ArrayList channels;
    public final boolean forceRefresh;

    public EpgSourcesSaveTask(
            EpgSourcesAdvancedActivity activity,
            ArrayList channels,
            boolean forceRefresh,
            int mode) {
        this.mode = mode;
        this.activity = activity;
        this.channels = channels;
        this.forceRefresh = forceRefresh;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                ArrayList channels = this.channels;
                int requestCode = EpgSourcesAdvancedActivity.DEFAULT_INDEX;
                try {
                    // Save, then reload (this runs on the activity's executor; the reload posts the
                    // list refresh), then refresh the EPG cache. Cache failures are swallowed.
                    activity.matcher.saveEpgSourcesForPlaylist(activity.userId, activity.playlistId, channels, activity.legacyEpgUrl, true, false, null);
                    new EpgSourcesLoader(activity, 0).run();
                    try {
                        EpgCache.INSTANCE.refreshChannel(activity.playlistId);
                    } catch (Exception e) {
                    }
                    String target = activity.legacyEpgUrl;
                    // First enabled source with a valid url; else the typed url when the list is empty.
                    String channelFilter = null;
                    boolean matched = false;
                    int size = channels.size();
                    for (int i = 0; i < size; i++) {
                        SearchFilter entry = (SearchFilter) channels.get(i);
                        if (entry != null && entry.active && EpgSourcesAdvancedActivity.isValidUrl(entry.query)) {
                            channelFilter = entry.query.trim();
                            matched = true;
                            break;
                        }
                    }
                    if (!matched && channels.isEmpty() && EpgSourcesAdvancedActivity.isValidUrl(target)) {
                        channelFilter = target.trim();
                    }
                    // channelFilter stays null when no enabled valid source exists and the list is
                    // non-empty or the typed URL is invalid.
                    activity.runIfAlive(new ResultRunnable(activity, forceRefresh, channelFilter, 7));
                } catch (Exception e) {
                    activity.runIfAlive(new EpgSourcesLoader(activity, 2));
                }
                break;
            }
            default: {
                int requestCode = EpgSourcesAdvancedActivity.DEFAULT_INDEX;
                // The saving flag and progress are set on the calling thread before mode 0 runs
                // the work on the executor.
                activity.saving = true;
                activity.setLoading(true);
                activity.executor.execute(new EpgSourcesSaveTask(activity, channels, forceRefresh, 0));
                break;
            }
        }
    }
}
