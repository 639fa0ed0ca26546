/*
 * Runs a team-name query in one of two ways, chosen by mode, and returns either a list of
 * candidate signatures or a normalized name string.
 */
package app.sports

import app.callbacks.ValueMapper

/**
 * The return type is Any because mode 0 yields a list of Signature and other modes yield a String.
 */
class SportsQueryLambda(val query: String, val mode: Int) : Function0<Any> {
    override fun invoke(): Any {
        when (mode) {
            0 -> {
                val candidates = TeamNameMatcher.parseCandidates(query)
                val words = TeamNameMatcher.splitWords(query)
                val wordCandidates = ArrayList<Signature>()
                for (str in words) {
                    wordCandidates.addAll(TeamNameMatcher.parseCandidates(str))
                }
                // Candidates from the whole query come before per-word candidates. As a result,
                // the deduplication below keeps a whole-query candidate over a word candidate with
                // the same key.
                val combined = candidates + wordCandidates
                // Keep the first candidate for each lookup key
                val seenKeys = HashSet<Any?>()
                val unique = ArrayList<Signature>()
                for (nameSignature in combined) {
                    if (seenKeys.add(nameSignature.lookupKey)) {
                        unique.add(nameSignature)
                    }
                }
                return unique
            }

            else -> {
                // An empty normalized name skips every later step and is returned as is.
                var sportsMatch = with(TeamNameMatcher) { query.normalizeName() }
                if (sportsMatch.length != 0) {
                    val ageNormalized = SportsNameNormalizer.ageGroupRegex.replace(sportsMatch) { ValueMapper(16).invoke(it) as CharSequence }
                    val womenNormalized = SportsNameNormalizer.womenRegex.replace(ageNormalized, "women")
                    // Steps run in a fixed order: age groups are rewritten, then women markers are
                    // replaced with "women", then club affixes are removed and the result is
                    // trimmed.
                    sportsMatch = SportsNameNormalizer.clubAffixRegex.replace(womenNormalized, "").trim()
                    // When a category suffix is present, only the text before it is canonicalized,
                    // and the suffix is appended back unchanged.
                    val suffixMatch = SportsNameNormalizer.categorySuffixRegex.find(sportsMatch)
                    if (suffixMatch != null) {
                        val strSubstring = sportsMatch.substring(0, suffixMatch.range.first)
                        sportsMatch = SportsNameNormalizer.canonicalName(strSubstring) + suffixMatch.value
                    } else {
                        @Suppress("UNCHECKED_CAST")
                        val map = SportsNameNormalizer.lazyValue.value as Map<String, String>
                        val str = map[sportsMatch]
                        if (str != null) {
                            sportsMatch = str
                        }
                    }
                }
                return sportsMatch
            }
        }
    }
}
