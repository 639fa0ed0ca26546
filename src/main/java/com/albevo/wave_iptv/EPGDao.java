package com.albevo.wave_iptv;

import java.util.ArrayList;
import java.util.List;

import kotlinx.coroutines.flow.Flow;

import androidx.sqlite.db.SupportSQLiteQuery;

import app.epg3.EntryHolder;
import app.epg3.ProgramSummary;
import support.ChannelProgramCount;
import support.EpgChannelCountRow;
import support.SourceProgramCount;

/**
 * Every query except getEntryById and findEntriesByQuery is scoped by a playlist id.
 */
public interface EPGDao {
    ArrayList<EPGEntity> findByTitle(long playlistId, String pattern);

    ArrayList<ProgramSummary> getNamedChannels(long playlistId);

    int deleteEntriesOutside(long playlistId, String start, String stop);

    /**
     * searchMode comes before offset and both are ints, so swapping them still compiles.
     */
    ArrayList<EPGEntity> searchEntries(int searchMode, int offset, long playlistId, String pattern);

    void deleteEntriesForPlaylist(long playlistId);

    EPGEntity getEntry(long playlistId, String channel, String time);

    ArrayList<ProgramSummary> getChannels(long playlistId);

    int countEntries(long playlistId);

    int countEntriesWithoutSource(long playlistId);

    int countEntriesTotal(long playlistId);

    /**
     * Here the limit comes first and the other two arguments are longs: the playlist and the last
     * id already read.
     */
    ArrayList<EntryHolder> getTitlesAfter(int limit, long playlistId, long afterId);

    ArrayList<ProgramSummary> getChannelsInRange(long playlistId, String from, String to);

    EPGEntity getEntryById(long id);

    ArrayList<ChannelProgramCount> getProgramCountsByChannel(long playlistId);

    ArrayList<SourceProgramCount> getSourceProgramCounts(long playlistId);

    ArrayList<EPGEntity> findEntriesByQuery(SupportSQLiteQuery query);

    Flow<Boolean> observeGroupHasEntries(long playlistId, long groupId, String start, String end);

    ArrayList<EpgChannelCountRow> getChannelStatsInRange(long playlistId, String from, String to);

    ArrayList<ProgramSummary> getChannelsByIds(long playlistId, ArrayList<String> channelIds);

    ArrayList<EpgChannelCountRow> getChannelStatsByIds(long playlistId, ArrayList<String> channelIds);

    /**
     * getDetailedEntriesByNames and getEntriesByNames share one signature, so calling the wrong one
     * still compiles.
     */
    ArrayList<EPGEntity> getDetailedEntriesByNames(long playlistId, String start, String stop, List<String> names);

    ArrayList<EPGEntity> getEntriesByNames(long playlistId, String start, String stop, List<String> names);
}
