package app.epg3;

import com.albevo.wave_iptv.EpgSourcesAdvancedActivity;

import java.util.HashMap;

/**
 * A map of results handed to a screen on the UI thread; kind picks the step.
 */
public final class ActivityMapTask implements Runnable {
    public final int kind;
    public final Object owner;
    public final HashMap map;

    public ActivityMapTask(Object owner, HashMap map, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.map = map;
    }

    @Override
    public void run() {
        switch (kind) {
            case 4: {
                // Program counts per EPG source id (EpgSourcesLoader mode 1): the source rows read
                // them from programCounts, and show a spinner only while countingPrograms is set.
                EpgSourcesAdvancedActivity activity = (EpgSourcesAdvancedActivity) owner;
                activity.programCounts.clear();
                activity.programCounts.putAll(map);
                activity.countingPrograms = false;
                activity.adapter.notifyDataSetChanged();
                return;
            }
            default:
                return;
        }
    }
}
