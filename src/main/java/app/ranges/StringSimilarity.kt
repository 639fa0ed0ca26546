package app.ranges

import java.util.Locale
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * Fuzzy string scores used by the title and channel-name matchers. Every score is an Int from 0
 * to 100; an empty input scores 0.
 */
object StringSimilarity {
    private val TOKEN_SEPARATOR = Regex("[^\\p{L}\\p{N}]+")

    /** Length of the longest common subsequence of [a] and [b]. */
    private fun lcsCount(a: String, b: String): Int {
        if (a.isEmpty() || b.isEmpty()) return 0
        var previous = IntArray(b.length + 1)
        var current = IntArray(b.length + 1)
        for (i in 1..a.length) {
            for (j in 1..b.length) {
                current[j] = if (a[i - 1] == b[j - 1]) previous[j - 1] + 1 else max(previous[j], current[j - 1])
            }
            val swap = previous
            previous = current
            current = swap
            current.fill(0)
        }
        return previous[b.length]
    }

    /** Length of the longest common substring of [a] and [b]. */
    private fun longestCommonSubstring(a: String, b: String): Int {
        if (a.isEmpty() || b.isEmpty()) return 0
        var previous = IntArray(b.length + 1)
        var current = IntArray(b.length + 1)
        var best = 0
        for (i in 1..a.length) {
            for (j in 1..b.length) {
                current[j] = if (a[i - 1] == b[j - 1]) previous[j - 1] + 1 else 0
                if (current[j] > best) best = current[j]
            }
            val swap = previous
            previous = current
            current = swap
            current.fill(0)
        }
        return best
    }

    /** Similarity of the whole strings: 2 × common subsequence / total length, as a percentage. */
    @JvmStatic
    fun ratio(a: String, b: String): Int {
        val total = a.length + b.length
        if (a.isEmpty() || b.isEmpty()) return 0
        return (200.0 * lcsCount(a, b) / total).roundToInt()
    }

    /** Best [ratio] of the shorter string against every window of the same length in the longer one. */
    @JvmStatic
    fun partialRatio(a: String, b: String): Int {
        if (a.isEmpty() || b.isEmpty()) return 0
        val shorter = if (a.length <= b.length) a else b
        val longer = if (a.length <= b.length) b else a
        if (longer.contains(shorter)) return 100
        var best = 0
        for (start in 0..longer.length - shorter.length) {
            val score = ratio(shorter, longer.substring(start, start + shorter.length))
            if (score > best) {
                best = score
                if (best == 100) break
            }
        }
        return best
    }

    /**
     * Token comparison: the better of the sorted-token ratio and the token-set ratio (common
     * tokens against each side's common plus own tokens).
     */
    @JvmStatic
    fun tokenRatio(a: String, b: String): Int {
        val firstTokens = tokenize(a)
        val secondTokens = tokenize(b)
        if (firstTokens.isEmpty() || secondTokens.isEmpty()) return 0
        val sortScore = ratio(firstTokens.sorted().joinToString(" "), secondTokens.sorted().joinToString(" "))
        return max(sortScore, tokenSetRatio(firstTokens.toSet(), secondTokens.toSet()))
    }

    private fun tokenSetRatio(firstTokens: Set<String>, secondTokens: Set<String>): Int {
        val common = firstTokens.intersect(secondTokens).sorted().joinToString(" ")
        val firstText = (common + " " + firstTokens.subtract(secondTokens).sorted().joinToString(" ")).trim()
        val secondText = (common + " " + secondTokens.subtract(firstTokens).sorted().joinToString(" ")).trim()
        return maxOf(ratio(common, firstText), ratio(common, secondText), ratio(firstText, secondText))
    }

    /** Common leading characters as a percentage of the shorter string, case kept. */
    @JvmStatic
    fun commonPrefix(a: String, b: String): Int {
        val shortest = min(a.length, b.length)
        if (shortest == 0) return 0
        var count = 0
        while (count < shortest && a[count] == b[count]) count++
        return (100.0 * count / shortest).roundToInt()
    }

    /**
     * Longest common substring as a percentage of the shorter string, so a string found whole in
     * the other scores 100.
     */
    @JvmStatic
    fun lcsLength(a: String, b: String): Int {
        val shortest = min(a.length, b.length)
        if (shortest == 0) return 0
        return (100.0 * longestCommonSubstring(a, b) / shortest).roundToInt()
    }

    /**
     * Ignoring case: 100 for equal strings, 96 when the longer starts with the shorter, 90 when it
     * contains it, otherwise 0.
     */
    @JvmStatic
    fun containsBonus(a: String, b: String): Int {
        if (a.isEmpty() || b.isEmpty()) return 0
        val first = a.lowercase(Locale.ROOT)
        val second = b.lowercase(Locale.ROOT)
        if (first == second) return 100
        val shorter = if (first.length <= second.length) first else second
        val longer = if (first.length <= second.length) second else first
        return when {
            longer.startsWith(shorter) -> 96
            longer.contains(shorter) -> 90
            else -> 0
        }
    }

    /** Runs [processor] on [value], then sorts its tokens and joins them with single spaces. */
    @JvmStatic
    fun applyProcessor(value: String, processor: Function1<String, Any?>): String {
        return tokenize(processor.invoke(value)?.toString().orEmpty()).sorted().joinToString(" ")
    }

    /** Splits on every run of characters that are neither letters nor digits; no empty tokens. */
    @JvmStatic
    fun tokenize(value: String): List<String> {
        return value.split(TOKEN_SEPARATOR).filter { it.isNotEmpty() }
    }

    /** Token-set ratio of both strings after [processor] has run on each. */
    @JvmStatic
    fun ratioWithProcessor(a: String, b: String, processor: Function1<String, Any?>): Int {
        val firstTokens = tokenize(processor.invoke(a)?.toString().orEmpty()).toSet()
        val secondTokens = tokenize(processor.invoke(b)?.toString().orEmpty()).toSet()
        if (firstTokens.isEmpty() || secondTokens.isEmpty()) return 0
        return tokenSetRatio(firstTokens, secondTokens)
    }
}
