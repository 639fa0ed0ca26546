/*
 * Declares stream reference rows per playlist: a typed list, a delete, a batch save from a raw
 * List, and two single lookups, one by user, type and path query and one by stream id.
 */
package com.albevo.wave_iptv.dao;

import com.albevo.wave_iptv.entity.StalkerStreamRefEntity;

import java.util.ArrayList;
import java.util.List;

public interface StalkerStreamRefDao {
    ArrayList findByPlaylist(long playlistId, String type);

    void saveAll(List refs);

    void deleteByPlaylist(long playlistId);

    StalkerStreamRefEntity findByKey(long userId, String streamType, String pathQuery);

    StalkerStreamRefEntity findByStream(long streamId, String type, String patternId);
}
