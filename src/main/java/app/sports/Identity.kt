/*
 * Builds a comparable identity from a search result out of a canonical sport key, an entity type,
 * a signature of display and league names, a normalized country and cleaned keywords. buildKeys
 * turns these into lookup strings and overlaps tests two identities for a match.
 */
package app.sports

import app.sports.SportsMatcher.canonicalSport
import app.sports.SportsMatcher.normalizeName
import app.sports.SportsNameNormalizer.Companion.buildSignature
import app.sports.SportsNameNormalizer.Companion.cleanName
import app.sports.SportsNameNormalizer.Companion.namesMatch
import app.sports.SportsNameNormalizer.Companion.personKey

/**
 * Generated equals and hashCode use only result.
 */
data class Identity(val result: SportsSearchResult) {
    val key: String = canonicalSport(result.sport)
    /**
     * A key found in individualSportNames forces PLAYER, overriding the provider's type.
     */
    val type: EntityKind =
        if (key in individualSportNames) EntityKind.PLAYER else result.providerType
    val signature: String = buildSignature(
        listOf(result.displayName, result.leagueName)
    )
    val label: String? = normalizeName(result.countryName)
    val keys: Set<String> = extractKeywords(result).map { cleanName(it) }.toSet()

    /**
     * Gives one string per distinct personKey, or an empty list when there are no keywords.
     */
    fun buildKeys(): List<String> = keys
        .map { personKey(it, key) }
        .map { "$key:$type:$signature:$it" }
        .distinct()

    fun overlaps(other: Identity): Boolean {
        if (key != other.key || type != other.type ||
            signature != other.signature) return false
        // Country only rules out a match when both sides have one and they differ.
        if (label != null && other.label != null &&
            label != other.label
        ) return false
        // With no keywords on either side, this is false.
        return keys.any { a ->
            other.keys.any { b ->
                namesMatch(a, b, key)
            }
        }
    }
}
