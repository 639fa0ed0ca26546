/*
 * Adds a batch of content ids to a custom group as new entries. It skips ids already in a set
 * built from the group's existing entries, and caps the batch when the playlist's sync state is
 * enabled. The constructor fixes kind 0. call() reads the DAOs from the helper and counts existing
 * entries to get the start position and the cap. It then inserts every new entry in one call and
 * refreshes the group menu.
 */
package app.content;

import com.albevo.wave_iptv.dao.CustomGroupEntryDao;
import com.albevo.wave_iptv.dao.GroupSyncDao;
import com.albevo.wave_iptv.entity.CustomGroupEntryEntity;
import com.albevo.wave_iptv.entity.GroupSyncStateEntity;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.Callable;

import kotlin.collections.CollectionsKt;
import kotlin.ranges.RangesKt;
import kotlin.sequences.SequencesKt;

import filters.ChannelFilter;
import app.recording.ItemHandler;
import app.sports.WatchSyncHelper;
import app.groupmenu.GroupMenuCache;

/**
 * Kind 0 adds content ids to a custom group. Kind 1 (the per-group lists for FilmsActivity) is
 * built by nothing and is set apart in GroupLoadTaskUnbuiltKinds.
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

   @Override
   public final Object call() {
      switch(this.kind) {
      case 0: {
         WatchSyncHelper helper = (WatchSyncHelper)this.context;
         Iterable contentIds = (LinkedHashSet)this.filter;
         String type = GroupMenuCache.normalizeContentType(this.contentType);
         // Throws NullPointerException here if normalization yields null, before any database
         // work.
         type.getClass();
         CustomGroupEntryDao entryDao = helper.customGroupEntryDao;
         long groupId = this.groupId;
         long playlistId = this.playlistId;
         // The group's existing entries are filtered with an ItemHandler built from the playlist
         // id and type, then mapped through ChannelFilter(1); new ids are checked against the
         // resulting set.
         Set existingIds = SequencesKt.toMutableSet(SequencesKt.map(SequencesKt.filter(CollectionsKt.asSequence(entryDao.getEntriesForGroup(groupId)),
               new ItemHandler(playlistId, type)), new ChannelFilter(1)));
         GroupSyncStateEntity stateEntity = helper.groupSyncDao.findState(playlistId);
         // With sync enabled a group holds at most 2000 entries for the playlist.
         int remaining = stateEntity != null && stateEntity.enabled ? RangesKt.coerceAtLeast(2000 - entryDao.countEntriesForPlaylist(groupId, playlistId), 0)
               : Integer.MAX_VALUE;
         // New entries continue the group's numbering: with 5 existing entries, the first new one
         // gets position 5 and the next 6.
         int position = entryDao.countEntries(groupId);
         // Every entry in the batch shares this one timestamp.
         Date addedAt = new Date();
         ArrayList entries = new ArrayList();
         Iterator iterator = contentIds.iterator();
         long userId = this.userId;
         while (iterator.hasNext()) {
            long contentId = ((Number)iterator.next()).longValue();
            // remaining is tested first, so once the cap reaches zero, later ids are not added to
            // the set; add returning false drops ids already present or repeated in the input.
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

         // The menu is touched only when at least one entry was inserted.
         if (!entries.isEmpty()) {
            entryDao.insertEntries(entries);
            helper.touchGroupMenu(userId, playlistId, type);
         }

         // Returns the number of inserted entries, which is zero when every id was skipped.
         return entries.size();
      }
      // Kind 1 (FilmsActivity's per-group lists) is built by nothing: GroupLoadTaskUnbuiltKinds.
      }
      // Reached for any kind other than 0.
      return null;
   }
}
