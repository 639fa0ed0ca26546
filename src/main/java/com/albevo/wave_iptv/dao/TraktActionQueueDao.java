/*
 * Queues Trakt actions per user and keeps account-wide and per-action-type cooldowns that push
 * runAfterAt later. The two schedule methods read the cooldown in force, keep the later end time,
 * pass it to the set call and then save a marker row holding it. enqueueIfNewer drops an action
 * whose dedupe key already holds an equal or newer one, then delays runAfterAt past both cooldowns
 * before saving.
 */
package com.albevo.wave_iptv.dao;

import com.albevo.wave_iptv.entity.TraktActionQueueEntity;

import java.util.ArrayList;

public interface TraktActionQueueDao {
    void deleteByUser(long userId);

    ArrayList findPending(long userId);

    void saveAction(TraktActionQueueEntity action);

    int markFailed(long userId, String dedupeKey, String retryCount, long lastError, String runAfterAt);

    ArrayList findByUserAndPlaylist(long userId, long playlistId);

    ArrayList findByActionType(long userId, String actionType);

    ArrayList findByContentType(long userId, String contentType);

    Long findActionTypeCooldownUntil(long userId, long now, String actionType);

    Long findAccountCooldownUntil(long userId, long now);

    Long findLatestRunAfter(long userId);

    int setAccountCooldown(long userId, long cooldownUntil, String lastError);

    int setActionTypeCooldown(long userId, long cooldownUntil, String actionType, String lastError);

    TraktActionQueueEntity findByDedupeKey(long userId, String dedupeKey);

    boolean hasPending(long userId, long retryCount);

    int insertAction(long userId, String dedupeKey, long playlistId, String actionType, String contentType, int explicitAction, long runAfterAt, String retryCount);

    default int scheduleAccountCooldown(long userId, long cooldownUntil, String lastError) {
        // A null result means no cooldown was found, and the requested cooldownUntil is then used
        // as is.
        Long existing = findAccountCooldownUntil(userId, System.currentTimeMillis());
        // A shorter request never cuts an active cooldown: an existing 5000 against a requested
        // 3000 keeps 5000.
        long safeCooldownUntil = Math.max(cooldownUntil, existing != null ? existing : cooldownUntil);
        // This int is the method's result; the marker save below does not change it.
        int updated = setAccountCooldown(userId, safeCooldownUntil, lastError);

        // Marker row holding the account-wide cooldown (retry count -3)
        TraktActionQueueEntity cooldownAction = new TraktActionQueueEntity();
        cooldownAction.userId = userId;
        // Every account cooldown for a user uses this same dedupe key.
        cooldownAction.dedupeKey = "__trakt_account_cooldown__";
        cooldownAction.playlistId = 0L;
        cooldownAction.actionType = "";
        cooldownAction.contentType = "";
        cooldownAction.payloadJson = "{}";
        cooldownAction.explicitAction = false;
        cooldownAction.createdAt = 0L;
        // The marker row stores the merged end time, not the requested one.
        cooldownAction.runAfterAt = safeCooldownUntil;
        // Marker rows carry retryCount -3 for the account cooldown.
        cooldownAction.retryCount = -3;
        cooldownAction.lastError = lastError;
        saveAction(cooldownAction);
        return updated;
    }

    default int scheduleActionTypeCooldown(long userId, long cooldownUntil, String actionType, String lastError) {
        Long existing = findActionTypeCooldownUntil(userId, System.currentTimeMillis(), actionType);
        long safeCooldownUntil = Math.max(cooldownUntil, existing != null ? existing : cooldownUntil);
        int updated = setActionTypeCooldown(userId, safeCooldownUntil, actionType, lastError);

        // Marker row holding the cooldown for one action type (retry count -2)
        TraktActionQueueEntity cooldownAction = new TraktActionQueueEntity();
        cooldownAction.userId = userId;
        // The key is the prefix plus the action type, so each type gets its own marker.
        cooldownAction.dedupeKey = "__trakt_action_type_cooldown__:".concat(actionType);
        cooldownAction.playlistId = 0L;
        cooldownAction.actionType = actionType;
        cooldownAction.contentType = "";
        cooldownAction.payloadJson = "{}";
        cooldownAction.explicitAction = false;
        cooldownAction.createdAt = 0L;
        cooldownAction.runAfterAt = safeCooldownUntil;
        // Marker rows carry retryCount -2 for an action-type cooldown.
        cooldownAction.retryCount = -2;
        cooldownAction.lastError = lastError;
        saveAction(cooldownAction);
        return updated;
    }

    default boolean enqueueIfNewer(TraktActionQueueEntity entity) {
        TraktActionQueueEntity existing = findByDedupeKey(entity.userId, entity.dedupeKey);
        // A stored row with the same dedupe key wins when its createdAt is equal or later:
        // existing 200 against incoming 200 returns false and saves nothing.
        if (existing != null && existing.createdAt >= entity.createdAt) {
            return false;
        }
        Long actionTypeCooldownUntil = findActionTypeCooldownUntil(entity.userId, System.currentTimeMillis(), entity.actionType);
        Long accountCooldownUntil = findAccountCooldownUntil(entity.userId, System.currentTimeMillis());
        long safeRunAfterAt = entity.runAfterAt;
        // Each cooldown can only move runAfterAt later: runAfterAt 100 with a type cooldown of 150
        // and an account cooldown of 120 gives 150.
        if (actionTypeCooldownUntil != null && actionTypeCooldownUntil > safeRunAfterAt) {
            safeRunAfterAt = actionTypeCooldownUntil;
        }
        if (accountCooldownUntil != null && accountCooldownUntil > safeRunAfterAt) {
            safeRunAfterAt = accountCooldownUntil;
        }
        // The caller's entity is changed in place, so it sees the adjusted runAfterAt after the
        // call.
        entity.runAfterAt = safeRunAfterAt;
        saveAction(entity);
        return true;
    }
}
