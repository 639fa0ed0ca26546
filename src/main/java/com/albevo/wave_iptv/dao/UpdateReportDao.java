/*
 * Declares update report storage on two levels. Runs are inserted with a long result and updated
 * by report id with a status or with total and success counts, a status and an error. Content rows
 * are inserted singly or in a batch and queried by run, status, failure or user. clearAll,
 * deleteExpired and a per-user delete handle cleanup.
 */
package com.albevo.wave_iptv.dao;

import com.albevo.wave_iptv.entity.UpdateReportContentEntity;
import com.albevo.wave_iptv.entity.UpdateReportRunEntity;

import java.util.ArrayList;

public interface UpdateReportDao {
    void updateRunStatus(long reportId, String status);

    long insertRun(UpdateReportRunEntity run);

    ArrayList findFilmsByPlaylist(long userId, long playlistId);

    ArrayList findRecentRuns(long userId, long limit);

    UpdateReportRunEntity findLatestRun(long userId);

    UpdateReportRunEntity findRun(long userId, long reportId);

    void updateRunSummary(long reportId, long total, long success, String status, String error);

    long insertContent(UpdateReportContentEntity content);

    void insertContentBatch(ArrayList result);

    ArrayList findContentsByRun(long userId, long reportId);

    ArrayList findContentsByStatus(long userId, String status, String contentId);

    ArrayList findFailedContents(long userId, long reportId);

    void updateContent(long reportId, String status);

    void deleteContent(long userId, String reportId);

    void clearAll();

    void deleteExpired();

    void deleteByUser(long userId);

    ArrayList findContentsByUser(long userId);

    int countRuns(long userId);
}
