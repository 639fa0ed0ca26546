package com.albevo.wave_iptv;

import java.util.ArrayList;
import java.util.List;

import app.epg3.MediaItem2;
import app.epg3.ParsedEntry;

import androidx.sqlite.db.SupportSQLiteQuery;

/**
 * Data access for ChaineTVEntity rows. Argument order differs between methods, so check each
 * signature before calling. For example, countByName takes the text first and the second id last.
 * searchByName ends with offset and limit, while searchPaged starts with offset and limit and
 * findPagedSuspend and findUngroupedPaged start with limit and offset.
 */
public interface ChaineTVDao {
    ChaineTVEntity findByVideoUrl(long userId, long playlistId, String urlStream);

    ArrayList findByPlaylistOrdered(long playlistId);

    ArrayList<ChaineTVEntity> findBetween(long userId, long playlistId, long groupId);

    /**
     * Paging follows the usual rule that offset counts the rows to skip and limit caps the rows
     * returned.
     */
    ArrayList<ChaineTVEntity> searchByName(long userId, long playlistId, String name, int offset, int limit);

    ChaineTVEntity findByNumber(int channelId, long userId, long playlistId);

    ArrayList<ChaineTVEntity> findByName(long userId, long playlistId, long groupId, int limit, int offset);

    int countByName(String name, long userId, int id, long playlistId);

    ArrayList<ChaineTVEntity> getAllChannels();

    ArrayList<ChaineTVEntity> getCategoryChannels(long userId, long playlistId);

    ArrayList<ChaineTVEntity> findAllInPlaylist(long userId);

    ArrayList<ChaineTVEntity> searchPaged(int offset, int limit, long userId, String name);

    ChaineTVEntity findByName(long userId, long playlistId, String name);

    ArrayList findByPlaylistAndGroup(long userId, long playlistId);

    int countUnique(String name, long userId, int channelId, long playlistId);

    void updateVisibility(long userId, long playlistId, long chaineId, boolean isVisible);

    /** UPDATE chaines_tv SET isHidden = ? WHERE userId = ? AND playlistId = ? AND groupId = ? (every channel of the group). */
    void setGroupHidden(long userId, long playlistId, long groupId, boolean hidden);

    ArrayList<ChaineTVEntity> getChannels(long userId, long playlistId);

    boolean existsInGroup(long userId, long playlistId);

    ArrayList findOrdered(long userId);

    boolean existsByNumber(int channelId, long userId, long playlistId);

    void deleteByPlaylist(long userId, long playlistId, long groupeId);

    ArrayList<ChaineTVEntity> findByGroupe(String groupe);

    /**
     * updateAll takes any List, while updateList and insertList take an ArrayList. Lists of
     * ChaineTVEntity are typed; the other row lists are raw, so callers must cast their elements.
     */
    void updateAll(List chaines);

    void deleteOrphans(long userId, long playlistId);

    int countWithName(String groupe, long userId, int originalOrder, long playlistId);

    int countByGroup(long userId, long playlistId, long groupId);

    ArrayList<String> findTvgIds(long playlistId);

    void insertAll(List chaines);

    ChaineTVEntity findChannel(int channelId, long userId, long playlistId);

    ArrayList findByGroupIds(long userId, long playlistId);

    ArrayList<ChaineTVEntity> findByTvgIdInPlaylist(long playlistId, String tvgId);

    ArrayList<ChaineTVEntity> findFavorites(long userId, long playlistId);

    ArrayList<ChaineTVEntity> findSince(long userId, long playlistId, long groupId);

    int countForPlaylist(long userId, long playlistId);

    ArrayList<ChaineTVEntity> findByIds(List ids, long userId, long playlistId);

    ArrayList<ChaineTVEntity> getCustomGroupChannels(long userId, long customGroupId);

    void setGroupForIds(List ids, long userId, long playlistId);

    void setChannelHidden(long userId, int chaineId, long playlistId, boolean hidden);

    void insertList(ArrayList list);

    /**
     * The id is an int, matching ChaineTVEntity.id.
     */
    ChaineTVEntity findByNumberOnly(int channelId);

    int getCount();

    void updateList(ArrayList chaines);

    ArrayList findCustomGroupOptions(long userId, long customGroupId, long playlistId);

    ArrayList findAllInGroup(long userId, long playlistId);

    /** The option rows of findAllInGroup whose channel has no group (groupId NULL), in the same order. */
    default ArrayList<ParsedEntry> getUngroupedNames(long userId, long playlistId) {
        ArrayList<ParsedEntry> ungrouped = new ArrayList<>();
        for (Object row : findAllInGroup(userId, playlistId)) {
            if (((ParsedEntry) row).parentId == null) {
                ungrouped.add((ParsedEntry) row);
            }
        }
        return ungrouped;
    }

    int countMatchingNames(long userId, long playlistId, String groupe, String name);

    MediaItem2 findLogoInfo(int channelId, long userId, long playlistId);

    int countInGroup(long userId, long playlistId);

    ArrayList findFavoriteOptions(long userId, long playlistId);

    /**
     * Takes the from and to positions first, then the two scope ids.
     */
    void updateNumbers(int oldNumber, int newNumber, long userId, long playlistId);

    ArrayList findNamesByPlaylist(long playlistId);

    ArrayList<ChaineTVEntity> listByQuery(SupportSQLiteQuery query);

    ArrayList findPaged(long userId, long playlistId, long afterId, int limit);

    ChaineTVEntity findByTvgId(long userId, long playlistId, String tvgId);

    void insert(ChaineTVEntity item);

    ArrayList<Integer> findIds(long userId, long playlistId);

    ArrayList<ChaineTVEntity> findByIdsList(List tvgIds, long userId, long playlistId);

    ArrayList<ChaineTVEntity> findPagedSuspend(int limit, int offset, long userId, long playlistId);

    ArrayList<ChaineTVEntity> findUngroupedPaged(int limit, int offset, long userId, long playlistId);

    void updateName(String name, long userId, int id, long playlistId);

    ArrayList findGroupOptions(long userId, long playlistId, long groupId);

    ArrayList<ChaineTVEntity> findVisibleInLiveGroups(long userId, long playlistId);

    void deleteGroup(long userId, long playlistId, long groupId);

    ArrayList<ChaineTVEntity> searchByNamePattern(long userId, String value, List playlistIds);
}
