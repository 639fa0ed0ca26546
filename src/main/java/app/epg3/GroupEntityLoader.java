/*
 * Loads one page of media for a group on call(): it looks up the group whose id is the download
 * task's id, returns an empty list when there is none, and otherwise delegates to
 * loadFilteredMedia with a parental filter for the user, the series flag, the category id, the
 * group's custom flag and the page and limit.
 */
package app.epg3;

import app.groups.ParentalFilter;
import app.support.AppUtils;
import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.entity.GroupEntity;

import java.util.Collections;
import java.util.concurrent.Callable;

import paging.PageCallback;

public final class GroupEntityLoader implements Callable {
    public final FilmsActivity activity;
    public final DownloadTask downloadTask;
    public final long userId;
    public final String categoryType;
    public final long categoryId;
    public final PageCallback page;
    public final int limit;

    public GroupEntityLoader(FilmsActivity activity, DownloadTask downloadTask, long userId, String categoryType, long categoryId, PageCallback page, int limit) {
        this.activity = activity;
        this.downloadTask = downloadTask;
        this.userId = userId;
        this.categoryType = categoryType;
        this.categoryId = categoryId;
        this.page = page;
        this.limit = limit;
    }

    @Override
    public final Object call() {
        FilmsActivity activity = this.activity;
        AppDatabase database = AppDatabase.getDatabase(activity.getApplicationContext());
        long sourceId = this.downloadTask.id;
        GroupEntity group = database.groupDao().getGroupById(sourceId);
        if (group == null) {
            // A missing group yields an empty list rather than null.
            return Collections.emptyList();
        }

        ParentalFilter parentalFilter = ParentalFilter.create(database, this.userId, activity.clock, false, false);
        // Case-insensitive: "Series" and "SERIES" count as series, while any other type, null
        // included, does not.
        boolean isSeriesType = "series".equalsIgnoreCase(this.categoryType);
        boolean isCustom = group.isCustom();
        return AppUtils.loadFilteredMedia(database, parentalFilter, isSeriesType, this.userId, this.categoryId, sourceId, isCustom, this.page, this.limit);
    }
}
