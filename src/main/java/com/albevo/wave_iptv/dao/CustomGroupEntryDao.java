/*
 * Declares storage for custom-group entries: per-group and per-playlist lists, counts, lookups,
 * inserts, order updates and removals. Most methods take the group id first. The playlist-wide
 * methods put the playlist id before the user id.
 */
package com.albevo.wave_iptv.dao;

import com.albevo.wave_iptv.entity.CustomGroupEntryEntity;

import java.util.ArrayList;
import java.util.List;

public interface CustomGroupEntryDao {

    default void replaceEntries(List entries, long playlistId, long userId) {
        // Deleting first makes the given list the whole set for that playlist and user; in the
        // reverse order, the delete would also drop just-inserted rows that carry the same
        // playlist and user.
        deleteAllEntries(playlistId, userId);
        insertEntries(entries);
    }

    void deleteEntriesForGroup(long groupId);

    ArrayList getEntriesByPlaylist(long playlistId);

    ArrayList<CustomGroupEntryEntity> getEntriesForGroup(long groupId);

    int countEntries(long groupId);

    long insertEntry(CustomGroupEntryEntity entry);

    int countEntriesByName(long playlistId, long userId, String displayName);

    ArrayList<CustomGroupEntryEntity> getEntriesForPlaylist(long groupId, long playlistId);

    void deleteEntry(int entryId, long groupId);

    int countEntriesForPlaylist(long groupId, long playlistId);

    int removeEntries(long groupId, long playlistId, String contentType, List contentIds);

    /**
     * Takes the new position first and the entry id second.
     */
    void updateGroupOrder(int position, long entryId);

    void deleteAllEntries(long playlistId, long userId);

    int countEntriesForUser(long userId);

    int countEntriesWithNames(long playlistId, long userId, String type, List displayNames);

    ArrayList getEntriesByType(long groupId, long playlistId, long userId, String type);

    int countActiveEntries(long playlistId, long userId);

    ArrayList getEntriesByIds(long playlistId, List ids);

    void insertEntries(List entries);

    ArrayList getEntriesByCategory(long playlistId, long userId, String type);

    int countEntriesInCategory(long groupId, long contentId, long playlistId, String contentType);

    CustomGroupEntryEntity findEntry(long groupId, long contentId, long playlistId, String contentType);
}
