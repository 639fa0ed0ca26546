package app.epg3;

import com.albevo.wave_iptv.GlobalSearchActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Background step of the global search's sectioned "all" view. Kind 2 (the only kind built)
 * loads the group names (group id to display name) of the searched playlists through
 * GlobalSearchActivity.loadGroupNames, then, on the main thread and only while the search it was
 * started for is still current, replaces the activity's groupNames with them and hands them to
 * the sections adapter.
 */
public final class ResultsTask implements Runnable {
    public final GlobalSearchActivity activity;
    public final long userId;
    public final ArrayList<Long> playlistIds;
    public final long generation;
    public final long searchId;
    public final int kind;

    public ResultsTask(GlobalSearchActivity activity, long userId, ArrayList<Long> playlistIds, long generation, long searchId, int kind) {
        this.activity = activity;
        this.userId = userId;
        this.playlistIds = playlistIds;
        this.generation = generation;
        this.searchId = searchId;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 2: {
                HashMap names = new HashMap<>();
                for (Long playlistId : playlistIds) {
                    if (playlistId != null) {
                        activity.loadGroupNames(userId, playlistId, names);
                    }
                }
                activity.mainHandler.post(() -> {
                    // The whole map is replaced, not merged, and only for the current search.
                    if (activity.isCurrentSearch(generation, searchId)) {
                        activity.groupNames.clear();
                        activity.groupNames.putAll(names);
                        if (activity.actorsAdapter != null) {
                            activity.actorsAdapter.setStateFilters(activity.groupNames);
                        }
                    }
                });
                break;
            }
            default:
                break;
        }
    }
}
