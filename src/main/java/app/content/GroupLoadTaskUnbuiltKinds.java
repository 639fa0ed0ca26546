// Kind 1 of GroupLoadTask (the per-group lists of FilmsActivity), which nothing in this tree builds (no caller uses
// the FilmsActivity constructor; only kind 0, from InsertEntries.kt, is built) and which cannot compile here: it reads
// AppDatabase.hiddenGroupDao().getHiddenMap, which HiddenGroupDao has not (it has the getHiddenStates that
// FilmsPageLoader calls). Set apart as it is, with the constructor only it uses and the parental filter it applies,
// out of the build.
package app.content;

import android.view.animation.DecelerateInterpolator;
import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.entity.GroupEntity;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import app.epg3.DownloadTask;
import app.groups.ParentalFilter;
import app.history.ChannelSyncManager;
import paging.PageCallback;
import app.support.AppUtils;
import java.util.concurrent.Callable;

/**
 * Builds the rows of a films list: for each group of the given ids and content type it counts the
 * media the parental filter lets through, loads the matching items in the caller's sort order, and
 * wraps each non-empty group in a DownloadTask. Series and movies share the path, with only the
 * count query's DAO differing. The loop checks the activity's request counter on each group and
 * stops once it no longer equals userId, returning the tasks built so far in group order.
 */
final class GroupLoadTaskUnbuiltKinds implements Callable {
   public final int kind;
   public final Object context;
   public final String contentType;
   public final long groupId;
   public final long playlistId;
   /**
    * Request token compared against activity.requestCounter2, not used for any query.
    */
   public final long userId;
   /**
    * Holds the PageCallback sort order applied when loading each group's items.
    */
   public final Object filter;

   public GroupLoadTaskUnbuiltKinds(FilmsActivity context, String contentType, long groupId, long playlistId, long userId, PageCallback filter) {
      // call's switch has only a default branch, so this value does not change the path taken.
      this.kind = 1;
      this.context = context;
      this.contentType = contentType;
      this.groupId = groupId;
      this.playlistId = playlistId;
      this.userId = userId;
      this.filter = filter;
   }

   @Override
   public final Object call() {
      switch(this.kind) {
      default: {
         FilmsActivity activity = (FilmsActivity)this.context;
         PageCallback sortOrder = (PageCallback)this.filter;
         DecelerateInterpolator interpolator = FilmsActivity.DECELERATE_INTERPOLATOR;
         AppDatabase database = AppDatabase.getInstance(activity.getApplicationContext());
         long groupId = this.groupId;
         long playlistId = this.playlistId;
         String contentType = this.contentType;
         ArrayList groups = activity.getGroupsForList(groupId, playlistId, database, contentType);
         LinkedHashMap hiddenGroups = database.hiddenGroupDao().getHiddenMap(groupId, playlistId);
         ArrayList result = new ArrayList();
         // One filter instance serves both the count query and the item load for every group.
         ParentalFilter parentalFilter = ParentalFilter.create(database, groupId, activity.clock, false, false);
         int size = groups.size();
         for (int i = 0; i < size; i++) {
            GroupEntity group = (GroupEntity)groups.get(i);
            // A newer load request makes this one obsolete.
            if (activity.requestCounter2.get() != this.userId) {
               // Breaking rather than returning keeps the tasks already added, so an obsolete
               // request still yields a partial list.
               break;
            }

            if (group != null) {
               long id = group.getId();
               // A missing or false entry in the hidden map counts as visible; only ids above zero
               // pass.
               if (id > 0L && id != -1000L && !Boolean.TRUE.equals(hiddenGroups.get(id))) {
                  boolean series = "series".equalsIgnoreCase(contentType);
                  // The count uses a fixed date sort and zero arguments, and groups with no
                  // matches are skipped before any items are loaded.
                  ChannelSyncManager countQuery = AppUtils.buildMediaQuery(parentalFilter, series, groupId, playlistId, id, group.isCustom(),
                        new PageCallback("date_ajout", false), 0, 0, true);
                  int total;
                  if (series) {
                     total = database.seriesDao().countByFilter(countQuery);
                  } else {
                     total = database.movieDao().countMatching(countQuery);
                  }

                  if (total > 0) {
                     ArrayList items = AppUtils.loadFilteredMedia(database, parentalFilter, series, groupId, playlistId, id,
                           group.isCustom(), sortOrder, 0);
                     if (!items.isEmpty()) {
                        // A non-empty custom name wins; otherwise the original name is shown.
                        String name = group.getCustomName() != null && !group.getCustomName().isEmpty()
                              ? group.getCustomName() : group.getOriginalName();
                        DownloadTask task = new DownloadTask(id, name, contentType, sortOrder);
                        ArrayList taskItems = task.items;
                        taskItems.clear();
                        taskItems.addAll(items);
                        task.endIndex = taskItems.size();
                        task.progress = 0;
                        // startIndex records the full match count, so with total 120 and 50 loaded
                        // items endIndex 50 < 120 marks done true, while 120 of 120 gives false.
                        task.startIndex = Math.max(0, total);
                        task.done = task.endIndex < task.startIndex;
                        result.add(task);
                     }
                  }
               }
            }
         }

         return result;
      }
      }
   }
}
