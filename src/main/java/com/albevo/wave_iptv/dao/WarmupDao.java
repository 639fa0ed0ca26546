package com.albevo.wave_iptv.dao;

/**
 * The loading screen's database warm-up (ChannelCountTask code 0, run when no user and playlist are
 * active): it reads the tables that the profile and playlist choice read next, so the database is
 * open and their pages are cached before those screens query them.
 */
public interface WarmupDao {
    void warmUp();
}
