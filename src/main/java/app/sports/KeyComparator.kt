/*
 * Orders list items for many callers through one Comparator, where kind chooses both the cast
 * applied to each argument and the key compared. Passing an element of another type fails with a
 * ClassCastException. Branches that read b first do not sort descending for that reason alone; the
 * order of the compareValues arguments decides.
 */
package app.sports

import app.callbacks.TvMyWaveItem
import java.util.Comparator
import java.util.Locale
import kotlin.comparisons.compareValues

// Each kind selects a different ordering for the lists that use this comparator.
class KeyComparator(val kind: Int) : Comparator<Any?> {
    override fun compare(a: Any?, b: Any?): Int {
        when (kind) {
            // Kinds 0, 1 and 6 behave the same: ascending by the pair's String first element,
            // ignoring the second.
            0 -> {
                val ka = (a as Pair<*, *>).first as String
                val kb = (b as Pair<*, *>).first as String
                return compareValues(ka, kb)
            }
            1 -> {
                val ka = (a as Pair<*, *>).first as String
                val kb = (b as Pair<*, *>).first as String
                return compareValues(ka, kb)
            }
            2 -> {
                // Longer strings come first, e.g. "abc" before "ab".
                val lb = (b as String).length
                val la = (a as String).length
                return compareValues(lb, la)
            }
            3 -> {
                val fb = (b as Prepared).identity.sortName
                val fa = (a as Prepared).identity.sortName
                return compareValues(fa, fb)
            }
            5 -> {
                // The channel with the higher quality score comes first, because the arguments are
                // swapped.
                val sb = DayUtils.qualityScore((b as TvMyWaveItem).channelName)
                val sa = DayUtils.qualityScore((a as TvMyWaveItem).channelName)
                return compareValues(sb, sa)
            }
            6 -> {
                val ka = (a as Pair<*, *>).first as String
                val kb = (b as Pair<*, *>).first as String
                return compareValues(ka, kb)
            }
            7 -> {
                val na = (a as NamedItem).name.lowercase(Locale.ROOT)
                val nb = (b as NamedItem).name.lowercase(Locale.ROOT)
                return compareValues(na, nb)
            }
            8 -> {
                // A null display name counts as empty, so it sorts first.
                val na = (a as SportsEventMatchGroup).displayName.orEmpty().lowercase(Locale.ROOT)
                val nb = (b as SportsEventMatchGroup).displayName.orEmpty().lowercase(Locale.ROOT)
                return compareValues(na, nb)
            }
            9 -> {
                val b2 = (b as SportsEvent).providerId
                val a2 = (a as SportsEvent).providerId
                // Ascending by the enum ordinal of the provider resolved from each id.
                val providerB = MatchUtils.providerOf(b2).ordinal
                val providerA = MatchUtils.providerOf(a2).ordinal
                return compareValues(providerA, providerB)
            }
            10 -> {
                val rb = MatchUtils.providerOf(b as String).ordinal
                val ra = MatchUtils.providerOf(a as String).ordinal
                return compareValues(ra, rb)
            }
            11 -> {
                // thesportsdb ranks 0, soccersapi 1 and anything else 2, so unknown providers tie
                // with each other and sort last.
                val pb = when ((b as SportsSearchResult).provider) {
                    "thesportsdb" -> 0
                    "soccersapi" -> 1
                    else -> 2
                }
                val pa = when ((a as SportsSearchResult).provider) {
                    "thesportsdb" -> 0
                    "soccersapi" -> 1
                    else -> 2
                }
                return compareValues(pa, pb)
            }
            // Ascending start time with no special case for zero, unlike kinds 13 and 15.
            12 -> return compareValues((a as RememberedEventRecord).startUtcMillis, (b as RememberedEventRecord).startUtcMillis)
            13 -> {
                // A start time of zero or less becomes Long.MAX_VALUE, so untimed events sort
                // after all timed ones.
                val ta = (a as SportsEventUi).startUtcMillis.takeIf { it > 0L } ?: Long.MAX_VALUE
                val tb = (b as SportsEventUi).startUtcMillis.takeIf { it > 0L } ?: Long.MAX_VALUE
                return compareValues(ta, tb)
            }
            // Kinds 14 and 16 both sort by descending score.
            14 -> return compareValues((b as ScoredChannel).score, (a as ScoredChannel).score)
            15 -> {
                val tb = (b as SportsEvent).startUtcMillis.takeIf { it > 0L } ?: Long.MAX_VALUE
                val ta = (a as SportsEvent).startUtcMillis.takeIf { it > 0L } ?: Long.MAX_VALUE
                return compareValues(ta, tb)
            }
            16 -> return compareValues((b as ScoredChannel).score, (a as ScoredChannel).score)
            17 -> {
                // Trimming and Locale.ROOT lowercasing keep case and padding out of the order.
                val na = (a as SportsBroadcast).channelName.trim().lowercase(Locale.ROOT)
                val nb = (b as SportsBroadcast).channelName.trim().lowercase(Locale.ROOT)
                return compareValues(na, nb)
            }
            else -> {
                val cb = (b as SportsBroadcast).countryName
                // Boolean.compareTo(true) gives 0 for a null or blank country and -1 otherwise, so
                // broadcasts with a country sort before those without; kind 4 and any other
                // unlisted kind reach this branch.
                val cbEmpty = (cb.isNullOrBlank()).compareTo(true)
                val ca = (a as SportsBroadcast).countryName
                val caEmpty = (ca.isNullOrBlank()).compareTo(true)
                return compareValues(caEmpty, cbEmpty)
            }
        }
    }
}
