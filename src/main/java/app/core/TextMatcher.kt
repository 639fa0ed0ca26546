/*
 * Scores how similar two names are on a 0 to 100 scale, with a prefix mode and a fuzzy mode built
 * from StringSimilarity measures. similarityScore first filters out short or digit-heavy input
 * with isMeaningfulText, then takes the best of several measures and clamps the result. In fuzzy
 * mode, fuzzyContentScore picks a whole-text comparison or partial and token comparisons depending
 * on how different the two lengths are.
 */
package app.core

import app.epg3.FieldExtractor
import app.ranges.StringSimilarity
import java.util.Locale
import kotlin.math.max
import kotlin.math.min

object TextMatcher {
    /**
     * Both texts must pass isMeaningfulText or the score is 0; an exact, case-sensitive match
     * short-circuits to 100.
     */
    fun similarityScore(first: String, second: String, isPrefix: Boolean): Int {
        if (!isMeaningfulText(first) || !isMeaningfulText(second)) {
            return 0
        }

        if (first == second) {
            return 100
        }

        // Prefix mode compares the original case and keeps the larger of the two measures.
        val baseScore = if (isPrefix) {
            max(
                StringSimilarity.commonPrefix(first, second),
                StringSimilarity.lcsLength(first, second)
            )
        } else {
            // Fuzzy mode lowercases with the root locale, but containsBonus still gets the
            // original strings.
            val normalizedFirst = first.lowercase(Locale.ROOT)
            val normalizedSecond = second.lowercase(Locale.ROOT)

            maxOf(
                fuzzyContentScore(normalizedFirst, normalizedSecond),
                StringSimilarity.containsBonus(first, second)
            )
        }

        return baseScore.coerceIn(0, 100)
    }

    /**
     * Score pondere : les comparaisons partielles ne sont utilisees que si
     * les longueurs des deux textes sont assez differentes.
     */
    private fun fuzzyContentScore(first: String, second: String): Int {
        // Empty input scores 0, which also keeps the length ratio below from dividing by zero.
        if (first.isEmpty() || second.isEmpty()) {
            return 0
        }

        // Example: "nova" (4) against "nova television hd" (18) gives 4.5, so the partial branch
        // runs with a scale of 0.9; lengths of 4 and 40 would use 0.6.
        val lengthRatio = max(first.length, second.length).toDouble() / min(first.length, second.length)
        val baseRatio = StringSimilarity.ratio(first, second)

        val score = if (lengthRatio > 1.5) {
            val partialScale = if (lengthRatio > 8.0) 0.6 else 0.9
            val partial = StringSimilarity.lcsLength(first, second) * partialScale

            val sortProcessor = FieldExtractor(5)
            val partialSorted = StringSimilarity.lcsLength(
                StringSimilarity.applyProcessor(first, sortProcessor),
                StringSimilarity.applyProcessor(second, sortProcessor)
            ) * 0.95 * partialScale

            // Tokens are split into shared and one-sided sets, and each text is rebuilt as sorted
            // shared tokens plus its own extras, so word order does not affect these comparisons.
            val firstTokens = StringSimilarity.tokenize(first).toSet()
            val secondTokens = StringSimilarity.tokenize(second).toSet()
            val common = firstTokens.intersect(secondTokens)
            val onlyFirst = firstTokens.subtract(secondTokens)
            val onlySecond = secondTokens.subtract(firstTokens)

            val commonText = common.sorted().joinToString(" ").trim()
            val firstText = (common + onlyFirst).sorted().joinToString(" ").trim()
            val secondText = (common + onlySecond).sorted().joinToString(" ").trim()

            val partialSet = max(
                StringSimilarity.lcsLength(commonText, firstText),
                max(
                    StringSimilarity.lcsLength(commonText, secondText),
                    StringSimilarity.lcsLength(firstText, secondText)
                )
            ) * 0.95 * partialScale

            // The best candidate wins; the weighted ones are discounted by 0.95 and the partial
            // scale.
            maxOf(baseRatio.toDouble(), partial, partialSorted, partialSet)
        } else {
            // Similar lengths compare whole texts, plus two processed forms discounted by 0.95.
            val sortProcessor = FieldExtractor(6)
            max(
                baseRatio.toDouble(),
                max(
                    StringSimilarity.ratio(
                        StringSimilarity.applyProcessor(first, sortProcessor),
                        StringSimilarity.applyProcessor(second, sortProcessor)
                    ) * 0.95,
                    StringSimilarity.ratioWithProcessor(first, second, FieldExtractor(7)) * 0.95
                )
            )
        }

        // rint rounds halves to even: 72.5 gives 72, 73.5 gives 74.
        return Math.rint(score).toInt()
    }

    /**
     * Runs two sample comparisons and discards them; any exception is swallowed so this cannot
     * fail its caller.
     */
    fun warmUpMatcher() {
        runCatching {
            StringSimilarity.commonPrefix("nova", "nov")
            StringSimilarity.containsBonus("nova tv", "nova television")
        }
    }

    /**
     * Spaces and punctuation count toward length only. Examples: "a123" is rejected, "abc1"
     * passes, "ab12" fails, and "ab-12-" passes on length.
     */
    fun isMeaningfulText(text: String): Boolean {
        if (text.length < 4) {
            return false
        }

        var letters = 0
        var digits = 0

        for (char in text) {
            when {
                char.isLetter() -> letters++
                char.isDigit() -> digits++
            }
        }

        if (letters <= 1 && digits > 0) {
            return false
        }

        return letters >= 3 || text.length >= 6
    }

    /**
     * A null from normalizeName becomes an empty string, which isMeaningfulText rejects.
     */
    fun cleanText(input: String): String {
        return AppUtils.normalizeName(input)?.trim() ?: ""
    }
}
