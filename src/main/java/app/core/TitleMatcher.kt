package app.core

import app.ranges.StringSimilarity
import java.text.Normalizer
import java.util.Locale
import app.core.StringUtils

/**
 * Fuzzy title comparison used to align stream names with EPG entries. Both titles are
 * normalised (lowercased, diacritics removed, non-alphanumeric runs and whitespace collapsed)
 * and scored from 0 to 100.
 */
object TitleMatcher {
  @JvmField
  val DIACRITICS_PATTERN = Regex("\\p{M}")

  @JvmField
  val NON_ALPHANUMERIC_PATTERN = Regex("[^\\p{L}\\p{N}]+")

  @JvmField
  val WHITESPACE_PATTERN = Regex("\\s+")

  @JvmStatic
  fun similarity(titleRaw: String?, candidateRaw: String?): Int {
    val title = normalize(titleRaw)
    val candidate = normalize(candidateRaw)
    // Null or blank titles normalise to "" and score 0 here.
    if (title.length < 3) return 0
    val letters = title.count { it.isLetter() }
    val digits = title.count { it.isDigit() }
    // Titles with at most one letter need no digits, and short titles need two letters.
    if (letters <= 1 && digits > 0) {
      return 0
    }
    if (letters < 2 && title.length < 5) {
      return 0
    }
    // Candidates shorter than 2 or longer than 160 characters after normalisation score 0.
    if (candidate.length < 2 || candidate.length > 160) return 0
    // Exact match scores 100, prefix 96 and substring 90. Otherwise the best fuzzy score is
    // clamped to 0–100, and scoring failures give 0.
    if (title == candidate) return 100
    if (candidate.startsWith(title)) return 96
    if (candidate.contains(title)) return 90
    return runCatching {
      val ratio = StringSimilarity.ratio(title, candidate)
      val partial = StringSimilarity.partialRatio(title, candidate)
      val token = StringSimilarity.tokenRatio(title, candidate)
      maxOf(maxOf(ratio, partial), token).coerceIn(0, 100)
    }.getOrDefault(0)
  }

  @JvmStatic
  fun normalize(input: String?): String {
    val raw = input?.trim().orEmpty()
    if (raw.isEmpty()) return ""
    val locale = Locale.ROOT
    val lower = StringUtils.lowerCase(locale, raw, locale)
    val diacriticsStripped =
      runCatching {
        val normalized = Normalizer.normalize(lower, Normalizer.Form.NFD)
        // NFD splits accented letters into a base letter and a combining mark, so "é" becomes "e".
        DIACRITICS_PATTERN.replace(normalized, "")
      }.getOrDefault(lower)
    // For example, "Sport+ HD (FR)" becomes "sport hd fr".
    val sanitized = NON_ALPHANUMERIC_PATTERN.replace(diacriticsStripped, " ")
    return WHITESPACE_PATTERN.replace(sanitized, " ").trim()
  }
}
