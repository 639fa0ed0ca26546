/*
 * Loads a user's group menu for one content type through GroupMenuCache, retrying when the cache
 * rejects the result. Each try flushes the cache, takes a Revision, builds the menu and offers it
 * to storeMenu with that Revision. In mode 0, a rejected menu, or one whose hidden flag is unset,
 * makes the loader rebuild per-playlist and per-group item counts from the database. It writes
 * them as summary entities under the cache's locks and then tries again. Either path calls
 * ThrowHelper.throwIllegalStateMessage after three failed attempts.
 */
package app.groupmenu;

import app.database.adapters.IdCountRecord;
import com.google.protobuf.ThrowHelper;
import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.dao.GroupMenuDao;
import com.albevo.wave_iptv.entity.GroupMenuRevisionEntity;
import com.albevo.wave_iptv.entity.GroupMenuSummaryEntity;
import com.albevo.wave_iptv.entity.PlaylistEntity;

import app.core.AppUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class MenuCountLoader {
  /**
   * Picks the path in load: 0 rebuilds counts when needed, and any other value only retries the
   * read.
   */
  public final int mode;
  /**
   * Shared cache whose locks, counters, stale set and per-key versions load updates.
   */
  public final GroupMenuCache repo;
  public final CacheKey key;

  public MenuCountLoader(GroupMenuCache repo, CacheKey key, int mode) {
    this.mode = mode;
    this.repo = repo;
    this.key = key;
  }

  public final Playlist load() {
    switch (mode) {
      case 0:
        {
          GroupMenuCache repo = this.repo;
          CacheKey key = this.key;
          List emptyList = Collections.EMPTY_LIST;
          System.currentTimeMillis();
          Collections.unmodifiableList(new ArrayList<>(emptyList));
          int attempt = 0;
          while (true) {
            Playlist menu;
            // Up to three passes run, and each makes up to two build-and-store tries: one before
            // the rebuild and one after a successful write.
            if (attempt >= 3) {
              ThrowHelper.throwIllegalStateMessage("Group menu counts changed repeatedly while loading");
              menu = null;
              return menu;
            }
            // The flushes run before the Revision is taken and the menu is built, and this order
            // is kept on every try.
            repo.flushPending();
            repo.flushCounts(key);
            // The revision is read before the menu so that storeMenu can tell whether
            // anything changed between the two reads.
            Revision revision = repo.snapshotVersion(key);
            menu = repo.buildResult(key);
            // The rebuild is skipped only when both hold: the menu's hidden flag is set and
            // storeMenu accepts it against the Revision taken above.
            if (menu.hidden && repo.storeMenu(key, menu, revision)) {
              return menu;
            }
            // Counts are missing or stale: rebuild the summaries from the database.
            AppDatabase database = repo.openDatabase();
            GroupMenuDao dao = database.groupMenuDao();
            dao.clearAllRevisions();
            ArrayList playlists = database.playlistDao().findByUser(key.userId);
            List playlistIds = GroupMenuCache.playlistIds(playlists);
            // idSet limits every count loop to this user's playlists. remoteIds marks the
            // playlists AppUtils.isRemotePlaylist accepts, and their group counts come only from
            // findByContentType.
            HashSet idSet = new HashSet<>(playlistIds);
            HashSet remoteIds = new HashSet<>();
            int playlistCount = playlists.size();
            for (int p = 0; p < playlistCount; p++) {
              PlaylistEntity playlist = (PlaylistEntity) playlists.get(p);
              if (AppUtils.isRemotePlaylist(playlist)) {
                remoteIds.add(playlist.playlistId);
              }
            }
            long now = System.currentTimeMillis();
            List revisions = GroupMenuCache.ensureRevisions(dao, key.userId, key.contentType, playlistIds, now);
            ArrayList matchedRevisions = new ArrayList<>();
            HashMap revisionByPlaylist = new HashMap<>();
            ArrayList revisionList = (ArrayList) revisions;
            int revisionCount = revisionList.size();
            // Only revisions for this user's playlists are kept; if a playlist id appears twice,
            // the later countRevision replaces the earlier one.
            for (int r = 0; r < revisionCount; r++) {
              GroupMenuRevisionEntity revisionEntity = (GroupMenuRevisionEntity) revisionList.get(r);
              if (idSet.contains(revisionEntity.playlistId)) {
                matchedRevisions.add(revisionEntity);
                revisionByPlaylist.put(revisionEntity.playlistId, revisionEntity.countRevision);
              }
            }
            boolean written;
            // Counts are rebuilt only when every playlist id has a revision. The keys of
            // revisionByPlaylist are a subset of idSet, so equal sizes mean every id is covered.
            // Example: three playlists with two matched revisions gives 2 != 3, so nothing is
            // written and the attempt is spent.
            if (revisionByPlaylist.size() == idSet.size()) {
              String contentType = key.contentType;
              ArrayList groupCounts;
              ArrayList playlistCounts;
              // The content type picks the pair of count queries: SERIE and LIVE each have their
              // own pair, and any other value uses the third pair.
              if (contentType.equals("SERIE")) {
                playlistCounts = dao.findAllPlaylists(key.userId);
                groupCounts = dao.findAllForUser(key.userId);
              } else if (contentType.equals("LIVE")) {
                playlistCounts = dao.findByPlaylistId(key.userId);
                groupCounts = dao.findByUserId(key.userId);
              } else {
                playlistCounts = dao.findLatestByUser(key.userId);
                groupCounts = dao.findByUserIdVod(key.userId);
              }
              HashMap playlistTotals = new HashMap<>();
              LinkedHashMap groupTotals = new LinkedHashMap<>();
              // Each playlist starts at zero, so one with no count rows still gets a group-0
              // summary. groupTotals is a LinkedHashMap, so the summaries keep first-insertion
              // order.
              for (Long playlistId : (List<Long>) playlistIds) {
                playlistTotals.put(playlistId, 0);
              }
              int playlistCountRows = playlistCounts.size();
              for (int n = 0; n < playlistCountRows; n++) {
                IdCountRecord row = (IdCountRecord) playlistCounts.get(n);
                // Rows for other playlists are dropped, and negative counts are clamped to 0
                // before MergeOp(0) sums them. Example: rows of 3 and -2 for playlist 4 give 3 + 0
                // = 3.
                if (row != null && idSet.contains(row.id)) {
                  int count = Math.max(0, row.count);
                  playlistTotals.merge(row.id, count, new MergeOp(0));
                  Long groupId = row.parentId;
                  // A row with a positive parent id also adds its count to that group. A null or
                  // non-positive parent feeds only the playlist total.
                  if (groupId != null && groupId > 0L) {
                    groupTotals.merge(new GroupKey(row.id, row.parentId), count, new MergeOp(0));
                  }
                }
              }
              int groupCountRows = groupCounts.size();
              for (int n = 0; n < groupCountRows; n++) {
                IdCountRecord row = (IdCountRecord) groupCounts.get(n);
                if (row != null) {
                  Long groupId = row.parentId;
                  // Remote playlists are skipped here; their groups are counted from
                  // findByContentType below.
                  if (groupId != null && groupId > 0L && idSet.contains(row.id) && !remoteIds.contains(row.id)) {
                    // Sums into the same keys as the loop above, so a group found in both lists
                    // gets both counts. Example: GroupKey(4, 9) with 3 from the playlist rows and
                    // 5 here ends at 8.
                    groupTotals.merge(new GroupKey(row.id, row.parentId), Math.max(0, row.count), new MergeOp(0));
                  }
                }
              }
              ArrayList sharedGroupCounts = dao.findByContentType(key.userId, key.contentType);
              int sharedRows = sharedGroupCounts.size();
              for (int n = 0; n < sharedRows; n++) {
                IdCountRecord row = (IdCountRecord) sharedGroupCounts.get(n);
                if (row != null) {
                  Long groupId = row.parentId;
                  if (groupId != null && groupId > 0L && remoteIds.contains(row.id)) {
                    groupTotals.merge(new GroupKey(row.id, row.parentId), Math.max(0, row.count), new MergeOp(0));
                  }
                }
              }
              // Playlist-wide totals are stored under group id 0.
              for (Map.Entry entry : (Set<Map.Entry>) playlistTotals.entrySet()) {
                // put replaces instead of merging. The loops above merged only positive group ids,
                // so group 0 holds just the playlist total.
                groupTotals.put(new GroupKey((Long) entry.getKey(), 0L),
                    Math.max(0, ((Integer) entry.getValue()).intValue()));
              }
              ArrayList summaries = new ArrayList<>(groupTotals.size());
              Iterator iterator = groupTotals.entrySet().iterator();
              // Each pass turns one total into a summary. The loop ends in one of two ways: it
              // writes all summaries once the iterator is exhausted, or it drops the write when a
              // revision is missing.
              while (true) {
                if (!iterator.hasNext()) {
                  // flushLock keeps summary writes one at a time. activeRefreshes is raised before
                  // the write and lowered on every path; on failure it is lowered before the error
                  // is rethrown.
                  synchronized (repo.flushLock) {
                    synchronized (repo.stateLock) {
                      repo.activeRefreshes.incrementAndGet();
                    }
                    try {
                      // A false result skips the staleMenus and version updates and spends the
                      // attempt.
                      written = dao.applyMenuChanges(key.userId, key.contentType, matchedRevisions, summaries, now);
                    } catch (Throwable e) {
                      synchronized (repo.stateLock) {
                        repo.activeRefreshes.decrementAndGet();
                      }
                      throw e;
                    }
                    synchronized (repo.stateLock) {
                      // On success the key stops being stale, and its generation advances inside
                      // the same stateLock section that lowers activeRefreshes. No reader under
                      // stateLock sees the count drop without the new generation.
                      if (written) {
                        repo.staleMenus.remove(key);
                        repo.versionFor(key).incrementAndGet();
                      }
                      repo.activeRefreshes.decrementAndGet();
                    }
                    break;
                  }
                }
                Map.Entry entry = (Map.Entry) iterator.next();
                Long countRevision = (Long) revisionByPlaylist.get(((GroupKey) entry.getKey()).playlistId);
                // A group whose playlist has no count revision cancels the whole write, and the
                // summaries built so far are never written.
                if (countRevision == null) {
                  written = false;
                  break;
                }
                GroupMenuSummaryEntity summary = new GroupMenuSummaryEntity();
                summary.userId = key.userId;
                summary.playlistId = ((GroupKey) entry.getKey()).playlistId;
                summary.contentType = key.contentType;
                summary.groupId = ((GroupKey) entry.getKey()).groupId;
                summary.itemCount = Math.max(0, ((Integer) entry.getValue()).intValue());
                summary.countRevision = countRevision;
                summary.updatedAt = now;
                summaries.add(summary);
              }
            } else {
              written = false;
            }
            // After a write, the same flush, snapshot, build and store sequence runs again. If it
            // is still rejected, the loop moves to the next attempt.
            if (written) {
              repo.flushPending();
              repo.flushCounts(key);
              Revision refreshedRevision = repo.snapshotVersion(key);
              menu = repo.buildResult(key);
              if (menu.hidden && repo.storeMenu(key, menu, refreshedRevision)) {
                return menu;
              }
            }
            attempt++;
          }
        }
      // Any mode other than 0 only retries the read: it does not require the hidden flag and never
      // rebuilds counts.
      default:
        {
          GroupMenuCache repo = this.repo;
          CacheKey key = this.key;
          List emptyList = Collections.EMPTY_LIST;
          System.currentTimeMillis();
          Collections.unmodifiableList(new ArrayList<>(emptyList));
          Playlist menu;
          for (int attempt = 0; attempt < 3; attempt++) {
            repo.flushPending();
            repo.flushCounts(key);
            Revision revision = repo.snapshotVersion(key);
            menu = repo.buildResult(key);
            if (repo.storeMenu(key, menu, revision)) {
              return menu;
            }
          }
          ThrowHelper.throwIllegalStateMessage("Group menu structure changed repeatedly while loading");
          menu = null;
          return menu;
        }
    }
  }
}
