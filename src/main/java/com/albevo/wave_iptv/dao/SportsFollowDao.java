/*
 * Declares per-user follows: a typed list, an insert returning a long, a lookup by sport, league
 * and team keys, and deletion by follow id.
 */
package com.albevo.wave_iptv.dao;

import com.albevo.wave_iptv.entity.SportsFollowEntity;

import java.util.ArrayList;

public interface SportsFollowDao {
    ArrayList<SportsFollowEntity> findByUser(long userId);

    long insertFollow(SportsFollowEntity follow);

    SportsFollowEntity findFollow(long userId, String sportKey, String leagueKey, String teamKey);

    void deleteFollow(long userId, long followId);
}
