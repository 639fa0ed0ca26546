/*
 * Runs one of three searches chosen by the integer variant and returns sports entities, or an
 * empty list when the search does not apply. Variant 0 searches the repository's follow store if
 * the settings' provider ids include "soccersapi". Variant 1 calls team search, and variant 2 or
 * any other value calls player search, both only when AppUtils.isTheSportsDb accepts the settings.
 * Each search runs inside runCatching, so a thrown error yields an empty list instead of
 * propagating.
 */
package app.sports

import app.support.AppUtils

internal class SportsSearchLambda(
    private val `$variant`: Int,
    private val `$settings`: SportsCenterSettings,
    private val `$repository`: EventGuideRepository,
    private val `$query`: String?,
    private val `$sportName`: String?,
) {
    suspend fun search(): List<SportsEntity> = when (`$variant`) {
        0 -> if (EventGuideRepository.Companion.providerIds(`$settings`).contains("soccersapi")) {
            // A null query skips the isSoccer check; otherwise the query must pass isSoccer.
            if (`$query` == null || `$repository`.isSoccer(`$query`)) {
                runCatching { `$repository`.followStore.search(`$sportName`) }.getOrDefault(emptyList())
            } else emptyList()
        } else emptyList()
        1 -> if (AppUtils.isTheSportsDb(`$settings`)) {
            runCatching {
                val api = `$repository`.settings
                val json = api.requestJson(
                    path = "/search/teams",
                    includeKey = true,
                    params = *arrayOf("q" to `$query`),
                )
                api.parseTeamsOrPlayers(json.optJSONArray("teams"), EntityKind.TEAM, `$sportName`)
            }.getOrDefault(emptyList())
        } else emptyList()
        else -> if (AppUtils.isTheSportsDb(`$settings`) && !ExcludedIds.sportKeys.contains(SportsMatcher.canonicalSport(`$query`))) {
            // Reached only if the query's canonical sport is absent from ExcludedIds.sportKeys.
            runCatching {
                val api = `$repository`.settings
                val body = api.requestJson(
                    path = "/search/players",
                    includeKey = true,
                    params = *arrayOf("q" to `$sportName`),
                )
                // The player list may come under "player" or "players".
                val direct = body.optJSONArray("player")
                api.parseTeamsOrPlayers(direct ?: body.optJSONArray("players"), EntityKind.PLAYER, `$query`)
            }.getOrDefault(emptyList())
        } else emptyList()
    }
}
