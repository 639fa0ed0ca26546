package com.albevo.wave_iptv.dao;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The groups of one playlist that a user has hidden: the group_visibility rows of the playlist's
 * groups (GroupVisibilityDao.findVisibilityMap) read the other way round, TRUE for a hidden group.
 */
public final class HiddenGroupDao {
    private final GroupVisibilityDao visibilityDao;

    public HiddenGroupDao(GroupVisibilityDao visibilityDao) {
        this.visibilityDao = visibilityDao;
    }

    public Map<Long, Boolean> getHiddenStates(long userId, long playlistId) {
        LinkedHashMap<Long, Boolean> hidden = new LinkedHashMap<>();
        for (Map.Entry<Long, Boolean> entry : visibilityDao.findVisibilityMap(userId, playlistId).entrySet()) {
            hidden.put(entry.getKey(), entry.getValue() != null ? !entry.getValue() : null);
        }
        return hidden;
    }
}
