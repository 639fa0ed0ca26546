package com.albevo.wave_iptv.dao;

import java.util.ArrayList;

/**
 * The live channel history: the LIVE rows of watch_history (one per channel watched, keyed by the
 * channel's user, playlist and id as text), read back as their chaines_tv rows.
 */
public interface HistoryDao {
    /**
     * The channels of the newest LIVE rows of every user, deleted rows left out, newest first, at
     * most max (ChaineTVEntity; ChannelHistoryManager rebuilds a lost history from them).
     */
    ArrayList getRecent(int max);

    /** Drops the LIVE rows watched before cutoff (epoch ms). */
    void deleteOlderThan(long cutoff);
}
