/*
 * Loads one page of films or series for FilmsActivity's current playlist or group and returns only
 * the items the parental filter allows. For a special playlist id it queries all media with
 * playlist 0. For a custom group it pages the activity's own group query with getPage. Any other
 * id runs a DAO query scoped to that id. Each query starts at activity.loadedCount, so repeated
 * calls move forward page by page. An unknown content type yields an empty list.
 */
package app.epg3;

import android.view.animation.DecelerateInterpolator;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.entity.GroupEntity;

import app.groups.ParentalFilter;

import java.util.ArrayList;
import java.util.concurrent.Callable;

public final class GroupItemsLoader implements Callable {
    public final FilmsActivity activity;
    public final long fromTime;
    public final long toTime;

    public GroupItemsLoader(FilmsActivity activity, long fromTime, long toTime) {
        this.activity = activity;
        this.fromTime = fromTime;
        this.toTime = toTime;
    }

    @Override
    public final Object call() {
        DecelerateInterpolator interpolator = FilmsActivity.DECELERATE_INTERPOLATOR;
        FilmsActivity activity = this.activity;
        AppDatabase database = AppDatabase.getInstance(activity.getApplicationContext());

        ArrayList<Object> loadedItems = new ArrayList<>();

        // Content type is matched case-insensitively.
        boolean isSpecial = FilmsActivity.isSpecialId(activity.currentPlaylistId);
        String contentType = activity.contentType;

        if (isSpecial) {
            if ("films".equalsIgnoreCase(contentType)) {
                // The boolean after the filter is false for films and true for series. Special ids
                // pass 0L as the playlist so the query is not limited to one playlist.
                loadedItems.addAll(database.filmDao().findMatching(AppUtils.buildMediaQuery(
                        ParentalFilter.create(database, fromTime, activity.clock, false, false), false, fromTime, toTime, 0L, activity.loadedCount)));
            } else if ("series".equalsIgnoreCase(activity.contentType)) {
                loadedItems.addAll(database.serieDao().findByFilter(AppUtils.buildMediaQuery(
                        ParentalFilter.create(database, fromTime, activity.clock, false, false), true, fromTime, toTime, 0L, activity.loadedCount)));
            }
        } else if ("films".equalsIgnoreCase(contentType)) {
            long playlistId = activity.currentPlaylistId;
            // loadedCount is the number of items already shown, used as the page offset.
            int offset = activity.loadedCount;

            GroupEntity group = database.groupDao().getGroupById(playlistId);
            // A missing group row (null) takes the DAO query path, the same as a non-custom group.
            if (group != null && group.isCustom()) {
                // Custom groups are built by the activity and then cut to the page starting at
                // offset.
                loadedItems.addAll(FilmsActivity.getPage(offset, activity.loadGroups(database, playlistId, fromTime)));
            } else {
                loadedItems.addAll(database.filmDao().findMatching(AppUtils.buildMediaQuery(
                        ParentalFilter.create(database, fromTime, activity.clock, false, false), false, fromTime, toTime, playlistId, offset)));
            }
        } else if ("series".equalsIgnoreCase(activity.contentType)) {
            long playlistId = activity.currentPlaylistId;
            int offset = activity.loadedCount;

            GroupEntity group = database.groupDao().getGroupById(playlistId);
            if (group != null && group.isCustom()) {
                loadedItems.addAll(FilmsActivity.getPage(offset, activity.queryGroupEntities(database, playlistId, fromTime)));
            } else {
                loadedItems.addAll(database.serieDao().findByFilter(AppUtils.buildMediaQuery(
                        ParentalFilter.create(database, fromTime, activity.clock, false, false), true, fromTime, toTime, playlistId, offset)));
            }
        }

        // A fresh filter with the same arguments checks every loaded item, so custom-group results
        // pass the same parental check as DAO results.
        return ParentalFilter.create(database, fromTime, activity.clock, false, false).filterAllowed(loadedItems);
    }
}
