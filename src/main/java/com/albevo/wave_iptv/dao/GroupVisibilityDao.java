/*
 * Declares group visibility storage: one nullable Boolean per user and group, an insertion-ordered
 * Long-to-Boolean map per user and playlist, a per-user map and a batch save from a raw List.
 */
package com.albevo.wave_iptv.dao;

import com.albevo.wave_iptv.entity.GroupVisibilityEntity;

import java.util.LinkedHashMap;
import java.util.List;

public interface GroupVisibilityDao {

    void saveVisibility(GroupVisibilityEntity groupVisibilityEntity);

    Boolean findVisibility(long userId, long groupId);

    LinkedHashMap<Long, Boolean> findVisibilityMap(long userId, long playlistId);

    LinkedHashMap findVisibilityByUser(long userId);

    void saveVisibilities(List updates);
}
