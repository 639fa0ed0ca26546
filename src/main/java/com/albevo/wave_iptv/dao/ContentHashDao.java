/*
 * Keeps one hash per content item for a playlist, user and source type. It also turns stored rows
 * into maps from content id to hash. The abstract methods are the queries, and the default methods
 * loop over their results.
 */
package com.albevo.wave_iptv.dao;

import com.albevo.wave_iptv.entity.ContentHashEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.database.adapters.ContentIdHash;

public abstract class ContentHashDao {
    public abstract void insertHash(ContentHashEntity entry);
    /** Inserts each entry in order. */
    public void insertAll(List<ContentHashEntity> entries) {
        // Each entry goes through its own insertHash call, whereas insertHashes takes the whole
        // list at once.
        for (ContentHashEntity entry : entries) {
            insertHash(entry);
        }
    }

    /**
     * Unlike the other lookups, the source id comes first and the playlist id last.
     */
    public abstract String findHash(String sourceId, long userId, int type, long playlistId);

    public abstract void deleteHashes(long playlistId, long userId, String sourceType);

    public abstract int deleteHashesFor(long playlistId, long userId, String sourceType, List<String> contentIds);

    public abstract int countHashes(long playlistId, long userId, String sourceType);

    public abstract ArrayList<ContentIdHash> getHashes(long playlistId, long userId, String sourceType);

    public HashMap<Integer, String> getHashMap(long playlistId, long userId, String sourceType) {
        HashMap<Integer, String> hashMap = new HashMap<>();
        ArrayList<ContentIdHash> hashes = getHashes(playlistId, userId, sourceType);
        for (int i = 0, size = hashes.size(); i < size; i++) {
            ContentIdHash entry = hashes.get(i);
            // A content id that appears in more than one row keeps the hash of the last such row.
            hashMap.put(entry.contentId, entry.hash);
        }
        return hashMap;
    }

    public abstract ArrayList<ContentIdHash> getHashesFor(long playlistId, long userId, String sourceType, List<String> contentIds);

    public Map<Integer, String> getHashMapFor(long playlistId, long userId, String sourceType, List<String> contentIds) {
        if (contentIds == null || contentIds.isEmpty()) {
            // Null or empty ids return the shared immutable empty map without any query, whereas
            // the other path returns a writable HashMap sized to the row count.
            return Collections.EMPTY_MAP;
        }
        ArrayList<ContentIdHash> hashes = getHashesFor(playlistId, userId, sourceType, contentIds);
        HashMap<Integer, String> hashMap = new HashMap<>(hashes.size());
        for (int i = 0, size = hashes.size(); i < size; i++) {
            ContentIdHash entry = hashes.get(i);
            hashMap.put(entry.contentId, entry.hash);
        }
        return hashMap;
    }

    public abstract void insertHashes(List entries);
}
