/*
 * Adds one content item to a custom group as a Callable that returns whether a row was inserted.
 * It normalizes the raw content type first, so the duplicate lookup, the stored row and the menu
 * update all use the same type string. It refuses a duplicate and refuses a playlist with enabled
 * group sync that already holds 2000 entries in the group. Otherwise it appends the entry at the
 * end of the group and then updates the group menu through the same helper that supplied both
 * DAOs.
 */
package app.content;

import com.albevo.wave_iptv.dao.CustomGroupEntryDao;
import com.albevo.wave_iptv.dao.GroupSyncDao;
import com.albevo.wave_iptv.entity.CustomGroupEntryEntity;
import com.albevo.wave_iptv.entity.GroupSyncStateEntity;

import app.groupmenu.GroupMenuCache;
import app.sports.WatchSyncHelper;

import java.util.Date;
import java.util.concurrent.Callable;

public final class AddCustomGroupEntryTask implements Callable<Boolean> {
    public final String rawKey;
    public final WatchSyncHelper daos;
    public final long groupId;
    public final long contentId;
    public final long playlistId;
    public final long userId;

    public AddCustomGroupEntryTask(String rawKey, WatchSyncHelper daos, long groupId, long contentId, long playlistId, long userId) {
        this.rawKey = rawKey;
        this.daos = daos;
        this.groupId = groupId;
        this.contentId = contentId;
        this.playlistId = playlistId;
        this.userId = userId;
    }

    @Override
    public final Boolean call() {
        String normalizedContentType = GroupMenuCache.normalizeContentType(this.rawKey);
        WatchSyncHelper daos = this.daos;
        CustomGroupEntryDao customGroupEntryDao = daos.customGroupEntryDao;
        // A match on group, content, playlist and normalized type returns FALSE before any write,
        // so running the task twice for the same item inserts one row.
        if (customGroupEntryDao.findEntry(this.groupId, this.contentId, this.playlistId, normalizedContentType) != null) {
            return Boolean.FALSE;
        }
        // Synced groups are capped at 2000 entries
        GroupSyncStateEntity syncState = daos.groupSyncDao.findState(this.playlistId);
        // The cap counts only this playlist's entries in the group, and a playlist with no sync
        // state row, or with sync disabled, has no cap at all.
        if (syncState != null && syncState.enabled && customGroupEntryDao.countEntriesForPlaylist(this.groupId, this.playlistId) >= 2000) {
            return Boolean.FALSE;
        }
        // The new entry goes after the current ones: with 5 entries it takes position 5.
        int position = customGroupEntryDao.countEntries(this.groupId);
        CustomGroupEntryEntity customGroupEntryEntity = new CustomGroupEntryEntity();
        customGroupEntryEntity.groupId = this.groupId;
        customGroupEntryEntity.userId = this.userId;
        customGroupEntryEntity.playlistId = this.playlistId;
        customGroupEntryEntity.contentType = normalizedContentType;
        customGroupEntryEntity.contentId = this.contentId;
        customGroupEntryEntity.addedAt = new Date();
        customGroupEntryEntity.position = position;
        customGroupEntryDao.insertEntry(customGroupEntryEntity);
        // The group menu is touched only after a successful insert, so rejected adds leave its
        // counts as they are.
        daos.touchGroupMenu(this.userId, this.playlistId, normalizedContentType);
        return Boolean.TRUE;
    }
}
