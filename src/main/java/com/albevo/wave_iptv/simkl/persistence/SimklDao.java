/*
 * Declares storage operations over queued sync actions and stored sync records, mostly scoped by
 * user id and generation and sometimes by entity type or account. Every method except
 * markActionDone is abstract; that default method combines findRecord and insertRecord. List
 * queries return raw ArrayList or List types, so callers cast the elements themselves.
 */
package com.albevo.wave_iptv.simkl.persistence;

import java.util.ArrayList;
import java.util.List;

public interface SimklDao {
    boolean exists(long userId, long generation, long rowId, String entityType);

    int updateAction(long rowId, String status, long scheduledAt, String errorCode, long userId, String entityType, int attempts, long generation, String entityId);

    ArrayList queryActions(long userId, long generation, long now, String status);

    void deleteAction(long userId, long generation, String entityType, String entityId);

    void insertAction(SimklAction action);

    /**
     * May return null when nothing matches, which markActionDone checks before using the result.
     */
    SimklRecord findRecord(long userId, String type, String title, long syncedAt, String externalId);

    void clearPending(long userId, long generation, String entityType);

    void resetActions(long userId, long generation, String status);

    int updateStatus(long userId, long generation, long rowId, String status, String errorCode);

    ArrayList listActions(long userId, long generation, String entityType);

    SimklAction findAction(long userId, long generation, String entityType, String entityId);

    void deleteActions(long userId, long generation, String entityType);

    void clearRecords(long userId);

    ArrayList listActionsByStatus(long userId, long generation, String entityType, String status);

    ArrayList listDueActions(String status, long now, int limit, long userId);

    void insertRecord(SimklRecord record);

    int pendingCount(long userId, long generation, String entityType);

    void setStatus(long userId, long rowId, String status, String errorCode);

    void markRetry(long userId, long rowId, long due, String errorCode);

    void clearActions(long userId);

    void replacePayload(long userId, long generation, String entityId, String payload);

    void deleteRecord(long userId, String type, String title, long syncedAt, String externalId);

    /**
     * Boxed Long, so null means no retry is scheduled; the sync worker then schedules from the
     * current time or skips requeueing.
     */
    Long nextRetryAt(long userId, long generation, String account);

    void insertRecords(List records);

    void moveStage(long userId, String accountId, long generation, String fromStage, String toStage);

    void setActionPayload(long userId, long generation, String accountId, String collection);

    void updateRecord(long userId, String accountId, String fromCollection, long generation, String toCollection);

    void deleteRecords(List records);

    ArrayList listActionsByType(long userId, long generation, String accountId, String collection);

    /**
     * Stamps the key's intent with the current time as syncedAt once its action is gone; a missing
     * intent is skipped.
     */
    default void markActionDone(long userId, long generation, String accountId, String key) {
        // Arguments fill findRecord's parameters by position: accountId as type, "intents" as
        // title, generation as syncedAt and key as externalId.
        SimklRecord intent = findRecord(userId, accountId, "intents", generation, key);
        if (intent != null) {
            // The current wall-clock time replaces syncedAt on the found object before it is
            // written back.
            intent.syncedAt = System.currentTimeMillis();
            insertRecord(intent);
        }
    }
}
