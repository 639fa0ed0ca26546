package cache

import app.groupmenu.CacheKey
import app.groupmenu.GroupMenuCache

/**
 * The live-TV groups kept in memory: the "LIVE" group menus of GroupMenuCache, which the guide's
 * group loads read (EpgLoadLambda). CustomGroupManagementActivity drops them after a custom group
 * change, as it drops FilmsActivity's group cache for films and series.
 */
object LiveCache {
    /**
     * Invalidates the LIVE menu of every user that has one cached or marked stale, so the next read
     * builds it again. Nothing is held before the menu cache was first created.
     */
    @JvmStatic
    fun invalidate() {
        val menus = GroupMenuCache.instance ?: return
        val userIds = LinkedHashSet<Long>()
        for (key in menus.cache.keys + menus.staleMenus.keys) {
            if (key is CacheKey && key.contentType == "LIVE") {
                userIds.add(key.userId)
            }
        }
        for (userId in userIds) {
            menus.invalidateGroups(3, "LIVE", userId)
        }
    }
}
