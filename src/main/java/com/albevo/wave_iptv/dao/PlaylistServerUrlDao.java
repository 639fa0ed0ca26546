/*
 * Declares per-playlist server URL storage: list, delete, count and a batch save from a raw List.
 */
package com.albevo.wave_iptv.dao;

import java.util.ArrayList;
import java.util.List;

public interface PlaylistServerUrlDao {
    ArrayList findByPlaylist(long playlistId);

    void deleteByPlaylist(long playlistId);

    int countByPlaylist(long playlistId);

    void saveAll2(List playlistServerUrlEntityList);

    ArrayList getAll();
}
