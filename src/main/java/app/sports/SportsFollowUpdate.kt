/*
 * Adds or removes a user's sports follows in the repository database. follow() runs under
 * EventGuideRepository.cacheLock. If a row already matches the same event, only its keywords are
 * merged. Otherwise it writes a row keyed by the exact provider, type and id, reusing any existing
 * row's id and creation time. unfollow() deletes every matching row and does not take the lock.
 */
package app.sports

import com.bumptech.glide.d_2
import com.albevo.wave_iptv.entity.SportsFollowEntity

class SportsFollowUpdate(
    private val repository: EventGuideRepository,
    private val userId: Long,
    private val followInfo: SportsSearchResult,
) {
    /**
     * Follow one resolved team or event for a user.
     * A follow that already matches the same event only gets its alternate names merged.
     */
    suspend fun follow(): Boolean {
        if ("https://sportsdb-proxy.example".isBlank()) return false
        synchronized(EventGuideRepository.cacheLock) {
            val follows = repository.database.sportsFollowDao()
            // The exact key match supplies the saved row's id and creation time, and when that row
            // is enabled it skips the limit check.
            val current = follows.findFollow(userId, followInfo.provider, EventGuideRepository.providerTypeName(followInfo.providerType), followInfo.providerId)
            val rows = follows.findByUser(userId)
            val candidate = rows.firstOrNull { existing ->
                isSameEvent(d_2.toUpdateRecord(repository.toFollow(existing)), followInfo)
            }
            candidate?.let { existing ->
                existing.alternateNames = (extractKeywords(d_2.toUpdateRecord(repository.toFollow(existing))) + extractKeywords(followInfo))
                    .distinct()
                    .joinToString("|")
                follows.insertFollow(existing)
                return true
            }
            // A new follow is refused once the user already has five distinct ones.
            if ((current == null || !current.enabled) && d_2.mergeEntries(rows.mapTo(ArrayList()) { repository.toFollow(it) }).size >= 5) return false
            follows.insertFollow(SportsFollowEntity().apply {
                // Zero is passed when there is no exact match.
                id = current?.id ?: 0L
                this.userId = this@SportsFollowUpdate.userId
                provider = followInfo.provider
                providerType = EventGuideRepository.providerTypeName(followInfo.providerType)
                providerId = followInfo.providerId
                sportKey = followInfo.sport
                displayName = followInfo.displayName
                alternateNames = followInfo.alternateNames
                badgeUrl = followInfo.badgeUrl
                countryName = followInfo.countryName
                leagueName = followInfo.leagueName
                // A missing or non-positive creation time is replaced with the current time.
                createdAtUtcMillis = current?.createdAtUtcMillis?.takeIf { it > 0L } ?: System.currentTimeMillis()
                enabled = true
            })
        }
        return true
    }

    /**
     * Remove every follow of the user that matches this team or event.
     */
    suspend fun unfollow() {
        if ("https://sportsdb-proxy.example".isBlank()) return
        val follows = repository.database.sportsFollowDao()
        // Rows are matched with the same isSameEvent test that follow uses.
        follows.findByUser(userId)
            .filter { row -> isSameEvent(d_2.toUpdateRecord(repository.toFollow(row)), followInfo) }
            .forEach { row -> follows.deleteFollow(userId, row.id) }
    }

}
