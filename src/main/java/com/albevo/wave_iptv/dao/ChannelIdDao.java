package com.albevo.wave_iptv.dao;

import java.util.ArrayList;

/** Ids of a playlist's content that the user's own groups hold, by content type (LIVE, VOD, SERIE). */
public interface ChannelIdDao {
    ArrayList findIds(long userId, long playlistId, String type);
}
