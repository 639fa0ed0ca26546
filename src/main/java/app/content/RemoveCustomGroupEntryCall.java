/*
 * Looks up a custom group entry by user, playlist, entry id and normalized group key. When that
 * entry exists and the category count is positive, it touches the group menu and returns the
 * entry's userId. Otherwise it returns null.
 */
package app.content;

import app.groupmenu.GroupMenuCache;
import app.sports.WatchSyncHelper;

import com.albevo.wave_iptv.dao.CustomGroupEntryDao;
import com.albevo.wave_iptv.entity.CustomGroupEntryEntity;

import java.util.concurrent.Callable;

public final class RemoveCustomGroupEntryCall implements Callable<Long> {
    public final String groupName;
    public final WatchSyncHelper database;
    public final long userId;
    public final long playlistId;
    public final long entryId;

    public RemoveCustomGroupEntryCall(
            String groupName,
            WatchSyncHelper database,
            long userId,
            long playlistId,
            long entryId) {
        this.groupName = groupName;
        this.database = database;
        this.userId = userId;
        this.playlistId = playlistId;
        this.entryId = entryId;
    }

    @Override
    public final Long call() {
        String groupKey = GroupMenuCache.normalizeContentType(this.groupName);
        // getClass() throws NullPointerException on a null key before any DAO call.
        groupKey.getClass();

        WatchSyncHelper database = this.database;
        CustomGroupEntryDao customGroupEntryDao = database.customGroupEntryDao;
        long userId = this.userId;
        long playlistId = this.playlistId;
        long entryId = this.entryId;
        CustomGroupEntryEntity entry = customGroupEntryDao.findEntry(userId, playlistId, entryId, groupKey);
        // Both the lookup and a positive count are required; either failing returns a null Long.
        if (entry == null || database.customGroupEntryDao.countEntriesInCategory(userId, playlistId, entryId, groupKey) <= 0) {
            return null;
        }

        database.touchGroupMenu(entry.userId, entryId, groupKey);
        return entry.userId;
    }
}
