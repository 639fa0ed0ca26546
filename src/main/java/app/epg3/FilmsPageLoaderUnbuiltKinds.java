// Lines of FilmsPageLoader.call (the paged films/series list of FilmsActivity) whose recovered text cannot compile
// here: a per-playlist hidden-group store, AppDatabase.hiddenGroupDao().getHiddenStates, that no class of the tree
// has, stores or writes (GroupVisibilityDao's maps say visible, and they still decide). Set apart as they are, with
// the check they fed, out of the build.
package app.epg3;

import com.albevo.wave_iptv.AppDatabase;
import java.util.Map;

final class FilmsPageLoaderUnbuiltKinds {
    static boolean keptAfterHiddenStates(AppDatabase overlayDb, long userId, long singlePlaylistId, long gId, boolean visible) {
            Map<Long, Boolean> localOverrides = overlayDb.hiddenGroupDao().getHiddenStates(userId, singlePlaylistId);
                // The user's visibility map overrides the group's own flag. A TRUE hidden state
                // for the playlist then excludes it anyway.
                return visible && !Boolean.TRUE.equals(localOverrides.get(gId));
    }
}
