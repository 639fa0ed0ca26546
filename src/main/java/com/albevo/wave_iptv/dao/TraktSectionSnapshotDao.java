/*
 * Declares snapshot rows keyed by user or playlist id plus tags and source strings: a single save,
 * an upsert returning an int, a batch save from a raw List, list queries, and deletes per snapshot
 * or per user.
 */
package com.albevo.wave_iptv.dao;

import java.util.ArrayList;
import java.util.List;

public interface TraktSectionSnapshotDao {
    void saveSnapshot(long userId, long playlistId, String source, String tags);

    void deleteByUser(long userId);

    void clearByUser(long userId);

    void deleteSnapshot(long userId, String tags, String source);

    void saveAll(List previewSnapshot);

    ArrayList findByType(long playlistId, String tags);

    int upsertSnapshot(long userId, long remoteId, long isItemRemote, String source, String tags);

    ArrayList findSnapshotItems(long playlistId, String tags, String source);

    ArrayList findSnapshots(long userId, String tags, String source);
}
