package com.albevo.wave_iptv.dao;

import com.albevo.wave_iptv.entity.ChannelTvgIdOverrideEntity;

import java.util.ArrayList;

/**
 * Channel tvg-id overrides, scoped per user and playlist (user id first).
 */
public interface ChannelTvgIdOverrideDao {
    ArrayList getTvgIdOverrides(long userId, long playlistId);

    void insertTvgIdOverride(ChannelTvgIdOverrideEntity override);
}
