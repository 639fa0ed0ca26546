package com.albevo.wave_iptv;

import java.util.ArrayList;
import java.util.List;

import app.epg3.MediaItem2;

import androidx.sqlite.db.SupportSQLiteQuery;

/**
 * Data access for ChaineTVEntity rows. Argument order differs between methods, so check each
 * signature before calling. For example, countByText takes the text first and the second id last.
 * searchPage ends with offset and limit, while listPage and searchPaged start with them.
 */
public interface ChaineTVDao {
    ChaineTVEntity findByText(long firstId, long secondId, String text);

    ArrayList listByOwner(long id);

    ArrayList listInScope(long firstId, long secondId, long thirdId);

    /**
     * Paging follows the usual rule that offset counts the rows to skip and limit caps the rows
     * returned.
     */
    ArrayList searchPage(long firstId, long secondId, String text, int offset, int limit);

    ChaineTVEntity findByNumber(int number, long firstId, long secondId);

    ArrayList listPageInScope(long firstId, long secondId, long thirdId, int offset, int limit);

    int countByText(String text, long firstId, int value, long secondId);

    ArrayList getAllChannels();

    ArrayList listForPair(long firstId, long secondId);

    ArrayList listByGroup(long id);

    ArrayList searchPaged(int offset, int limit, long id, String text);

    ChaineTVEntity findByTextInScope(long firstId, long secondId, String text);

    ArrayList listVisible(long firstId, long secondId);

    int countMatching(String text, long firstId, int value, long secondId);

    void updateFlagInScope(long firstId, long secondId, long thirdId, boolean flag);

    ArrayList listHidden(long firstId, long secondId);

    boolean existsInScope(long firstId, long secondId);

    ArrayList listByPlaylist(long id);

    boolean existsByNumber(int number, long firstId, long secondId);

    void deleteInScope(long firstId, long secondId, long thirdId);

    ArrayList listByName(String text);

    /**
     * updateAll takes any List, while updateList and insertList take an ArrayList. The lists
     * returned here are raw, so callers must cast their elements.
     */
    void updateAll(List entities);

    void deleteForPair(long firstId, long secondId);

    int countSimilar(String text, long firstId, int value, long secondId);

    int countInScope(long firstId, long secondId, long thirdId);

    ArrayList listBySource(long id);

    void insertAll(List entities);

    ChaineTVEntity findByPosition(int position, long firstId, long secondId);

    ArrayList listOrdered(long firstId, long secondId);

    ArrayList listByText(long id, String text);

    ArrayList listFavorites(long firstId, long secondId);

    ArrayList listInGroup(long firstId, long secondId, long thirdId);

    int countForPair(long firstId, long secondId);

    ArrayList listByIds(List ids, long firstId, long secondId);

    ArrayList listNumbered(long firstId, long secondId);

    void updateByIds(List ids, long firstId, long secondId);

    void updateFlagById(long id, int value, long otherId, boolean flag);

    void insertList(ArrayList entities);

    /**
     * The id is an int, matching ChaineTVEntity.id.
     */
    ChaineTVEntity findById(int id);

    int getCount();

    void updateList(ArrayList entities);

    ArrayList listInRange(long firstId, long secondId, long thirdId);

    ArrayList listSorted(long firstId, long secondId);

    int replaceText(long firstId, long secondId, String oldText, String newText);

    MediaItem2 findMediaItem(int number, long firstId, long secondId);

    int countVisible(long firstId, long secondId);

    ArrayList listUnsorted(long firstId, long secondId);

    /**
     * Takes the from and to positions first, then the two scope ids.
     */
    void movePosition(int from, int to, long firstId, long secondId);

    ArrayList listByUser(long id);

    ArrayList listByQuery(SupportSQLiteQuery query);

    ArrayList listLimited(long firstId, long secondId, long thirdId, int limit);

    ChaineTVEntity findMatchingText(long firstId, long secondId, String text);

    void insert(ChaineTVEntity entity);

    ArrayList listCustomized(long firstId, long secondId);

    ArrayList listByIdList(List ids, long firstId, long secondId);

    ArrayList listPage(int offset, int limit, long firstId, long secondId);

    ArrayList listVisiblePage(int offset, int limit, long firstId, long secondId);

    void updateByText(String text, long firstId, int value, long secondId);

    ArrayList listAround(long firstId, long secondId, long thirdId);

    ArrayList listForUser(long firstId, long secondId);

    void resetInScope(long firstId, long secondId, long thirdId);

    ArrayList listByTextAndIds(long id, String text, List ids);
}
