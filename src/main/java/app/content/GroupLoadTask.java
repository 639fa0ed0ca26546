package app.content;

import android.view.animation.DecelerateInterpolator;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.dao.CustomGroupEntryDao;
import com.albevo.wave_iptv.dao.GroupSyncDao;
import com.albevo.wave_iptv.entity.CustomGroupEntryEntity;
import com.albevo.wave_iptv.entity.GroupEntity;
import com.albevo.wave_iptv.entity.GroupSyncStateEntity;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.Callable;

import kotlin.collections.CollectionsKt;
import kotlin.ranges.RangesKt;
import kotlin.sequences.SequencesKt;

import app.epg3.DownloadTask;
import filters.ChannelFilter;
import app.groups.ParentalFilter;
import app.history.ChannelSyncManager;
import paging.PageCallback;
import app.recording.ItemHandler;
import app.sports.WatchSyncHelper;
import app.support.AppUtils;
import app.groupmenu.GroupMenuCache;

/**
 * Runs one of two loads chosen by kind: 0 adds content ids to a custom group, 1 builds the
 * per-group lists for FilmsActivity.
 */
public final class GroupLoadTask implements Callable {
   public final int kind;
   public final Object context;
   public final String contentType;
   public final long groupId;
   public final long playlistId;
   public final long userId;
   public final Object filter;

   public GroupLoadTask(String contentType, WatchSyncHelper context, long groupId, long playlistId, LinkedHashSet filter, long userId) {
      this.kind = 0;
      this.contentType = contentType;
      this.context = context;
      this.groupId = groupId;
      this.playlistId = playlistId;
      this.filter = filter;
      this.userId = userId;
   }

   /**
    * Here userId carries the request token that call() compares with activity.requestCounter2.
    */
   public GroupLoadTask(FilmsActivity context, String contentType, long groupId, long playlistId, long userId, PageCallback filter) {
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
      case 0: {
         WatchSyncHelper helper = (WatchSyncHelper)this.context;
         Iterable contentIds = (LinkedHashSet)this.filter;
         String type = GroupMenuCache.normalizeContentType(this.contentType);
         // Throws NullPointerException if normalize returned null, before anything is written.
         type.getClass();
         CustomGroupEntryDao entryDao = (CustomGroupEntryDao)helper.customGroupEntryDao;
         long groupId = this.groupId;
         long playlistId = this.playlistId;
         Set existingIds = SequencesKt.toMutableSet(SequencesKt.map(SequencesKt.filter(CollectionsKt.asSequence(entryDao.getEntriesForGroup(groupId)),
               new ItemHandler(playlistId, type)), new ChannelFilter(1)));
         GroupSyncStateEntity stateEntity = ((GroupSyncDao)helper.groupSyncDao).findState(playlistId);
         // With sync enabled a group holds at most 2000 entries for the playlist.
         int remaining = stateEntity != null && stateEntity.enabled ? RangesKt.coerceAtLeast(2000 - entryDao.countEntriesForPlaylist(groupId, playlistId), 0)
               : Integer.MAX_VALUE;
         // New entries go after the current ones, so with 5 entries they take positions 5, 6, and
         // so on.
         int position = entryDao.countEntries(groupId);
         Date addedAt = new Date();
         ArrayList entries = new ArrayList();
         Iterator iterator = contentIds.iterator();
         long userId = this.userId;
         while (iterator.hasNext()) {
            long contentId = ((Number)iterator.next()).longValue();
            // Ids already in existingIds are skipped, and adding each id makes repeats in the
            // input skip too; once remaining reaches 0 the rest are dropped.
            if (remaining > 0 && existingIds.add(contentId)) {
               CustomGroupEntryEntity entry = new CustomGroupEntryEntity();
               entry.groupId = groupId;
               entry.userId = userId;
               entry.playlistId = playlistId;
               entry.contentType = type;
               entry.contentId = contentId;
               entry.addedAt = addedAt;
               entry.position = position;
               entries.add(entry);
               ++position;
               --remaining;
            }
         }

         // The insert and the menu update only happen when at least one entry was added.
         if (!entries.isEmpty()) {
            entryDao.insertEntries(entries);
            helper.touchGroupMenu(userId, playlistId, type);
         }

         // The result is the number of entries inserted, which can be 0.
         return entries.size();
      }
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
         ParentalFilter parentalFilter = ParentalFilter.create(database, groupId, activity.clock, false, false);
         int size = groups.size();
         for (int i = 0; i < size; i++) {
            GroupEntity group = (GroupEntity)groups.get(i);
            // A newer load request makes this one obsolete.
            if (activity.requestCounter2.get() != this.userId) {
               // Breaking here returns only the groups built so far.
               break;
            }

            if (group != null) {
               long id = group.getId();
               // Non-positive ids and groups mapped to TRUE in the hidden map get no list.
               if (id > 0L && id != -1000L && !Boolean.TRUE.equals(hiddenGroups.get(id))) {
                  boolean series = "series".equalsIgnoreCase(contentType);
                  // The count runs first so the full load only happens for groups that have
                  // matching items.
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
                        // An empty custom name falls back to the original name, the same as a null
                        // one.
                        String name = group.getCustomName() != null && !group.getCustomName().isEmpty()
                              ? group.getCustomName() : group.getOriginalName();
                        DownloadTask task = new DownloadTask(id, name, contentType, sortOrder);
                        ArrayList taskItems = task.items;
                        taskItems.clear();
                        taskItems.addAll(items);
                        task.endIndex = taskItems.size();
                        task.progress = 0;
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
