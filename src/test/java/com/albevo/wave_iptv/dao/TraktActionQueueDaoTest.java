/*
 * Runs TraktActionQueueDao's default methods against a proxy that answers lookups from an
 * in-memory map and records writes. Each test seeds stored with cooldown ends or a queued row,
 * calls a default method, then checks what was captured in cooldownUpdates and saved.
 */
package com.albevo.wave_iptv.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.albevo.wave_iptv.entity.TraktActionQueueEntity;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.Test;

/**
 * Trakt's queue (TraktActionTask enqueues through enqueueIfNewer; ActionQueueDeleteTask and ActionThrottleTask
 * schedule cooldowns after a rate limit) never sends an older action over a newer one and never before a cooldown
 * ends, and a later, shorter rate-limit answer cannot shorten a cooldown.
 */
public class TraktActionQueueDaoTest {

    /** The queried rows the default methods read; what they write is recorded. */
    private final Map<String, Object> stored = new HashMap<>();
    /**
     * Element 1 of each recorded argument array is the cooldown end the tests compare.
     */
    private final List<Object[]> cooldownUpdates = new ArrayList<>();
    private final List<TraktActionQueueEntity> saved = new ArrayList<>();

    /**
     * Setters and saveAction only record; every other method, including the default ones under
     * test, runs its own body through invokeDefault, so its lookups come back to this switch and
     * get null for absent keys.
     */
    private final TraktActionQueueDao dao = (TraktActionQueueDao) Proxy.newProxyInstance(
            TraktActionQueueDao.class.getClassLoader(), new Class<?>[] {TraktActionQueueDao.class},
            (InvocationHandler) (proxy, method, args) -> {
                switch (method.getName()) {
                    case "findAccountCooldownUntil": return stored.get("account");
                    case "findActionTypeCooldownUntil": return stored.get("type:" + args[2]);
                    case "findByDedupeKey": return stored.get("key:" + args[1]);
                    case "setAccountCooldown":
                    case "setActionTypeCooldown": cooldownUpdates.add(args); return 1;
                    case "saveAction": saved.add((TraktActionQueueEntity) args[0]); return null;
                    default: return InvocationHandler.invokeDefault(proxy, method, args);
                }
            });

    @Test
    public void aCooldownIsOnlyExtendedAndKeptInOneMarkerRowPerScope() {
        // The stored account cooldown of 5000 is later than the requested 3000, so 5000 must be
        // written; no type cooldown is stored, so 7000 is written as given.
        stored.put("account", 5000L);
        dao.scheduleAccountCooldown(1L, 3000L, "429");
        dao.scheduleActionTypeCooldown(1L, 7000L, "history", "429");

        assertEquals(5000L, cooldownUpdates.get(0)[1]);
        assertEquals(7000L, cooldownUpdates.get(1)[1]);
        TraktActionQueueEntity account = saved.get(0);
        TraktActionQueueEntity type = saved.get(1);
        // Each scope gets its own marker row, told apart by retryCount and by dedupeKey.
        assertEquals(-3, account.retryCount);
        assertEquals(5000L, account.runAfterAt);
        assertEquals(-2, type.retryCount);
        assertEquals(7000L, type.runAfterAt);
        assertEquals("history", type.actionType);
        assertTrue(type.dedupeKey.endsWith("history"));
        assertFalse(type.dedupeKey.equals(account.dedupeKey));
    }

    @Test
    public void anActionIsQueuedOnlyWhenNewerAndRunsAfterTheLatestCooldown() {
        TraktActionQueueEntity queued = action(10L, 0L);
        stored.put("key:" + queued.dedupeKey, queued);
        // Same dedupe key and equal createdAt 10: not newer, so it is refused and nothing is
        // saved.
        assertFalse(dao.enqueueIfNewer(action(10L, 1000L)));
        assertTrue(saved.isEmpty());

        stored.put("type:history", 4000L);
        stored.put("account", 2500L);
        // createdAt 11 beats 10; runAfterAt becomes the latest of 1000, account 2500 and type
        // 4000, so 4000.
        assertTrue(dao.enqueueIfNewer(action(11L, 1000L)));
        assertEquals(4000L, saved.get(0).runAfterAt);
        stored.put("account", 9500L);
        // Now the account end 9500 is the latest of 5000, 9500 and 4000.
        assertTrue(dao.enqueueIfNewer(action(12L, 5000L)));
        assertEquals(9500L, saved.get(1).runAfterAt);
    }

    /**
     * Every action shares user, dedupe key and type, so each call collides with the queued row.
     */
    private static TraktActionQueueEntity action(long createdAt, long runAfterAt) {
        TraktActionQueueEntity action = new TraktActionQueueEntity();
        action.userId = 1L;
        action.dedupeKey = "history:movie:42";
        action.actionType = "history";
        action.createdAt = createdAt;
        action.runAfterAt = runAfterAt;
        return action;
    }
}
