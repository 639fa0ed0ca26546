/*
 * Turns channel or team display names into signatures and scores how well two signatures match.
 * parseCandidates normalizes a raw name, trims alias words from both ends with findAliasSpan into
 * country hints, and builds one signature per distinct candidate string. matchScore compares two
 * signatures through ranked tiers, with optional spelling tolerance, and collectKeys takes their
 * lead words. The regexes, stop words and alias map are shared by every call.
 */
package app.sports

import java.text.Normalizer
import kotlin.jvm.internal.Ref
import kotlin.math.abs

private typealias NameSignature = app.sports.Signature
private typealias ScoreRange = app.misc.DispatchHolder

object TeamNameMatcher {
  val diacriticPattern = Regex("\\p{Mn}+")
  val separatorPattern = Regex("\\s+")
  val punctuationPattern = Regex("[^\\p{L}\\p{N} ]+")
  // The quality tags DayUtils.qualityLabel reads: a channel's quality variants share one name.
  val qualifierPattern = Regex("(?i)\\b(?:8k|2160p|4k|uhd|1080p?|fhd|fullhd|720p?|hd|576p?|480p?|sd)\\b")
  val bracketPattern = Regex("\\([^)]*\\)|\\[[^\\]]*]")
  /**
   * A core made only of these words, except "canal", is rejected by matchScore unless both compact
   * cores are equal.
   */
  val stopWords = setOf("sports", "sport", "", "channel", "canal", "network", "television", "plus", "live", "connect", "online", "streaming")

  val aliasMap: Map<String, String> by lazy { emptyMap<String, String>() }
  val scoreLevelsA = ScoreRange(5, 0.toByte())
  val scoreLevelsB = ScoreRange(5, 0.toByte())
  // Name variants per candidate string, memoized the way SportsNameNormalizer caches cleaned names.
  @JvmField val variantCache = app.misc.DispatchHolder(5, 0.toByte())

  /**
   * NFD splits accented letters so the marks can be stripped; "Café  TV " becomes "cafe tv".
   */
  fun String.normalizeName(): String =
    Normalizer.normalize(this, Normalizer.Form.NFD)
      .replace(diacriticPattern, "").lowercase().replace(separatorPattern, " ").trim()

  @JvmStatic fun String.compactName(): String = normalizeName().replace(" ", "")

  /**
   * Checks for a contiguous run, so [a, c] is not found in [a, b, c]; an empty or longer sublist
   * gives false.
   */
  fun containsSublist(items: List<String>, sublist: List<String>): Boolean {
    if (sublist.isEmpty() || sublist.size > items.size) return false
    return (0..items.size - sublist.size).any { start ->
      sublist.indices.all { offset -> items[start + offset] == sublist[offset] }
    }
  }

  @JvmStatic fun matchScore(left: NameSignature, right: NameSignature, strictSpelling: Boolean): Int {
    // Differing non-empty number sets, such as {1} against {2}, rule a pair out at once.
    if (left.numbers.isNotEmpty() && right.numbers.isNotEmpty() && left.numbers != right.numbers) return 0
    val a = left.compactCore
    val b = right.compactCore
    if (a != b && listOf(left, right).any { signature ->
      signature.coreTokens.all { token -> token in stopWords && token != "canal" }
    }) {
      return 0
    }

    // Tiers: equal compact cores 98, left core inside right 96, right inside left or equal
    // semantic words 94, prefix of at least four characters 92.
    var score = when {
      a == b -> 98
      containsSublist(right.coreTokens, left.coreTokens) -> 96
      containsSublist(left.coreTokens, right.coreTokens) ||
        (left.words.isNotEmpty() && left.words == right.words) -> 94
      minOf(a.length, b.length) >= 4 && (a.startsWith(b) || b.startsWith(a)) -> 92
      else -> 0
    }

    // Strict mode only rescues tier misses: a shared word where one side has a single word gives
    // 90, and one edit apart gives 88.
    if (score == 0 && strictSpelling) {
      if (left.words.intersect(right.words.toSet()).isNotEmpty() &&
        (left.words.size == 1 || right.words.size == 1)
      ) {
        score = 90
      } else if (left.numbers == right.numbers &&
        minOf(a.length, b.length) >= 5 && a.take(2) == b.take(2) &&
        abs(a.length - b.length) <= 1
      ) {
        // Accepts at most one inserted, dropped or changed character.
        var i = 0
        var j = 0
        var differences = 0
        while (i < a.length && j < b.length) {
          if (a[i] == b[j]) {
            i++
            j++
          } else {
            differences++
            if (differences > 1) return 0
            // With unequal lengths only the longer side advances, counting an insertion; equal
            // lengths advance both, counting a substitution.
            if (a.length >= b.length) i++
            if (b.length >= a.length) j++
          }
        }
        // Leftover characters count as differences; "kanal" against "kanall" ends with i=5, j=5,
        // so remaining is 1 and the score is 88.
        val remaining = differences + (a.length - i) + (b.length - j)
        if (remaining <= 1) score = 88
      }
    }

    if (score == 0) return 0
    // A shared country hint adds 2, capped at 100, so 98 becomes 100.
    return (score + if (left.countryHints.any { it in right.countryHints }) 2 else 0)
      .coerceAtMost(100)
  }

  /**
   * Lead words shorter than two characters are dropped and duplicates are kept once, in first-seen
   * order.
   */
  fun collectKeys(signatures: List<NameSignature>): List<String> = signatures
    .map { it.leadWord }
    .filter { it.length >= 2 }
    .distinct()

  fun splitWords(value: String): ArrayList<String> = value
    .split(*charArrayOf(' '))
    .filterTo(ArrayList()) { it.isNotBlank() }

  // Looks up the longest run of up to four words at one end of the remaining span.
  fun findAliasSpan(
    end: Ref.IntRef,
    start: Ref.IntRef,
    words: ArrayList<String>,
    found: LinkedHashSet<String>,
    fromStart: Boolean,
  ): Int {
    // Tries spans from four words, or fewer if fewer remain, down to one, joining words without
    // spaces for the lookup; on a hit it adds the mapped value to found and returns the span
    // length, else 0.
    for (length in minOf(4, end.element - start.element) downTo 1) {
      val words = if (fromStart) {
        words.subList(start.element, start.element + length).joinToString("")
      } else {
        words.subList(end.element - length, end.element).joinToString("")
      }
      aliasMap[words]?.let {
        found += it
        return length
      }
    }
    return 0
  }

  fun parseCandidates(rawName: String): ArrayList<NameSignature> {
    // The raw name and its bracket-free form are both parsed, so one name can yield two identical
    // signatures.
    val candidates = listOf(rawName, rawName.replace(bracketPattern, "")).distinct()
    val signatures = ArrayList<app.sports.Signature>()
    for (candidate in candidates) {
      // Quality tags become spaces and "+" becomes " plus ", so "Canal+ HD" yields words [canal,
      // plus].
      val normalized = candidate.replace(qualifierPattern, " ").replace("+", " plus ").normalizeName()
      val words = splitWords(normalized.replace(punctuationPattern, " "))
      if (words.isEmpty()) continue
      val countryHints = linkedSetOf<String>()
      val trimmedStart = Ref.IntRef()
      val end = Ref.IntRef().apply { element = words.size }
      // Alias spans are consumed from the front first, then from the back, each loop stopping at
      // the first miss.
      while (trimmedStart.element < end.element) {
        val length = findAliasSpan(end, trimmedStart, words, countryHints, fromStart = true)
        if (length == 0) break
        trimmedStart.element += length
      }
      while (trimmedStart.element < end.element) {
        val length = findAliasSpan(end, trimmedStart, words, countryHints, fromStart = false)
        if (length == 0) break
        end.element -= length
      }
      var core = words.subList(trimmedStart.element, end.element)
      // If trimming leaves nothing or only "network", the whole word list is the core.
      if (core.isEmpty() || core == listOf("network")) core = words
      val compactCore = core.joinToString("")
      // Cores under three characters are skipped unless they have two with a digit, so "f1" stays
      // but "tv" is dropped.
      if (compactCore.length < 3 && !(compactCore.length >= 2 && compactCore.any(Char::isDigit))) continue
      val semanticTokens = core
        .filter { token -> token.any(Char::isLetter) && token !in stopWords }
        .map { token ->
          listOf("sports", "sport", "channel", "").firstOrNull {
            // A trailing "sports", "sport" or "channel" is cut when at least three characters
            // remain, so "skysports" becomes "sky".
            token.endsWith(it) && token.length - it.length >= 3
          }?.let { token.dropLast(it.length) } ?: token
        }
      val numbers = core
        .filter { token -> token.all(Char::isDigit) }
        .mapTo(mutableSetOf()) { token -> token.trimStart('0').ifEmpty { "0" } }
      signatures += NameSignature(
        rawName = candidate.trim(),
        coreTokens = core,
        compactCore = compactCore,
        countryHints = countryHints,
        words = semanticTokens,
        numbers = numbers,
      )
    }
    return signatures
  }

}
