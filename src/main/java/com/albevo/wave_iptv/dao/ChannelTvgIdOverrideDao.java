package com.albevo.wave_iptv.dao;

import com.albevo.wave_iptv.entity.ChannelTvgIdOverrideEntity;

import java.util.ArrayList;

/**
 * Channel tvg-id overrides, scoped per playlist and user.
 */
public interface ChannelTvgIdOverrideDao {
    ArrayList getTvgIdOverrides(long playlistId, long userId);

    void insertTvgIdOverride(ChannelTvgIdOverrideEntity override);
}
