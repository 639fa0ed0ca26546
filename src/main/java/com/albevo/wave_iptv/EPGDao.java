package com.albevo.wave_iptv;

import java.util.ArrayList;
import java.util.List;

import kotlinx.coroutines.flow.Flow;

import androidx.sqlite.db.SupportSQLiteQuery;

/**
 * Every query except countEntriesBefore, getEntriesInWindow and findEntriesByQuery is scoped by a
 * numeric channel key.
 */
public interface EPGDao {
    ArrayList<EPGEntity> getEntriesByDate(long channelKey, String query);

    ArrayList<EPGEntity> getUpcomingEntries(long channelKey);

    int countEntriesBetween(long channelKey, String minTime, String maxTime);

    /**
     * limit comes before offset and both are ints, so swapping them still compiles.
     */
    ArrayList<EPGEntity> getEntriesPage(int limit, int offset, long channelKey, String query);

    void deleteEntriesForChannel(long channelKey);

    EPGEntity getEntry(long channelKey, String start, String end);

    ArrayList<EPGEntity> getAllEntries(long channelKey);

    int countEntriesForChannel(long channelKey);

    int countEntriesBefore(long minTime);

    int countEntriesTotal(long channelKey);

    /**
     * Here the limit comes first and the time bounds are longs, unlike the string bounds used by
     * countEntriesBetween.
     */
    ArrayList<EPGEntity> getEntriesInWindow(int limit, long minTime, long maxTime);

    ArrayList<EPGEntity> getEntriesForDay(long channelKey, String start, String end);

    EPGEntity getCurrentEntry(long channelKey);

    ArrayList<EPGEntity> getEntriesForChannel(long channelKey);

    ArrayList<EPGEntity> getEntriesAfter(long channelKey);

    ArrayList<EPGEntity> findEntriesByQuery(SupportSQLiteQuery query);

    Flow<Boolean> findEntryWindow(long channelKey, long maxTime, String start, String end);

    ArrayList<EPGEntity> getEntriesBetween(long channelKey, String start, String end);

    ArrayList<EPGEntity> getEntriesForChannels(long channelKey, ArrayList<String> channelKeys);

    ArrayList<EPGEntity> getEntriesByIds(long channelKey, ArrayList<String> pkgNameGet);

    /**
     * getEntriesByKeys and getEntriesByNames share one signature, so calling the wrong one still
     * compiles.
     */
    ArrayList<EPGEntity> getEntriesByKeys(long channelKey, String start, String end, List<String> channelKeys);

    ArrayList<EPGEntity> getEntriesByNames(long channelKey, String start, String end, List<String> channelKeys);
}
